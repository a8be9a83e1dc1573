package org.talend.transform.dsql.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.dsql.common.CommonDsqlMapUtilsTest;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.json.JsonSaxReaderFactory;
import org.talend.transform.io.json.JsonSaxWriterFactory;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

class DsqlMapConfigExporterTest {

    @TempDir
    Path dir;

    @Test
    void exportsScriptIOConfigurationsAndDatabaseProperties() throws Exception {
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap();
        String json = new JsonRepConfig().getJSONObject().toString();
        ((DSQLMapElemBase<?>) map.getInputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        ((DSQLMapElemBase<?>) map.getOutputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        DSQLMapRecord item = (DSQLMapRecord) ((DSQLMapArray) ((DSQLMapRecord) map.getOutputMapElem()).getField("items")).getItem();
        item.addField(map.getFactory().mapString().setName("customer")
                .setDsqlFragment("databaseLookup('crm', 'SELECT name FROM customers WHERE id = ?', o.id)"));
        DatabasePropertiesProvider databases = (project, database) -> {
            Properties properties = new Properties();
            properties.setProperty("url", "jdbc:h2:mem:" + project + "_" + database);
            return properties;
        };

        new DsqlMapConfigExporter(new DefaultDSQLConfigResourceExporter(dir.toUri().toURL()), databases)
                .exportMapConfigurationFiles(map, "Shop", false);

        Path maps = dir.resolve("__tdm/Shop/Maps/orders");
        String script = new String(Files.readAllBytes(maps.resolve("transform.dsql")), StandardCharsets.UTF_8);
        assertTrue(script.startsWith("WITH twice(x) =\n   x * 2\n"), script);
        assertTrue(script.contains("customer = databaseLookup('crm', 'SELECT name FROM customers WHERE id = ?', o.id)"), script);
        IOConfig in = ConfigSerDe.deserialize(IOConfig.class, IOConfig.SCHEMA$, IOConfig.SCHEMA$, maps.resolve("inprops.json").toFile());
        ElementIOConfig root = in.getElementIOConfigs().get("in$/in");
        assertEquals(JsonSaxReaderFactory.class.getName(), root.getFactoryClass());
        assertEquals("Json", ((JsonRepConfig) root.getRepConfig()).getName());
        assertEquals("orders", new Schema.Parser().parse(root.getSchemaAsString()).getFields().get(0).name());
        IOConfig out = ConfigSerDe.deserialize(IOConfig.class, IOConfig.SCHEMA$, IOConfig.SCHEMA$, maps.resolve("outprops.json").toFile());
        assertEquals(JsonSaxWriterFactory.class.getName(), out.getElementIOConfigs().get("out$/out").getFactoryClass());
        Properties crm = new Properties();
        crm.load(Files.newInputStream(dir.resolve("__tdm/Shop/Databases/crm.properties")));
        assertEquals("jdbc:h2:mem:Shop_crm", crm.getProperty("url"));
        assertEquals("crm.properties\n", new String(Files.readAllBytes(dir.resolve("__tdm/Shop/Databases/.content")), StandardCharsets.UTF_8));
    }

    @Test
    void mapWithoutInputAndOutputIsRefused() throws Exception {
        DsqlMapConfigExporter exporter = new DsqlMapConfigExporter(new DefaultDSQLConfigResourceExporter(dir.toUri().toURL()));
        IOConfigException e = assertThrows(IOConfigException.class,
                () -> exporter.exportMapConfigurationFiles(new DSQLMap().setName("empty"), "Shop", false));
        assertEquals("The map has no INPUT element The map has no OUTPUT element", e.getMessage());
    }
}
