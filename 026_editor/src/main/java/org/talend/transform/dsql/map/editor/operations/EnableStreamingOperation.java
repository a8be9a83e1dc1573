/*
 * Undoable command that makes the given map elem the streaming holder of the whole map, creating a
 * streaming configuration when the map has none. Execute keeps a copy of any existing
 * configuration so that undo can tell the two cases apart. With a copy, undo restores the previous
 * holder id; without one, it drops the configuration that execute created. Every event asks for a
 * refresh of the output root elem.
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

public class EnableStreamingOperation extends AbstractDsqlOperation {

	private static final String LABEL = Messages.getMessage("DsqlOperations.enableStreaming");

	private DSQLStreamingConfig oldStreamingConfig;

	/**
	 * @param mapElem
	 *            the selected element holding the streaming action.
	 */
	public EnableStreamingOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem) {
		super(dsqlMapApi, undoContext, LABEL, mapElem);
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		DSQLMap dsqlMap = getDsqlMap();
		DSQLStreamingConfig streamingConfig = dsqlMap.getStreamingConfig();
		if (streamingConfig != null) {
			// The copy is taken before the holder id is overwritten below; its presence later
			// tells undo that the configuration already existed.
			oldStreamingConfig = streamingConfig.copy();
		} else {
			streamingConfig = new DSQLStreamingConfig();
			dsqlMap.setStreamingConfig(streamingConfig);
		}
		DSQLMapElem holder = getInternalMapElem();
		streamingConfig.setHolderId(holder.getId());
		return Status.OK_STATUS;
	}

	/**
	 * Redo leaves oldStreamingConfig untouched, so an undo after redo reverts to the state
	 * recorded by the first execute.
	 */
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
			// Only the holder id is restored on the live configuration object; the copy itself is
			// never installed.
			dsqlMap.getStreamingConfig().setHolderId(oldStreamingConfig.getHolderId());
		} else {
			dsqlMap.setStreamingConfig(null);
		}
		return Status.OK_STATUS;
	}

	public boolean needRefresh(OperationEventType eventType) {
		return true;
	}

	public DSQLMapElem getRefreshElement(OperationEventType eventType) {
		return getDsqlMap().getOutputMapElem();
	}
}
