/*
 * Exports the sample orders map into a temporary folder as project Shop. The export holds the DSQL
 * script, the input and output IO configs and, for database lookups, one properties file per
 * database. The tests read those files back, then run the exported map with the DSQL runtime, once
 * on JSON and once on XML streamed one order at a time, and compare the exact output. A map with
 * no input and no output must be refused.
 */
package org.talend.transform.dsql.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.dsql.common.CommonDsqlMapUtilsTest;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLStreamingConfig;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.dsql.DSQLMapExecutor;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

class DsqlMapConfigExporterTest {

    @TempDir
    Path dir;

    @Test
    void exportsScriptIOConfigurationsAndDatabaseProperties() throws Exception {
        // The sample map's "{}" representations are replaced with full JSON settings that the
        // exporter can turn into IO configs.
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap();
        String json = new JsonRepConfig().getJSONObject().toString();
        ((DSQLMapElemBase<?>) map.getInputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        ((DSQLMapElemBase<?>) map.getOutputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        DSQLMapRecord item = (DSQLMapRecord) ((DSQLMapArray) ((DSQLMapRecord) map.getOutputMapElem()).getField("items")).getItem();
        // A lookup on the database crm, so the exporter has to ask the provider for crm's
        // properties.
        item.addField(map.getFactory().mapString().setName("customer")
                .setDsqlFragment("databaseLookup('crm', 'SELECT name FROM customers WHERE id = ?', o.id)"));
        // Gets the project and database names, so in this test the url becomes
        // jdbc:h2:mem:Shop_crm.
        DatabasePropertiesProvider databases = (project, database) -> {
            Properties properties = new Properties();
            properties.setProperty("url", "jdbc:h2:mem:" + project + "_" + database);
            return properties;
        };

        new DsqlMapConfigExporter(new DefaultDSQLConfigResourceExporter(dir.toUri().toURL()), databases)
                .exportMapConfigurationFiles(map, "Shop", false);

        // Map files are written under __tdm/<project>/Maps/<map name>.
        Path maps = dir.resolve("__tdm/Shop/Maps/orders");
        String script = new String(Files.readAllBytes(maps.resolve("transform.dsql")), StandardCharsets.UTF_8);
        // Parameterized expressions come first, as WITH name(params) = followed by the body on a
        // line indented by three spaces.
        assertTrue(script.startsWith("WITH twice(x) =\n   x * 2\n"), script);
        assertTrue(script.contains("customer = databaseLookup('crm', 'SELECT name FROM customers WHERE id = ?', o.id)"), script);
        IOConfig in = ConfigSerDe.deserialize(IOConfig.class, IOConfig.SCHEMA$, IOConfig.SCHEMA$, maps.resolve("inprops.json").toFile());
        // The input root's entry is under the key in$/in; the output root's is under out$/out.
        ElementIOConfig root = in.getElementIOConfigs().get("in$/in");
        assertEquals(JsonSaxReaderFactory.class.getName(), root.getFactoryClass());
        assertEquals("Json", ((JsonRepConfig) root.getRepConfig()).getName());
        // The root's Avro schema starts with the orders field.
        assertEquals("orders", new Schema.Parser().parse(root.getSchemaAsString()).getFields().get(0).name());
        IOConfig out = ConfigSerDe.deserialize(IOConfig.class, IOConfig.SCHEMA$, IOConfig.SCHEMA$, maps.resolve("outprops.json").toFile());
        assertEquals(JsonSaxWriterFactory.class.getName(), out.getElementIOConfigs().get("out$/out").getFactoryClass());
        Properties crm = new Properties();
        crm.load(Files.newInputStream(dir.resolve("__tdm/Shop/Databases/crm.properties")));
        assertEquals("jdbc:h2:mem:Shop_crm", crm.getProperty("url"));
        // The Databases folder also gets a .content file listing crm.properties, ending with a
        // newline.
        assertEquals("crm.properties\n", new String(Files.readAllBytes(dir.resolve("__tdm/Shop/Databases/.content")), StandardCharsets.UTF_8));
    }

    /** Running the generated script with the DSQL runtime gives the map's output. */
    @Test
    void exportedMapRunsOnTheDsqlRuntime() throws Exception {
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap();
        String json = new JsonRepConfig().getJSONObject().toString();
        ((DSQLMapElemBase<?>) map.getInputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        ((DSQLMapElemBase<?>) map.getOutputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        // Two orders with lines a (1.25), b (2) and c (10).
        String in = "{\"orders\": [{\"id\": \"o1\", \"lines\": [{\"sku\": \"a\", \"price\": \"1.25\"},"
                + " {\"sku\": \"b\", \"price\": \"2\"}]}, {\"id\": \"o2\", \"lines\": [{\"sku\": \"c\", \"price\": \"10\"}]}]}";
        // Each total is twice its price and keeps the input's digits: 1.25 gives 2.50, while 2
        // gives 4, not 4.00. Items come out in input order.
        assertEquals("{\"items\":[{\"order\":\"o1\",\"sku\":\"a\",\"total\":\"2.50\"},{\"order\":\"o1\",\"sku\":\"b\","
                + "\"total\":\"4\"},{\"order\":\"o2\",\"sku\":\"c\",\"total\":\"20\"}]}", exportAndRun(map, in));
    }

    /**
     * A map with streaming elements (input orders, output items) runs on each order with its ancestors, and
     * the outputs of the orders make one document.
     */
    @Test
    void streamedMapGivesOneDocument() throws Exception {
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap();
        ((DSQLMapElemBase<?>) map.getInputMapElem()).setRepresentation(
                new DSQLMapElemRepresentation(Representation.XML, new XmlRepConfig().getJSONObject().toString()));
        ((DSQLMapElemBase<?>) map.getOutputMapElem()).setRepresentation(
                new DSQLMapElemRepresentation(Representation.XML, new XmlRepConfig().getJSONObject().toString()));
        // The constructor takes the streamed output element's id first and the input element's id
        // second.
        map.setStreamingConfig(new DSQLStreamingConfig(((DSQLMapRecord) map.getOutputMapElem()).getField("items").getId(),
                ((DSQLMapRecord) map.getInputMapElem()).getField("orders").getId()));
        // Three orders. The third, o3 with a price of 3, must also land in the same document, as
        // an item with total 6.
        String in = "<in><orders><id>o1</id><lines><sku>a</sku><price>1.25</price></lines><lines><sku>b</sku><price>2</price>"
                + "</lines></orders><orders><id>o2</id><lines><sku>c</sku><price>10</price></lines></orders>"
                + "<orders><id>o3</id><lines><sku>d</sku><price>3</price></lines></orders></in>";
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><out><items><order>o1</order><sku>a</sku><total>2.50</total>"
                + "</items><items><order>o1</order><sku>b</sku><total>4</total></items><items><order>o2</order><sku>c</sku>"
                + "<total>20</total></items><items><order>o3</order><sku>d</sku><total>6</total></items></out>", exportAndRun(map, in));
    }

    /** Exports the map into the project Shop and runs it with the DSQL runtime; the status is INFO. */
    private String exportAndRun(DSQLMap map, String in) throws Exception {
        // No database provider is given here, since these maps have no lookups.
        new DsqlMapConfigExporter(new DefaultDSQLConfigResourceExporter(dir.toUri().toURL()))
                .exportMapConfigurationFiles(map, "Shop", false);

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The executor is given only the project and map names, so the exported files are found
        // through a context class loader whose class path is the export folder. The previous
        // loader is restored in finally so that other tests do not see this folder.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, loader));
        try {
            MapExecutor executor = new DSQLMapExecutor();
            executor.setUp("orders", new MapLocation("Shop", "orders"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MapExecutionStatus status = executor.createMapExecutionCommand(new MapLocation("Shop", "orders"))
                    .setSource(new StreamSource(new StringReader(in))).setResult(new StreamResult(out)).execute();

            // The highest severity must be INFO, so a run that reports warnings or errors fails
            // here even if it writes output.
            assertEquals(SeverityLevel.INFO, status.getHighestSeverityLevel());
            return out.toString("UTF-8");
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    @Test
    void mapWithoutInputAndOutputIsRefused() throws Exception {
        DsqlMapConfigExporter exporter = new DsqlMapConfigExporter(new DefaultDSQLConfigResourceExporter(dir.toUri().toURL()));
        IOConfigException e = assertThrows(IOConfigException.class,
                () -> exporter.exportMapConfigurationFiles(new DSQLMap().setName("empty"), "Shop", false));
        // Both problems are reported together, joined by a single space.
        assertEquals("The map has no INPUT element The map has no OUTPUT element", e.getMessage());
    }
}
