/*
 * Creates a split or unrolled element from an array and keeps that change undoable. execute
 * resolves the base array, asks the subclass's splitOrUnroll to build the new element, and stores
 * it. undo removes that stored element from the base array's unrolled/split list. redo puts the
 * same element back at position 0 of that list without building it again. Both therefore need
 * execute to have run first. The stored element is also what listeners get as the impacted
 * element, while refreshes start from the base array's parent.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * AbstractSplitUnrollOperation : abstract class for split and unroll operations
 * 
 */
public abstract class AbstractSplitUnrollOperation extends AbstractDsqlOperation {
	/** The new generated element (split or unrolled) */
	private DSQLMapElem newMapElem;

	/**
	 * Constructor AbstractSplitUnrollOperation.
	 * 
	 * @param dsqlMapApi
	 *            DsqlMapApi
	 * @param undoContext
	 *            IUndoContext
	 * @param label
	 *            String
	 * @param arrayElem
	 *            DSQLMapArray
	 */
	protected AbstractSplitUnrollOperation(DsqlMapApi dsqlMapApi,
	        IUndoContext undoContext, String label, DSQLMapArray arrayElem) {
		super(dsqlMapApi, undoContext, label, arrayElem);
		// Marks this operation as one that creates a map element; subclasses inherit this update
		// policy.
		setUpdatePolicy(MAP_ELEM_CREATED);
	}

	/**
	 * splitOrUnroll.
	 * 
	 * @param mapArray
	 *            DSQLMapArray
	 * @return DSQLMapElem
	 */
	protected abstract DSQLMapElem splitOrUnroll(DSQLMapArray mapArray);

	/**
	 * getBase.
	 * 
	 * @return DSQLMapArray
	 */
	protected DSQLMapArray getBase() {
		DSQLMapArray array = (DSQLMapArray) getInternalMapElem();
		// An array that is itself a split resolves to the array it was split from, so new elements
		// are attached to that source's list; any other array is its own base.
		return array.isSplit() ? array.getSplitFromElem() : array;
	}

	/**
	 * @see org.eclipse.core.commands.operations.IUndoableOperation#execute
	 *      (IProgressMonitor, IAdaptable)
	 */
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
	        throws ExecutionException {
		DSQLMapArray base = getBase();
		// Stored so that undo, redo and getDSQLMapElem all refer to this single element.
		newMapElem = splitOrUnroll(base);
		return Status.OK_STATUS;
	}

	/**
	 * @see org.eclipse.core.commands.operations.IUndoableOperation#redo
	 *      (IProgressMonitor, IAdaptable)
	 */
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
	        throws ExecutionException {
		DSQLMapArray base = getBase();
		// Reinserts the element built by execute at the head of the base's list; splitOrUnroll is
		// not called again.
		base.addUnrolledSplitElem(0, newMapElem);
		return Status.OK_STATUS;
	}

	/**
	 * @see org.eclipse.core.commands.operations.IUndoableOperation#undo
	 *      (IProgressMonitor, IAdaptable)
	 */
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
	        throws ExecutionException {
		DSQLMapArray base = getBase();
		// Removes the element stored by execute from the base array's unrolled/split list.
		base.removeUnrolledSplitElem(newMapElem);
		return Status.OK_STATUS;
	}

	/**
	 * @see org.talend.transform.dsql.map.editor.operations.DsqlOperation
	 *      #getDSQLMapElem(OperationEventType)
	 */
	public DSQLMapElem getDSQLMapElem(OperationEventType eventType) {
		return newMapElem;
	}

	/**
	 * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
	 *      #needRefresh(OperationEventType)
	 */
	@Override
	public boolean needRefresh(OperationEventType eventType) {
		// Always Refresh
		return true;
	}

	/**
	 * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
	 *      #getRefreshElement(OperationEventType)
	 */
	@Override
	public DSQLMapElem getRefreshElement(OperationEventType eventType) {
		// Refresh is derived from the base array's parent rather than the new element, so after
		// undo, when the new element is detached, the target is still in the tree.
		return DsqlMapEditorUtils.getRefreshElement(DSQLMapModelUtils
		        .getParent(getBase()));
	}

	/**
	 * @see org.talend.transform.dsql.map.editor.operations.DsqlOperation
	 *      #needFocus(OperationEventType)
	 */
	public boolean needFocus(OperationEventType eventType) {
		// Focus is requested only on redo, not on execute or undo.
		return eventType.isRedone();
	}
}
