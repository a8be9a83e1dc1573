/*
 * Replaces the DSQL fragment text of one map element as an undoable operation, keeping the
 * previous fragment so undo can put it back. Execute and redo both apply the new fragment and undo
 * applies the old one, each through the inherited setDsqlFragment. Optional caret offsets for
 * before and after the change travel with the operation, with -1 meaning none was given, and
 * callers read them through the has and get pairs.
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

public class SetFragmentOperation extends AbstractDsqlOperation {

	private static final String LABEL = Messages.getMessage("DsqlOperations.setFragment");

	private String oldFragment;

	private String newFragment;

	private int oldCaretOffset;

	private int newCaretOffset;

	/**
	 * Takes the element's current fragment as the old one and records no caret offsets, by going
	 * through the constructor below.
	 */
	public SetFragmentOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem, String newFragment) {
		this(dsqlMapApi, undoContext, mapElem, newFragment, -1, -1);
	}

	public SetFragmentOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem, String oldFragment,
            String newFragment) {
    	this(dsqlMapApi, undoContext, mapElem, oldFragment, newFragment, -1, -1);
    }

	public SetFragmentOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem, String newFragment,
	        int oldCaretOffset,
	        int newCaretOffset) {
		// The old fragment is read from the element here, at construction time, so the operation
		// must be built before the element is changed, or undo would restore the already-changed
		// text.
		this(dsqlMapApi, undoContext, mapElem, mapElem.getDsqlFragment(), newFragment, oldCaretOffset, newCaretOffset);
	}

	public SetFragmentOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem, String oldFragment,
	        String newFragment, int oldCaretOffset,
	        int newCaretOffset) {
		super(dsqlMapApi, undoContext, LABEL, mapElem);
		// The update policy is set once for the whole operation, so execute, undo and redo all run
		// under it.
		setUpdatePolicy(UPDATE_ELEM_NO_DELAY_ON_DONE);
		this.newFragment = newFragment;
		this.oldFragment = oldFragment;
		this.oldCaretOffset = oldCaretOffset;
		this.newCaretOffset = newCaretOffset;
	}

	/**
	 * An offset counts as present when it is zero or more, so 0 is a valid position while the -1
	 * set by the shorter constructors reports false.
	 */
	public boolean hasOldCaretOffset() {
		if (this.oldCaretOffset >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getOldCaretOffset() {
		return this.oldCaretOffset;
	}

	/**
	 * Same rule as hasOldCaretOffset: -1 from the shorter constructors means no new offset was
	 * given.
	 */
	public boolean hasNewCaretOffset() {
		if (this.newCaretOffset >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getNewCaretOffset() {
		return this.newCaretOffset;
	}

	public String getNewFragment() {
		return this.newFragment;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		setDsqlFragment(newFragment);
        return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		setDsqlFragment(newFragment);
        return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		setDsqlFragment(oldFragment);
        return Status.OK_STATUS;
	}

}
