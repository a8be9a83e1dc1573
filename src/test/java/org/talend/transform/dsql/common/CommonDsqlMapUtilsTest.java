/*
 * Builds a sample orders map and saves it through an IFile that wraps a local temporary file. It
 * loads the map back through two classes of the same name, one in dsql.common and one in
 * dsql.map.common, and compares the maps by their JSON text. Other tests also reuse the sample
 * map.
 */
package org.talend.transform.dsql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapDecimal;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

/**
 * Public so that tests in other packages can build the same sample map.
 */
public class CommonDsqlMapUtilsTest {

    /**
     * JUnit gives each test a fresh directory, so both save tests can use the same file name.
     */
    @TempDir
    Path dir;

    /** The map the tests use: orders with lines in, one item per line out, a parameterized expression. */
    public static DSQLMap ordersMap() {
        DSQLMap map = new DSQLMap().setName("orders");
        DSQLMapElemFactory f = map.getFactory();
        // An order line with sku and price, a decimal of precision 10 and scale 2.
        DSQLMapRecord line = f.mapRecord().setName("line")
                .addField(f.mapString().setName("sku"))
                .addField(f.mapDecimal().setName("price").setPrecision(10).setScale(2));
        DSQLMapRecord order = f.mapRecord().setName("order")
                .addField(f.mapString().setName("id"))
                .addField(f.mapArray().setName("lines").setItem(line));
        // The input is a root "in" holding an array of orders, each with an array of lines, read
        // as JSON with an empty settings object.
        map.setInputMapElem(f.mapRecord().setName("in")
                .addField(f.mapArray().setName("orders").setItem(order))
                .setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, "{}")));
        // The fragments use the aliases o and l, which the items array's fragment defines.
        DSQLMapRecord item = f.mapRecord().setName("item")
                .addField(f.mapString().setName("order").setDsqlFragment("o.id"))
                .addField(f.mapString().setName("sku").setDsqlFragment("l.sku"))
                .addField(f.mapDecimal().setName("total").setPrecision(12).setScale(2)
                        .setDsqlFragment("twice(l.price)"));
        // Yields one item per order line. For example, two orders with two lines and one line give
        // three items, as the exporter test expects.
        DSQLMapArray items = f.mapArray().setName("items").setItem(item)
                .setDsqlFragment("FROM in.orders AS o UNNEST o.lines AS l");
        map.setOutputMapElem(f.mapRecord().setName("out").addField(items));
        // Defines twice(x) as x * 2. The total field calls it, and the exported script is expected
        // to begin with it.
        DSQLParamExprDefinition twice = new DSQLParamExprDefinition("twice");
        twice.setParameters("x");
        twice.setContent("x * 2");
        map.addParameterizedExprDefinition(twice);
        return map;
    }

    @Test
    void savedMapLoadsBackEqualThroughBothCopies() throws Exception {
        DSQLMap map = ordersMap();
        IFile file = localFile(dir.resolve("orders.dsqlmap"));

        CommonDsqlMapUtils.save(map, file);
        DSQLMap loaded = CommonDsqlMapUtils.load(file);
        // The second class loads the same file and must give the same model as the first.
        DSQLMap loadedByCopy = org.talend.transform.dsql.map.common.CommonDsqlMapUtils.load(file);

        assertTrue(CommonDsqlMapUtils.isDsqlMap(file));
        assertEquals(map.toJson().toString(), loaded.toJson().toString());
        assertEquals(map.toJson().toString(), loadedByCopy.toJson().toString());
        DSQLMapDecimal total = (DSQLMapDecimal) ((DSQLMapRecord) ((DSQLMapArray) ((DSQLMapRecord) loaded
                .getOutputMapElem()).getField("items")).getItem()).getField("total");
        assertEquals(12, total.getPrecision());
        assertEquals("twice(l.price)", total.getDsqlFragment());
        // The element found by id is the very object in the loaded tree, so ids survive loading
        // and index the tree.
        assertSame(total, loaded.getMapElemById(total.getId()));
        // Defined as "twice" but looked up as "TWICE": the test expects the lookup to ignore case.
        assertEquals("x * 2", loaded.getParameterizedExprDefinition("TWICE").getContent());
    }

    @Test
    void savedMapWithoutOptionalValuesLoadsBack() throws Exception {
        DSQLMap map = ordersMap();
        DSQLMapElemFactory f = map.getFactory();
        ((DSQLMapRecord) map.getInputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, null));
        ((DSQLMapRecord) map.getOutputMapElem()).addField(f.mapMap().setName("tags"));
        IFile file = localFile(dir.resolve("orders.dsqlmap"));

        CommonDsqlMapUtils.save(map, file);
        DSQLMap loaded = CommonDsqlMapUtils.load(file);

        assertEquals(map.toJson().toString(), loaded.toJson().toString());
        assertNull(loaded.getInputMapElem().getRepresentation().getRepConfig());
        assertNull(((DSQLMapMap) ((DSQLMapRecord) loaded.getOutputMapElem()).getField("tags")).getValue());
    }

    @Test
    void malformedFileGivesMapException() throws Exception {
        Path path = dir.resolve("bad.dsqlmap");
        // Truncated JSON.
        Files.writeString(path, "{\"name\": \"bad\", ");
        // The parse failure is expected to come out as the map utilities' own exception type.
        assertThrows(CommonDsqlMapException.class, () -> CommonDsqlMapUtils.load(localFile(path)));
    }

    /** A workspace file over a local file, as the host's workspace hands one in. */
    static IFile localFile(Path path) {
        // A dynamic proxy answers only the IFile methods named below. Any other call throws
        // UnsupportedOperationException with the method's name, so a new IFile call in save or
        // load shows up at once.
        return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "exists":
                        return Files.exists(path);
                    case "getContents":
                        return Files.newInputStream(path);
                    // Both create and setContents copy the stream in the first argument over the
                    // file and ignore the other arguments.
                    case "create":
                    case "setContents":
                        Files.copy((InputStream) args[0], path, StandardCopyOption.REPLACE_EXISTING);
                        return null;
                    // Returns the text after the last dot, for example "dsqlmap" from
                    // "orders.dsqlmap". With no dot, lastIndexOf gives -1, so the whole name is
                    // returned.
                    case "getFileExtension":
                        String name = path.getFileName().toString();
                        return name.substring(name.lastIndexOf('.') + 1);
                    case "getParent":
                        return null;
                    case "toString":
                        // A proxy sends toString to this handler as well, so without this case
                        // printing the file would throw.
                        return path.toString();
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
