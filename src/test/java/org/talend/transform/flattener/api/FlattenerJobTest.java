/*
 * Flattens a nested Avro schema through the flattener's factory and checks the columns produced
 * under the settings of each configuration. The output schema holds a "row" field that is an array
 * of records, and columns() reads the field names of that record. Each test creates a flattener,
 * sets the input schema and then the configuration, and calls flatten. The last test goes one
 * level down: it edits a repeatable element model directly, flattens with it, and builds a DSQL
 * map between the input and flattened schemas. It then generates that map's script and runs it on
 * a JSON order to check the rows.
 */
package org.talend.transform.flattener.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaBuilder;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterFactory;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.schema.MqlSchemaToDsqlMapElemGenerator;
import org.talend.transform.flattener.FlattenerException;
import org.talend.transform.flattener.FlattenerUtils;
import org.talend.transform.flattener.dsql.DsqlFlatteningMapBuilder;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.schema.AvroFlattener;
import org.talend.transform.runtime.dsql.interpreter.datum.mavro.MavroSchemaConfig;

/**
 * Flattening a nested schema through the flattener's factory, and a record through the DSQL map of a flattening.
 */
class FlattenerJobTest {

    /**
     * Three repeated elements (the lines array of Line records, the tags string array and the
     * props long map) beside the scalar id.
     */
    static Schema order() {
        Schema line = SchemaBuilder.record("Line").fields().requiredString("sku").requiredInt("qty").endRecord();
        return SchemaBuilder.record("Order").fields().requiredString("id")
                .name("lines").type().array().items(line).noDefault()
                .name("tags").type().array().items().stringType().noDefault()
                .name("props").type().map().values().longType().noDefault()
                .endRecord();
    }

    /**
     * Field names of the row array's record, in schema order, so assertions compare whole ordered
     * lists.
     */
    static List<String> columns(Schema flat) {
        List<String> names = new ArrayList<>();
        for (Schema.Field field : flat.getField("row").schema().getElementType().getFields()) {
            names.add(field.name());
        }
        return names;
    }

    @Test
    void pivotAndMaxOccursGiveTheColumns() {
        Flattener flattener = FlattenerFactory.create();
        flattener.setInputSchema(order());
        SingleOutputConfiguration config = new SingleOutputConfiguration();
        // lines is the pivot, every repeat gets 1 occurrence by default except tags with 2, and
        // lines/qty is left out.
        config.setPivot("/Order/lines");
        config.setDefaultMaxOccurs(1);
        config.addMaxOccurs("/Order/tags", 2);
        config.addUnselectedElement("/Order/lines/qty");
        flattener.setConfiguration(config);
        Schema flat = flattener.flatten(new NullProgressMonitor()).getOutputSchema();

        // The flat schema keeps the input record's name.
        assertEquals("Order", flat.getName());
        // the pivot gives one set of columns, the other repeated elements one set per occurrence
        assertEquals(List.of("id", "lines_sku", "tags_1", "tags_2", "props_1_key", "props_1_value"), columns(flat));
        // tags_2 is a union whose first branch is null, so an order with fewer tags can leave the
        // column empty.
        Schema tag = flat.getField("row").schema().getElementType().getField("tags_2").schema();
        assertEquals(Schema.Type.UNION, tag.getType());
        assertEquals(Schema.Type.NULL, tag.getTypes().get(0).getType());
    }

    @Test
    void reducedNamesAndMultipleOutputs() {
        Flattener flattener = FlattenerFactory.create();
        flattener.setInputSchema(order());
        SingleOutputConfiguration reduced = new SingleOutputConfiguration();
        // Reduced names drop the parent prefix: sku instead of lines_sku, and key/value instead of
        // props_1_key/props_1_value.
        reduced.setReducedColumnNames(true);
        reduced.setDefaultMaxOccurs(1);
        flattener.setConfiguration(reduced);
        // the default pivot is the heaviest repeated element, lines
        assertEquals(List.of("id", "sku", "qty", "tags_1", "key", "value"),
                columns(flattener.flatten(new NullProgressMonitor()).getOutputSchema()));

        // One output per set path; the schemas are compared with contains, so their order does not
        // matter.
        MultiOutputConfiguration multi = new MultiOutputConfiguration();
        multi.setOutput("/Order/lines");
        multi.setOutput("/Order/tags");
        flattener.setConfiguration(multi);
        FlattenerResult result = flattener.flatten(new NullProgressMonitor());
        assertTrue(result.isMultiOutput());
        List<List<String>> outputs = new ArrayList<>();
        for (Schema output : result.getOutputSchemas()) {
            outputs.add(columns(output));
        }
        assertTrue(outputs.contains(List.of("id", "lines_sku", "lines_qty")), outputs.toString());
        // The tags output has one column, named after the array, holding its string items.
        assertTrue(outputs.contains(List.of("id", "tags")), outputs.toString());
    }

    @Test
    void columnKeepsTheDefaultOfItsField() {
        Flattener flattener = FlattenerFactory.create();
        // qty has the default 1, and tags makes the record nested.
        flattener.setInputSchema(SchemaBuilder.record("Order").fields().name("qty").type().intType().intDefault(1)
                .name("tags").type().array().items().stringType().noDefault().endRecord());
        flattener.setConfiguration(new SingleOutputConfiguration());
        // A configuration with nothing set.
        Schema flat = flattener.flatten(new NullProgressMonitor()).getOutputSchema();
        // Avro takes a default only of the first type of the column's union
        Schema row = new Schema.Parser().setValidateDefaults(true).parse(flat.toString()).getField("row").schema();
        // The column still carries the field's default, read back as the int 1.
        assertEquals(1, row.getElementType().getField("qty").defaultVal());
    }

    @Test
    void unknownPivotPathIsRefused() {
        Flattener flattener = FlattenerFactory.create();
        // Flattening with no input schema is refused.
        assertThrows(FlattenerException.class, () -> flattener.flatten(new NullProgressMonitor()));
        flattener.setInputSchema(order());
        SingleOutputConfiguration config = new SingleOutputConfiguration();
        // The unknown pivot is accepted by the configuration and refused only when flatten runs.
        config.setPivot("/Order/none");
        flattener.setConfiguration(config);
        assertThrows(FlattenerException.class, () -> flattener.flatten(new NullProgressMonitor()));
    }

    @Test
    void recordIsFlattenedByTheDsqlMapOfTheFlattening() {
        // Edits made through FlattenerUtils: pivot lines, 2 occurrences of tags and the props
        // entries unselected, so the output has no props column.
        RepeatableElementModel rem = FlattenerUtils.buildREM(order());
        FlattenerUtils.selectPivot(rem, "/Order/lines");
        FlattenerUtils.setMaxOccurs(rem, "/Order/tags", 2, false);
        FlattenerUtils.setSelected(rem, "/Order/props/entry", false);
        AvroFlattener flattener = new AvroFlattener();
        // The flattener keeps the flattened model it built, which the map builder reads below.
        Schema flat = flattener.flatten(order(), new NullProgressMonitor(), rem);
        // the map of the input structure and of the flattened one, its fragments from the flattened model
        DSQLMap map = new DSQLMap().setName("Order_Map");
        // Both trees are built from schemas, the output one from the flat schema just produced.
        map.setInputMapElem(tree(map, order())).setOutputMapElem(tree(map, flat));
        // The builder writes DSQL fragments into the map's output elements from the flattened
        // model.
        new DsqlFlatteningMapBuilder(flattener.getFlattenedSchema(), map, null).build(new NullProgressMonitor());

        // FROM Order SELECT { row = ( FROM lines SELECT { Order.id, lines_sku = sku, ..., tags_1 = Order.tags[0], ... } ) }
        JsonMqlInterpreter interpreter = JsonMqlInterpreterFactory.create();
        // The map's generated script runs on a JSON input bound to the name "Order".
        interpreter.setScript(new DsqlScriptGenerator().generate(map, false, new NullProgressMonitor()).getScript());
        interpreter.setInput("Order", "{\"id\": \"o1\", \"lines\": [{\"sku\": \"a\", \"qty\": 1}, {\"sku\": \"b\", \"qty\": 2}],"
                + " \"tags\": [\"x\", \"y\"], \"props\": {}}");
        // Two lines give two rows, and each row repeats id and both tags from the same order.
        assertEquals("[{\"row\":[{\"id\":\"o1\",\"lines_sku\":\"a\",\"lines_qty\":1,\"tags_1\":\"x\",\"tags_2\":\"y\"},"
                + "{\"id\":\"o1\",\"lines_sku\":\"b\",\"lines_qty\":2,\"tags_1\":\"x\",\"tags_2\":\"y\"}]}]",
                interpreter.evalAsString());
    }

    /**
     * Converts the Avro schema to an MQL schema with the mavro content provider, then to a map
     * element tree built with the map's own factory.
     */
    private static DSQLMapElem tree(DSQLMap map, Schema schema) {
        return new MqlSchemaToDsqlMapElemGenerator(map.getFactory()).getDsqlMapElem(
                new MqlSchemaBuilder<Schema>(null, new MavroSchemaConfig().getSchemaContentProvider()).buildMqlSchema(schema));
    }
}
