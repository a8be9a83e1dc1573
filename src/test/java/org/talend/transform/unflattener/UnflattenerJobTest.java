/*
 * Tests the unflattener API on one flat Avro schema, an Orders record holding an array of row
 * records with the fields orderId, customer, sku and qty. Each test creates a fresh unflattener
 * and sets that schema as its input. It then adds group-by, array or record nodes over input
 * paths, and the paths returned are reused as handles for moves and lookups. The checks cover the
 * output model, the output Avro schema, the XML map written by UnflatteningMapBuilder, refused
 * names and inputs, undo, and node type conversion.
 */
package org.talend.transform.unflattener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.unflattener.editor.EditorUnflattenerImpl;
import org.talend.transform.unflattener.map.builder.UnflatteningMapBuilder;
import org.talend.transform.unflattener.model.UnflatNode;

/**
 * Unflattening a flat schema: rows grouped into a record that holds an array.
 */
class UnflattenerJobTest {

    /**
     * Every field is required; qty is the only int, which the output schema check relies on.
     */
    static Schema rows() {
        Schema row = SchemaBuilder.record("row").fields().requiredString("orderId").requiredString("customer")
                .requiredString("sku").requiredInt("qty").endRecord();
        return SchemaBuilder.record("Orders").fields().name("row").type().array().items(row).noDefault().endRecord();
    }

    /**
     * Output fields come as two-branch unions with the real type at index 1; this takes that
     * branch and its array element type, and Avro throws if that branch is not an array.
     */
    static Schema items(Schema optional) {
        return optional.getTypes().get(1).getElementType();
    }

    @Test
    void groupByWithAnArrayGivesTheNestedSchema() {
        Unflattener unflattener = UnflattenerFactory.create();
        unflattener.setInputSchema(rows());
        // addGroupBy returns the path of the new node, which is then used as the handle for move
        // and lookup.
        String order = unflattener.addGroupBy("order", "/Orders/row/orderId", "/Orders/row/customer");
        String lines = unflattener.addArray("lines", "/Orders/row/sku", "/Orders/row/qty");
        // Moving lines upon order nests the array inside the group-by, as the lookup of the field
        // lines inside the order record below shows.
        unflattener.move(order, Unflattener.Position.UPON, lines);
        assertEquals(UnflatNode.Type.GROUP_BY, unflattener.getOutputModel().getNodeWithPath(order).getType());

        Schema out = unflattener.getOutputSchema();
        // Unwraps row, then the array of row records, then the order field, then the array of
        // order records, leaving the record of the group-by.
        Schema orderRecord = items(items(out.getField("row").schema()).getField("order").schema());
        // The group-by keeps its fields in the order given: orderId first, then customer.
        assertEquals("orderId", orderRecord.getFields().get(0).name());
        assertEquals("customer", orderRecord.getFields().get(1).name());
        Schema line = items(orderRecord.getField("lines").schema());
        // qty keeps its int type in branch 1 of its union.
        assertEquals(Schema.Type.INT, line.getField("qty").schema().getTypes().get(1).getType());
        // the input model is left as it was
        assertEquals(4, unflattener.getInputModel().getNodeWithPath("/Orders/row").getChildren().size());
    }

    @Test
    void mapOfTheUnflatteningGroupsTheRowsAndNestsTheArray() {
        Unflattener unflattener = UnflattenerFactory.create();
        unflattener.setInputSchema(rows());
        String order = unflattener.addGroupBy("order", "/Orders/row/orderId", "/Orders/row/customer");
        String lines = unflattener.addArray("lines", "/Orders/row/sku", "/Orders/row/qty");
        unflattener.move(order, Unflattener.Position.UPON, lines);

        // The builder is given the output model only.
        UnflatteningMapBuilder builder = new UnflatteningMapBuilder(unflattener.getOutputModel());
        builder.setMapName("Orders_Map");
        builder.setInputRootName("Orders");
        builder.setInputStructurePath("Structures/Orders.xml");
        builder.setOutputStructurePath("Structures/Unflattened_Orders.xml");
        String xml = builder.build(new NullProgressMonitor()).toXmlAsString();
        // The group-by on orderId and customer appears in the map as distinctChildElem on orderId,
        // the first field given.
        assertTrue(xml.contains("distinctChildElem=\"orderId\""), xml);
    }

    @Test
    void invalidNamesAndNestedInputsAreRefused() {
        Unflattener unflattener = UnflattenerFactory.create();
        unflattener.setInputSchema(rows());
        // A name that starts with a digit is refused, and so is a name already held by a sibling
        // field, here customer.
        assertThrows(UnflattenerException.class, () -> unflattener.addArray("1lines", "/Orders/row/sku"));
        assertThrows(UnflattenerException.class, () -> unflattener.addArray("customer", "/Orders/row/sku"));
        Schema inner = SchemaBuilder.record("Inner").fields().requiredString("b").endRecord();
        Schema nested = SchemaBuilder.record("R").fields().requiredString("a").name("inner").type(inner).noDefault()
                .endRecord();
        // A record field nested inside a record is refused as input; a fresh unflattener is used,
        // so the first one's state plays no part.
        assertThrows(UnflattenerException.class, () -> UnflattenerFactory.create().setInputSchema(nested));
    }

    @Test
    void movedNodesAreRefusedWhereTheyWouldShareAName() {
        Unflattener unflattener = UnflattenerFactory.create();
        unflattener.setInputSchema(rows());
        // record holds sku and qty, inner holds record/qty, and the record named qty holds
        // customer, so two nodes named qty can end up side by side.
        String record = unflattener.addRecord("record", "/Orders/row/sku", "/Orders/row/qty");
        String inner = unflattener.addRecord("inner", record + "/qty");
        String qtyRecord = unflattener.addRecord("qty", "/Orders/row/customer");
        // inner/qty leaves inner for the row, beside the record qty
        assertThrows(UnflattenerException.class,
                () -> unflattener.move("/Orders/row", Unflattener.Position.UPON, record, qtyRecord, inner + "/qty"));
        // inner/qty stays in inner, which is moved too
        unflattener.move("/Orders/row", Unflattener.Position.UPON, inner, qtyRecord, inner + "/qty");
        // The count is read after the accepted move only.
        assertEquals(4, unflattener.getOutputModel().getNodeWithPath("/Orders/row").getChildrenSize());
    }

    @Test
    void undoOfAGroupByElementChoiceRestoresTheFormerElement() {
        // The editor implementation is used because undo is needed.
        EditorUnflattenerImpl unflattener = new EditorUnflattenerImpl();
        unflattener.setInputSchema(rows());
        String order = unflattener.addGroupBy("order", "/Orders/row/orderId", "/Orders/row/customer");
        unflattener.selectAsGroupbyElement(order + "/customer");
        unflattener.undo();
        // Undo brings back orderId, the first field given to addGroupBy, as the group-by element.
        assertEquals("/Orders/row/orderId", unflattener.getOutputModel().getNodeWithPath(order).getGroupByPath());
    }

    @Test
    void mapOfATopLevelFieldAggregatesOverTheInputRoot() {
        Unflattener unflattener = UnflattenerFactory.create();
        unflattener.setInputSchema(rows());
        // customer is placed before row, which makes it a field of Orders outside the row array.
        unflattener.move("/Orders/row", Unflattener.Position.BEFORE, "/Orders/row/customer");

        UnflatteningMapBuilder builder = new UnflatteningMapBuilder(unflattener.getOutputModel());
        builder.setMapName("Orders_Map");
        builder.setInputRootName("Orders");
        String xml = builder.build(new NullProgressMonitor()).toXmlAsString();
        // A field taken out of the array is filled with the first present value of customer,
        // looping over the input root /Orders.
        assertTrue(xml.contains("AgConcatFirstPresentValue(in$/Orders/row/customer(SimpleLoop(in$/Orders,"), xml);
    }

    @Test
    void recordWithItsFieldInALaterChildBecomesAGroupBy() {
        Unflattener unflattener = UnflattenerFactory.create();
        unflattener.setInputSchema(rows());
        String tags = unflattener.addArray("tags", "/Orders/row/sku");
        String line = unflattener.addRecord("line", "/Orders/row/qty");
        // The record's first child, tags, holds its field in an array, and its later child, line,
        // holds qty as a plain field.
        String record = unflattener.addRecord("record", tags, line);
        unflattener.convertNodeType(record, UnflatNode.Type.GROUP_BY);
        // The group-by path is taken from qty inside line, not from sku inside the array tags.
        assertEquals("/Orders/row/qty", unflattener.getOutputModel().getNodeWithPath(record).getGroupByPath());
    }
}
