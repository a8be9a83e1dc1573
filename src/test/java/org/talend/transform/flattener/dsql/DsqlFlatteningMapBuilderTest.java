/*
 * Checks the DSQL fragments that DsqlFlatteningMapBuilder writes into the output tree of a map,
 * given a flattened schema model. Each test builds the model from a schema with edits, and a map
 * with an input tree and an output tree holding a "row" array. That array's record has one field
 * per flattened column. The first test reads the fragments directly, while the second runs the
 * generated script on JSON input. A null model is refused when build runs.
 */
package org.talend.transform.flattener.dsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaBuilder;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterFactory;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.schema.MqlSchemaToDsqlMapElemGenerator;
import org.talend.transform.flattener.FlattenerUtils;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.runtime.dsql.interpreter.datum.mavro.MavroSchemaConfig;

class DsqlFlatteningMapBuilderTest {

    @Test
    void rowsLoopOnThePivotAndTheOtherRepeatsAreIndexed() {
        // Order has the scalar id, the lines array of Line records and the tags string array.
        Schema line = SchemaBuilder.record("Line").fields().requiredString("sku").requiredInt("qty").endRecord();
        Schema order = SchemaBuilder.record("Order").fields().requiredString("id")
                .name("lines").type().array().items(line).noDefault()
                .name("tags").type().array().items().stringType().noDefault().endRecord();
        RepeatableElementModel rem = FlattenerUtils.buildREM(order);
        FlattenerUtils.selectPivot(rem, "/Order/lines");
        FlattenerUtils.setMaxOccurs(rem, "/Order/tags", 2, false);
        // The model built from the schema and the edited REM gives the column names used for the
        // output row.
        FlattenedSchemaModel fsm = FlattenerUtils.buildFSM(order, rem);

        // the map of the input structure and of the flattened one, as the flattener's wizard makes it
        DSQLMap map = new DSQLMap().setName("Order_Map");
        DSQLMapElemFactory f = map.getFactory();
        // The input tree mirrors the schema by hand, and the tags item element is itself named
        // "tags".
        map.setInputMapElem(f.mapRecord().setName("Order").addField(f.mapString().setName("id"))
                .addField(f.mapArray().setName("lines").setItem(f.mapRecord().setName("Line")
                        .addField(f.mapString().setName("sku")).addField(f.mapInt().setName("qty"))))
                .addField(f.mapArray().setName("tags").setItem(f.mapString().setName("tags"))));
        DSQLMapRecord row = f.mapRecord().setName("row");
        // Every column is a string field here; only the names matter to the builder's fragments.
        fsm.getColumns().forEach(column -> row.addField(f.mapString().setName(column.getName())));
        DSQLMapArray rows = f.mapArray().setName("row").setItem(row);
        map.setOutputMapElem(f.mapRecord().setName("Flattened_Order").addField(rows));

        new DsqlFlatteningMapBuilder(fsm, map, null).build(new NullProgressMonitor());

        // The root reads from Order, and the row array loops on the pivot; trim allows whitespace
        // around the row array's fragment.
        assertEquals("FROM Order", map.getOutputMapElem().getDsqlFragment());
        assertEquals("FROM lines", rows.getDsqlFragment().trim());
        // A scalar outside the pivot is qualified by the root, while the pivot's own fields go by
        // bare name inside the lines loop.
        assertEquals("Order.id", row.getField("id").getDsqlFragment());
        assertEquals("sku", row.getField("lines_sku").getDsqlFragment());
        assertEquals("qty", row.getField("lines_qty").getDsqlFragment());
        // Other repeats are indexed from zero: tags_1 reads [0] and tags_2 reads [1].
        assertEquals("Order.tags[0]", row.getField("tags_1").getDsqlFragment());
        assertEquals("Order.tags[1]", row.getField("tags_2").getDsqlFragment());
    }

    @Test
    void mapFieldGivesKeyAndValueColumnsWithTheirValues() {
        Schema invoice = SchemaBuilder.record("Invoice").fields().requiredString("id")
                .name("props").type().map().values().stringType().noDefault().endRecord();
        RepeatableElementModel rem = FlattenerUtils.buildREM(invoice);
        // Two map entries give columns props_1_key, props_1_value, props_2_key and props_2_value.
        FlattenerUtils.setMaxOccurs(rem, "/Invoice/props/entry", 2, false);
        FlattenedSchemaModel fsm = FlattenerUtils.buildFSM(invoice, rem);

        // the input tree made from the schema (its map value is the entry's "value"), the output one by hand
        DSQLMap map = new DSQLMap().setName("Invoice_Map");
        DSQLMapElemFactory f = map.getFactory();
        // The input tree is generated from the schema, so the map's value element is the entry's
        // "value".
        map.setInputMapElem(new MqlSchemaToDsqlMapElemGenerator(f).getDsqlMapElem(new MqlSchemaBuilder<Schema>(null,
                new MavroSchemaConfig().getSchemaContentProvider()).buildMqlSchema(invoice)));
        DSQLMapRecord row = f.mapRecord().setName("row");
        fsm.getColumns().forEach(column -> row.addField(f.mapString().setName(column.getName())));
        map.setOutputMapElem(f.mapRecord().setName("Flattened_Invoice").addField(f.mapArray().setName("row").setItem(row)));
        new DsqlFlatteningMapBuilder(fsm, map, null).build(new NullProgressMonitor());

        JsonMqlInterpreter interpreter = JsonMqlInterpreterFactory.create();
        interpreter.setScript(new DsqlScriptGenerator().generate(map, false, new NullProgressMonitor()).getScript());
        interpreter.setInput("Invoice", "{\"id\": \"i1\", \"props\": {\"color\": \"red\", \"size\": \"L\"}}");
        // With no pivot, the two entries fill one row, color as entry 1 and size as entry 2.
        assertEquals("[{\"row\":[{\"id\":\"i1\",\"props_1_key\":\"color\",\"props_1_value\":\"red\","
                + "\"props_2_key\":\"size\",\"props_2_value\":\"L\"}]}]", interpreter.evalAsString());
    }

    @Test
    void noFlattenedModelIsRefused() {
        // Refused at build, not in the constructor.
        DsqlFlatteningMapBuilder builder = new DsqlFlatteningMapBuilder(null, new DSQLMap(), null);
        assertThrows(IllegalArgumentException.class, () -> builder.build(new NullProgressMonitor()));
    }
}
