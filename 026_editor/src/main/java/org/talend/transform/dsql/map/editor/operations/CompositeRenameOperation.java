/*
 * Defines the undoable rename operation of the DSQL map. The editor, undo context, a localized
 * rename label and the root element go to CompositeDsqlOperation, and the operation always asks
 * for focus on one fixed element.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class CompositeRenameOperation extends CompositeDsqlOperation {

    // Label of the rename operation in the dsql map
    private static final String LABEL = Messages.getMessage("DsqlOperations.rename"); //$NON-NLS-1$

    /**
     * Element that gets the focus after the rename, whatever the event type.
     */
    private DSQLMapElem focusElem;

    public CompositeRenameOperation(DsqlMapEditorApi editor, IUndoContext undoContext, DSQLMapElem focusElem,
            DSQLMapElem rootElem) {
        super(editor, undoContext, LABEL, rootElem);
        this.focusElem = focusElem;
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        // Returns true for every event type, so getFocusElement is the only place that decides
        // where focus goes.
        return true;
    }

    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
        // no matter the eventType, the focus is the same
        return focusElem;
    }

}
