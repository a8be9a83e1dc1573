/*
 * Undoable command that shifts one unrolled or split elem by one slot among its siblings. The
 * siblings are held in the unrolled/split list of the array elem they come from. The base elem and
 * the position are resolved once in the constructor, so execute, redo and undo all act on the same
 * fixed index instead of recomputing it.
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
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class MoveOperation extends AbstractDsqlOperation {

	public static final String MOVE_UP = Messages.getMessage("DsqlOperations.moveUp");
	public static final String MOVE_DOWN = Messages.getMessage("DsqlOperations.moveDown");

	public static final int UP = -1;
	public static final int DOWN = 1;

	private DSQLMapArray baseElem;
	private int index;
	private int delta;

	/**
	 * To move up: -1 To move down: 1
	 */
	public MoveOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, String label, DSQLMapElem mapElem, int delta) {
		super(dsqlMapApi, undoContext, label, mapElem);
		// An elem that is not unrolled or split is cast to DSQLMapArray, so it must itself be an
		// array elem.
		baseElem = mapElem.isUnrolledOrSplit() ? mapElem.getUnrolledOrSplitFromElem()
				: (DSQLMapArray) mapElem;
		index = baseElem.getUnrolledOrSplitElemIndex(mapElem);
		this.delta = delta;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		DSQLMapElem mapElem = getInternalMapElem();
		baseElem.removeUnrolledSplitElem(index);
		// Removal happens first, so index + delta is a position in the shortened list; for
		// example, index 2 with UP (-1) reinserts at 1.
		baseElem.addUnrolledSplitElem(index + delta, mapElem);
		return Status.OK_STATUS;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		execute(monitor, info);
		return Status.OK_STATUS;
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		DSQLMapElem mapElem = getInternalMapElem();
		// Reverses execute: the elem now sits at index + delta (1 in the example) and goes back to
		// index (2).
		baseElem.removeUnrolledSplitElem(index + delta);
		baseElem.addUnrolledSplitElem(index, mapElem);
		return Status.OK_STATUS;
	}

	public boolean needRefresh(OperationEventType eventType) {
		return true;
	}

	public DSQLMapElem getRefreshElement(OperationEventType eventType) {
		// The refresh starts from the parent of the base array elem, which holds the reordered
		// siblings.
		return DsqlMapEditorUtils.getRefreshElement(DSQLMapModelUtils.getParent(baseElem));
	}

}
