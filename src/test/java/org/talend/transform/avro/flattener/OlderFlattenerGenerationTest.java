/*
 * Both tests start from one Avro schema: a string id, an array of Line records and an array of
 * strings. The first builds a repeatable element model from it, checks the pivot the selector
 * picks, and then moves the pivot through an executor so the change can be undone and redone. The
 * second flattens the schema with lines as pivot and checks the studio XML export. It also checks
 * that text is escaped and that a map or a self-nested record is rejected.
 */
package org.talend.transform.avro.flattener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.transform.avro.flattener.edit.REMCommandExecutor;
import org.talend.transform.avro.flattener.edit.REMCommandFactory;
import org.talend.transform.avro.flattener.exporter.StudioSchemaExporter;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.NullProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;
import org.talend.transform.flattener.api.FlattenerFactory;
import org.talend.transform.flattener.api.Flattener;
import org.talend.transform.flattener.api.SingleOutputConfiguration;

/**
 * The older flattener generation: its repeatable element model edited with undo and redo, and the
 * studio schema export of a flat schema.
 */
class OlderFlattenerGenerationTest {

    /**
     * The two arrays give the model two repeatable nodes, lines and tags, for the pivot to choose
     * between.
     */
    static Schema order() {
        Schema line = SchemaBuilder.record("Line").fields().requiredString("sku").requiredInt("qty").endRecord();
        return SchemaBuilder.record("Order").fields().requiredString("id")
                .name("lines").type().array().items(line).noDefault()
                .name("tags").type().array().items().stringType().noDefault()
                .endRecord();
    }

    @Test
    void pivotIsSetUndoneAndRedone() {
        RepeatableElementModel rem = new REMBuilder(order()).build(new NullProgressMonitor());
        REMNode lines = rem.findNodeWithPath("/Order/lines");
        REMNode tags = rem.findNodeWithPath("/Order/tags");
        // Given both arrays, the default selector picks the array of records, lines.
        assertSame(lines, new PivotSelector().selectPivot(rem, new NullProgressMonitor()));

        // The executor keeps the command history, so undo restores lines as pivot and redo applies
        // tags again.
        REMCommandExecutor executor = new REMCommandExecutor();
        executor.execute(new REMCommandFactory(rem).createSetPivotCommand(tags));
        assertSame(tags, rem.getPivot());
        assertFalse(lines.isInPivot());
        executor.undo();
        assertSame(lines, rem.getPivot());
        assertTrue(executor.canRedo());
        executor.redo();
        assertSame(tags, rem.getPivot());
        // The root cannot be a pivot; the factory refuses it while creating the command, before
        // any execution.
        assertThrows(IllegalArgumentException.class,
                () -> new REMCommandFactory(rem).createSetPivotCommand(rem.getRoot()));
    }

    @Test
    void flatSchemaIsExportedAsStudioColumns() {
        Flattener flattener = FlattenerFactory.create();
        flattener.setInputSchema(order());
        SingleOutputConfiguration config = new SingleOutputConfiguration();
        // The pivot is named by the same slash path that findNodeWithPath uses in the model test.
        config.setPivot("/Order/lines");
        config.setDefaultMaxOccurs(1);
        flattener.setConfiguration(config);
        // Here the flattener takes the NullProgressMonitor from the common monitor package, not
        // the model's class imported above.
        Schema flat = flattener.flatten(new org.talend.transform.common.monitor.NullProgressMonitor()).getOutputSchema();

        String xml = new StudioSchemaExporter().exportSchema(flat, "Order.xml");
        // A column label joins the array field and the item field with an underscore. The pattern
        // [^>]* keeps the label and its type in one tag, and (?s) lets the match span lines.
        assertTrue(xml.matches("(?s).*label=\"lines_sku\"[^>]*talendType=\"id_String\".*"), xml);
        assertTrue(xml.matches("(?s).*label=\"lines_qty\"[^>]*talendType=\"id_Integer\".*"), xml);
        // a doc text with quotes and an ampersand stays well-formed XML
        Schema noted = SchemaBuilder.record("N").fields().name("note").doc("R&D \"new\"").type().stringType().noDefault()
                .endRecord();
        // Ampersand and double quotes in doc text are written as entities inside the comment
        // attribute.
        assertTrue(new StudioSchemaExporter().exportSchema(noted, "N.xml").contains("comment=\"R&amp;D &quot;new&quot;\""));
        // a map is no flat schema
        Schema map = SchemaBuilder.record("M").fields().name("m").type().map().values().intType().noDefault()
                .endRecord();
        assertThrows(IllegalArgumentException.class, () -> new StudioSchemaExporter().exportSchema(map, "M.xml"));
    }

    @Test
    void recordNestedInItselfIsNoFlatSchema() {
        // Node refers to itself through a nullable union.
        Schema node = new Schema.Parser().parse("{\"type\": \"record\", \"name\": \"Node\", \"fields\": ["
                + "{\"name\": \"id\", \"type\": \"string\"}, {\"name\": \"next\", \"type\": [\"null\", \"Node\"]}]}");
        assertThrows(IllegalArgumentException.class, () -> new StudioSchemaExporter().exportSchema(node, "Node.xml"));
    }
}
