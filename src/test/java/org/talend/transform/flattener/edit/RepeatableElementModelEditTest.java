/*
 * Builds the repeatable element model of a nested schema and edits it through commands. Edits made
 * through the executor can be undone in reverse order, while a command run on its own changes the
 * model directly. The tests check the node types, primitive counts, the default pivot, and the
 * refusal of recursive and non-record schemas.
 */
package org.talend.transform.flattener.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.flattener.FlattenerException;
import org.talend.transform.flattener.model.REMBuilder;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.pivot.PivotSelector;

/**
 * The repeatable element model of a nested schema and its edits through the command API.
 */
class RepeatableElementModelEditTest {

    /**
     * Five primitives: id, sku, qty, unit and the tags items.
     */
    static Schema order() {
        Schema line = SchemaBuilder.record("Line").fields().requiredString("sku").requiredInt("qty")
                .requiredString("unit").endRecord();
        return SchemaBuilder.record("Order").fields().requiredString("id")
                .name("lines").type().array().items(line).noDefault()
                .name("tags").type().array().items().stringType().noDefault()
                .endRecord();
    }

    @Test
    void pivotAndMaxOccursAreEditedAndUndone() {
        RepeatableElementModel rem = new REMBuilder(order()).build(new NullProgressMonitor());
        REMNode lines = (REMNode) rem.findNodeWithPath("/Order/lines");
        REMNode tags = (REMNode) rem.findNodeWithPath("/Order/tags");
        assertEquals(REMNode.AvroType.ARRAY, lines.getAvroType());
        assertEquals(5, rem.getTotalNbrOfPrimitives());

        // the default pivot is the heaviest repeatable leaf
        assertSame(lines, new PivotSelector().selectPivot(rem, new NullProgressMonitor()));

        // The factory makes commands bound to this model, and the executor runs them and keeps
        // them for undo.
        REMCommandFactory factory = new REMCommandFactory(rem);
        REMCommandExecutor executor = new REMCommandExecutor();
        executor.execute(factory.createSetPivotCommand(tags));
        assertSame(tags, rem.getPivot());
        // Setting tags as pivot takes lines out of the pivot.
        assertFalse(lines.isInPivot());
        executor.execute(factory.createSetMaxOccursCommand(lines, 2, false));
        assertEquals(2, lines.getMaxOccurs());

        // The first undo reverts the last command, giving lines back its earlier 5 occurrences;
        // the second undo restores lines as pivot.
        executor.undo();
        assertEquals(5, lines.getMaxOccurs());
        executor.undo();
        assertSame(lines, rem.getPivot());
    }

    @Test
    void unselectedPrimitivesLeaveTheCount() {
        RepeatableElementModel rem = new REMBuilder(order()).build(new NullProgressMonitor());
        REMNode lines = (REMNode) rem.findNodeWithPath("/Order/lines");
        // Run without the executor, so this edit cannot be undone through it.
        new REMCommandFactory(rem).createSetSelectedCommand(rem.findPrimitiveNodeWithPath("/Order/lines/qty"), false)
                .run();
        // lines counts 2 of its 3 primitives and stays selected.
        assertEquals(2, lines.getCurrentPrimitiveNumber());
        assertTrue(lines.isSelected());
    }

    @Test
    void recursiveAndNonRecordSchemasAreRefused() {
        // Node refers to itself through next, which build refuses; a non-record schema is refused
        // in the constructor already.
        Schema node = SchemaBuilder.record("Node").fields().requiredString("name")
                .name("next").type().optional().type("Node").endRecord();
        assertThrows(FlattenerException.class, () -> new REMBuilder(node).build(new NullProgressMonitor()));
        assertThrows(FlattenerException.class, () -> new REMBuilder(Schema.create(Schema.Type.STRING)));
        RepeatableElementModel rem = new REMBuilder(order()).build(new NullProgressMonitor());
        // An unknown path gives null rather than an exception.
        assertNull(rem.findNodeWithPath("/Order/none"));
    }
}
