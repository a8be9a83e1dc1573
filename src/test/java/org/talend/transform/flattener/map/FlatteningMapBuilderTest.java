/*
 * Builds a flattening map from an Avro schema and checks its XML text. The schema is turned into a
 * repeatable element model, the pivot and a repeat bound are set on it, and the flattened schema
 * model built from both drives FlatteningMapUtils.buildFlatteningMap; the map is then written with
 * a StAX writer and searched for the loop, a column's mapping and the other repeat's nested
 * context.
 */
package org.talend.transform.flattener.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.transform.flattener.FlattenerUtils;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;

/**
 * The XML map of a flattening, built from the flattened model.
 */
class FlatteningMapBuilderTest {

    @Test
    void mapLoopsOnThePivotAndAggregatesTheOtherRepeats() throws Exception {
        // Order has two repeats: lines of Line records, chosen as the pivot, and tags, a string
        // array that is not.
        Schema line = SchemaBuilder.record("Line").fields().requiredString("sku").endRecord();
        Schema order = SchemaBuilder.record("Order").fields().requiredString("id")
                .name("lines").type().array().items(line).noDefault()
                .name("tags").type().array().items().stringType().noDefault()
                .endRecord();
        RepeatableElementModel rem = FlattenerUtils.buildREM(order);
        FlattenerUtils.selectPivot(rem, "/Order/lines");
        // tags is bounded to 2 occurrences, so it is not looped on but taken by index.
        FlattenerUtils.setMaxOccurs(rem, "/Order/tags", 2, false);
        FlattenedSchemaModel fsm = FlattenerUtils.buildFSM(order, rem);

        FlatteningMap map = FlatteningMapUtils.buildFlatteningMap("Order", order, fsm);
        // The map is named from the name passed, with _Map added.
        assertEquals("Order_Map", map.getName());
        StringWriter xml = new StringWriter();
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(xml);
        map.toXml(writer);
        writer.flush();
        String text = xml.toString();

        assertTrue(text.contains("inStruct=\"Structures/Order.xml\" outStruct=\"Structures/Flattened_Order.xml\""), text);
        // One loop, on the pivot lines: each line gives one output row.
        assertTrue(text.contains("<loop>SimpleLoop(in$/Order/lines,{Filter},{Sort Keys},{Contexts})</loop>"), text);
        // The column of a pivot field is named from the repeat and the field, lines_sku, and takes
        // its value from the input path of that field.
        assertTrue(text.contains("name=\"lines_sku\"><mapNode t=\"190\" idref=\"1\"></mapNode><value>in$/Order/lines/sku</value>"), text);
        // The bounded tags repeat is read through a nested context picking one index, here 2,
        // instead of its own loop.
        assertTrue(text.contains("NestedContext(SimpleLoop(in$/Order/tags,SingleIndex([index=\"2\"],{Index})"), text);
    }
}
