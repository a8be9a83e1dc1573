/*
 * Composite for text edits. After the usual add handling, it links each nested ModifyTextOperation
 * back to this composite through setParentCompoOp.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public class CompositeModifyTextOperation extends CompositeDsqlOperation {

    public CompositeModifyTextOperation(final DsqlMapServices dsqlMapServices, final IUndoContext undoContext,
            final String label, final DSQLMapElem mapElem) {
        super(dsqlMapServices, undoContext, label, mapElem);
    }

    @Override
    public void add(final IUndoableOperation operation) {
        super.add(operation);

        // Operations of other types are added without the back link.
        if (operation instanceof ModifyTextOperation) {
            ((ModifyTextOperation) operation).setParentCompoOp(this);
        }

    }

}
