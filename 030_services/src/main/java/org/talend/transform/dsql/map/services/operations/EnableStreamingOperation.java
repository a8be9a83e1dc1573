/*
 * Makes the map element given at construction the holder of the map's streaming configuration,
 * creating that configuration when the map has none, as an undoable operation. execute keeps a
 * copy of any existing configuration in oldStreamingConfig. undo uses that copy to put back the
 * previous holder id, or removes the configuration when there was none to copy. redo repeats the
 * change without taking a new copy, so it depends on execute having run first.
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

public class EnableStreamingOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.enableStreaming");

    /**
     * Copy of the configuration that execute takes before the holder changes. It stays null when
     * the map had no configuration, and that null tells undo to remove the configuration instead
     * of restoring a holder.
     */
    private DSQLStreamingConfig oldStreamingConfig;

    public EnableStreamingOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem) {
        super(dsqlMapServices, undoContext, LABEL, mapElem);
    }

    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        DSQLStreamingConfig streamingConfig = dsqlMap.getStreamingConfig();
        if (streamingConfig != null) {
            // The copy is taken before setHolderId below, so the previous holder id survives in
            // the copy after the live object is changed.
            oldStreamingConfig = streamingConfig.copy();
        } else {
            streamingConfig = new DSQLStreamingConfig();
            dsqlMap.setStreamingConfig(streamingConfig);
        }
        DSQLMapElem holder = getInternalMapElem();
        streamingConfig.setHolderId(holder.getId());
        return Status.OK_STATUS;
    }

    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        DSQLStreamingConfig streamingConfig = dsqlMap.getStreamingConfig();
        if (streamingConfig == null) {
            streamingConfig = new DSQLStreamingConfig();
            dsqlMap.setStreamingConfig(streamingConfig);
        }
        DSQLMapElem holder = getInternalMapElem();
        streamingConfig.setHolderId(holder.getId());
        return Status.OK_STATUS;
    }

    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMap dsqlMap = getDsqlMap();
        if (oldStreamingConfig != null) {
            // Only the holder id is restored, and it is written onto the configuration object now
            // in the map, not onto the copy.
            dsqlMap.getStreamingConfig().setHolderId(oldStreamingConfig.getHolderId());
        } else {
            dsqlMap.setStreamingConfig(null);
        }
        return Status.OK_STATUS;
    }

    public boolean needRefresh(OperationEventType eventType) {
        return true;
    }

    /**
     * The output element is refreshed for every event type, because needRefresh always answers
     * true.
     */
    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
        return getDsqlMap().getOutputMapElem();
    }
}
