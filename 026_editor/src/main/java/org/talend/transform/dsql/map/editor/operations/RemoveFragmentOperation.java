/*
 * Removes a map element's DSQL fragment as an undoable operation by setting it to null, and
 * restores it on undo. The fragment text is captured once in the constructor, so undo brings back
 * the value held when the operation was built, and redo simply reruns execute.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class RemoveFragmentOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.removeFragment"); //$NON-NLS-1$

    /**
     * Snapshot taken at construction; undo writes it back.
     */
    private String fragment;

    public RemoveFragmentOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem) {
        super(dsqlMapApi, undoContext, LABEL, mapElem);

        // Asks for the element to be updated with no delay once the operation is done.
        setUpdatePolicy(FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE);

        fragment = mapElem.getDsqlFragment();
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Setting the fragment to null is how the removal is made.
        setDsqlFragment(null);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // redo removes the fragment again, same as execute
        return execute(monitor, info);
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Restores the constructor snapshot, whatever the fragment held just before the undo.
        setDsqlFragment(fragment);
        return Status.OK_STATUS;
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        // Focus is requested for every event type.
        return true;
    }

}
