/*
 * Wraps one flattened schema model, optionally inside a multi-output model, and answers the row's
 * pivot, names, path and columns from it. When the multi model is present, it supplies the root
 * name and the output's name is inserted into the row path. Pivot, row name and columns always
 * come from the single model.
 */
package org.talend.transform.flattener.dsql;

import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.schema.Column;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;

/**
 * Gives access to the root, the pivot, the columns and the FlattenedOutput of an output row.
 *
 */
class OutputRowContext {

    private MultiFlattenedSchemaModel multiFSM;

    private MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput;

    private FlattenedSchemaModel fsm;

    /**
     * Single-output form: with no multi model, every lookup falls through to fsm.
     */
    protected OutputRowContext(FlattenedSchemaModel fsm) {
        this(null, null, fsm);
    }

    protected OutputRowContext(MultiFlattenedSchemaModel multiFSM, MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput,
            FlattenedSchemaModel fsm) {
        this.multiFSM = multiFSM;
        this.flattenedOutput = flattenedOutput;
        this.fsm = fsm;
    }

    protected REMNode getPivot() {
        return fsm.getPivot();
    }

    protected String getRootName() {
        if (multiFSM != null) {
            return multiFSM.getRootName();
        }
        return fsm.getRootName();
    }

    protected String getRowName() {
        return fsm.getRowName();
    }

    protected String getOutputRowPath() {
        if (multiFSM != null) {
            // Root "R", output "O" and row "row" give "R/O/row". This branch relies on
            // flattenedOutput being set whenever multiFSM is.
            return multiFSM.getRootName() + "/" + flattenedOutput.getName() + "/" + fsm.getRowName();
        }
        // Root "R" and row "row" give "R/row".
        return fsm.getRootName() + "/" + fsm.getRowName();
    }

    protected int getNbrOfColumns() {
        return fsm.getSize();
    }

    protected Column getColumn(int index) {
        return fsm.getColumn(index);
    }
}
