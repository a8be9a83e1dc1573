/*
 * Turns streaming off by clearing the map's streaming configuration, keeping a copy so undo can
 * put it back. execute copies the current configuration, then sets it to null. redo only clears it
 * again and keeps the copy from the first execute. undo installs that copy. A refresh on the
 * operation's element is requested for every event.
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
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLStreamingConfig;

/**
 * DisableStreamingOperation : deactivates streaming
 *
 */
public class DisableStreamingOperation extends AbstractDsqlOperation {

    /** Label of DisableStreamingOperation operation */
    private static final String LABEL = Messages.getMessage("DsqlOperations.disableStreaming");
    /**
     * Copy taken by execute; it is null until execute has run.
     */
    private DSQLStreamingConfig oldStreamingConfig;

    /**
     * Constructor DisableStreamingOperation.
     * @param dsqlMapApi DsqlMapApi
     * @param undoContext IUndoContext
     * @param mapElem DSQLMapElem
     */
    public DisableStreamingOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem) {
        super(dsqlMapApi, undoContext, LABEL, mapElem);
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #execute(IProgressMonitor, IAdaptable)
     */
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        // The copy is taken before clearing. execute expects a configuration to be present, since
        // copy is called on it directly.
        oldStreamingConfig = dsqlMap.getStreamingConfig().copy();
        dsqlMap.setStreamingConfig(null);
        return Status.OK_STATUS;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #redo(IProgressMonitor, IAdaptable)
     */
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        // No new copy is taken here, so later undos restore the configuration saved by the first
        // execute.
        dsqlMap.setStreamingConfig(null);
        return Status.OK_STATUS;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #undo(IProgressMonitor, IAdaptable)
     */
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        // Installs the saved copy object itself as the map's configuration.
        dsqlMap.setStreamingConfig(oldStreamingConfig);
        return Status.OK_STATUS;
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #needRefresh(OperationEventType)
     */
    @Override
    public boolean needRefresh(OperationEventType eventType) {
        return true;
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #getRefreshElement(OperationEventType)
     */
    @Override
    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
        // Refresh is always requested, on the element this operation was created with.
        return getInternalMapElem();
    }
}
