package org.talend.transform.flattener.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.flattener.FlattenerException;

/**
 * Flattening a nested schema through the flattener's factory.
 */
class FlattenerJobTest {

    static Schema order() {
        Schema line = SchemaBuilder.record("Line").fields().requiredString("sku").requiredInt("qty").endRecord();
        return SchemaBuilder.record("Order").fields().requiredString("id")
                .name("lines").type().array().items(line).noDefault()
                .name("tags").type().array().items().stringType().noDefault()
                .name("props").type().map().values().longType().noDefault()
                .endRecord();
    }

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
        config.setPivot("/Order/lines");
        config.setDefaultMaxOccurs(1);
        config.addMaxOccurs("/Order/tags", 2);
        config.addUnselectedElement("/Order/lines/qty");
        flattener.setConfiguration(config);
        Schema flat = flattener.flatten(new NullProgressMonitor()).getOutputSchema();

        assertEquals("Order", flat.getName());
        // the pivot gives one set of columns, the other repeated elements one set per occurrence
        assertEquals(List.of("id", "lines_sku", "tags_1", "tags_2", "props_1_key", "props_1_value"), columns(flat));
        Schema tag = flat.getField("row").schema().getElementType().getField("tags_2").schema();
        assertEquals(Schema.Type.UNION, tag.getType());
        assertEquals(Schema.Type.NULL, tag.getTypes().get(0).getType());
    }

    @Test
    void reducedNamesAndMultipleOutputs() {
        Flattener flattener = FlattenerFactory.create();
        flattener.setInputSchema(order());
        SingleOutputConfiguration reduced = new SingleOutputConfiguration();
        reduced.setReducedColumnNames(true);
        reduced.setDefaultMaxOccurs(1);
        flattener.setConfiguration(reduced);
        // the default pivot is the heaviest repeated element, lines
        assertEquals(List.of("id", "sku", "qty", "tags_1", "key", "value"),
                columns(flattener.flatten(new NullProgressMonitor()).getOutputSchema()));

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
        assertTrue(outputs.contains(List.of("id", "tags")), outputs.toString());
    }

    @Test
    void unknownPivotPathIsRefused() {
        Flattener flattener = FlattenerFactory.create();
        assertThrows(FlattenerException.class, () -> flattener.flatten(new NullProgressMonitor()));
        flattener.setInputSchema(order());
        SingleOutputConfiguration config = new SingleOutputConfiguration();
        config.setPivot("/Order/none");
        flattener.setConfiguration(config);
        assertThrows(FlattenerException.class, () -> flattener.flatten(new NullProgressMonitor()));
    }
}
