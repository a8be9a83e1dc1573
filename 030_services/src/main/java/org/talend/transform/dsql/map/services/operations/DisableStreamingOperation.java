/*
 * Turns off streaming on the whole map by clearing its streaming config, and undoes that by
 * putting a copy of the old config back. execute takes the copy before clearing, redo only clears,
 * and undo restores what execute saved, so execute must run before undo. A refresh of the
 * operation's own element is requested for every event type.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLStreamingConfig;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

/**
 * Operation for disabling {@link DSQLMap} streaming.
 * 
 */
public class DisableStreamingOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.disableStreaming");

    /**
     * Filled only by execute and left alone by redo, so repeated undo and redo cycles restore the
     * same snapshot.
     */
    private DSQLStreamingConfig oldStreamingConfig;

    /**
     * Create a DisableStreamingOperation.
     * 
     * @param dsqlMapServices
     * @param undoContext
     * @param mapElem
     */
    public DisableStreamingOperation(final DsqlMapServices dsqlMapServices, final IUndoContext undoContext,
            final DSQLMapElem mapElem) {
        super(dsqlMapServices, undoContext, LABEL, mapElem);
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        // Expects streaming to be enabled, because the current config is dereferenced and copied
        // before it is set to null.
        oldStreamingConfig = dsqlMap.getStreamingConfig().copy();
        dsqlMap.setStreamingConfig(null);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        dsqlMap.setStreamingConfig(null);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        dsqlMap.setStreamingConfig(oldStreamingConfig);

        return Status.OK_STATUS;
    }

    @Override
    public boolean needRefresh(final OperationEventType eventType) {
        return true;
    }

    @Override
    public DSQLMapElem getRefreshElement(final OperationEventType eventType) {
        return getInternalMapElem();
    }

}
