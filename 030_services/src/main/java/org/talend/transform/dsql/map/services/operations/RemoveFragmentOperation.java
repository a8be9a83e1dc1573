/*
 * Clears the DSQL fragment of one map element as an undoable operation. The constructor captures
 * the element's current fragment; execute and redo set the fragment to null, and undo writes the
 * captured text back.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

public class RemoveFragmentOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.removeFragment"); //$NON-NLS-1$

    /**
     * The fragment text as it was when the operation was built; undo restores exactly this value.
     */
    private String fragment;

    public RemoveFragmentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem) {
        super(dsqlMapServices, undoContext, LABEL, mapElem);
        setUpdatePolicy(FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE);
        fragment = getDsqlFragment(mapElem);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        setDsqlFragment(null);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Redo delegates to execute, so both paths clear the fragment in the same way.
        return execute(monitor, info);
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // The captured text comes from construction time, not from the moment of execute.
        setDsqlFragment(fragment);
        return Status.OK_STATUS;
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        // We request focus refresh to take in account fragment removal
        return true;
    }
}
