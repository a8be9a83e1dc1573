/*
 * Undoable command that replaces a range of a map elem's fragment text with new text, or sets the
 * whole fragment when there is none yet. The constructor classifies the edit as a one-character
 * append, a deletion or other, and computes caret offsets. Callers such as the composite operation
 * linked through parentCompoOp read these offsets. Execute saves the replaced substring so that
 * undo can swap the new text back out, and simulateExec computes the same result without storing
 * anything.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class ModifyTextFragmentOperation extends AbstractDsqlOperation {

	public enum Kind {
		APPEND, DELETE, OTHER
	}

	private static final String LABEL = Messages.getMessage("DsqlOperations.modifyFragment");

	private CompoModifyTextFragOperation parentCompoOp;

	private int start;
	private int replaceLength;
	private String replacedText;
	private String newText;

	private Kind kind;

	private int startCaretOffset;
	private int endCaretOffset;

	public ModifyTextFragmentOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem, int start,
			int replaceLength, String newText) {
		super(dsqlMapApi, undoContext, LABEL, mapElem);
		this.start = start;
		this.replaceLength = replaceLength;
		this.newText = newText;
		setupKind(start, replaceLength, newText);
	}

	private void setupKind(int start, int replaceLength, String newText) {
		startCaretOffset = start;

		// A non-empty text, or a replace length of zero or less, counts as an insert or
		// replacement; an empty or null text with a positive length is a deletion.
		if ((newText != null && !newText.isEmpty()) || replaceLength <= 0) {
			// For example, start 10, length 0 and text "a" gives APPEND with the caret ending at
			// 11, while text "abc" gives OTHER ending at 13.
			if (newText.length() == 1 && replaceLength == 0) {
				kind = Kind.APPEND;
				endCaretOffset = startCaretOffset + 1;
			} else {
				kind = Kind.OTHER;
				endCaretOffset = startCaretOffset + newText.length();
			}
		} else {
			kind = Kind.DELETE;
			// The caret of a deletion ends before the start: start 10 and length 3 give 7.
			endCaretOffset = startCaretOffset - replaceLength;
		}
	}

	public CompoModifyTextFragOperation getParentCompoOp() {
		return parentCompoOp;
	}

	public void setParentCompoOp(CompoModifyTextFragOperation parentCompoOp) {
		this.parentCompoOp = parentCompoOp;
	}

	public Kind getKind() {
		return kind;
	}

	public int getStartCaretOffset() {
		return startCaretOffset;
	}

	public int getEndCaretOffset() {
		return endCaretOffset;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		String dsqlFragment = getDsqlFragment();
		if (dsqlFragment == null) {
			dsqlFragment = newText;
		} else {
			replacedText = dsqlFragment.substring(start, start + replaceLength);
			dsqlFragment = DocTextUtils.replace(dsqlFragment, start, replaceLength, newText);
		}
		setDsqlFragment(dsqlFragment);
		return Status.OK_STATUS;
	}

	public String simulateExec() {
		String dsqlFragment = getDsqlFragment();

		if (dsqlFragment == null) {
			dsqlFragment = newText;
		} else {
			dsqlFragment = DocTextUtils.replace(dsqlFragment, start, replaceLength, newText);
		}

		return dsqlFragment;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		String dsqlFragment = getDsqlFragment();
		if (dsqlFragment == null) {
			dsqlFragment = newText;
		} else {
			dsqlFragment = DocTextUtils.replace(dsqlFragment, start, replaceLength, newText);
		}
		setDsqlFragment(dsqlFragment);
		return Status.OK_STATUS;
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		String dsqlFragment = getDsqlFragment();
		// replacedText stays null when execute found no fragment, so undo returns to having no
		// fragment at all.
		if (replacedText == null) {
			dsqlFragment = null;
		} else {
			// Removes newText.length() characters at start and puts back the saved text. For
			// example, if "ab" at 4 was replaced by "xyz", undo replaces 3 characters at 4 with
			// "ab".
			dsqlFragment = DocTextUtils.replace(dsqlFragment, start, newText.length(), replacedText);
		}
		setDsqlFragment(dsqlFragment);
		return Status.OK_STATUS;
	}
}
