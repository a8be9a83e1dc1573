/*
 * Menu action that splits a map array: it is always enabled, and run hands the array element given
 * at construction to the editor's map operations.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapArray;

/**
 * Split using an array
 *
 */
public class SplitArrayAction extends DsqlMapEditorAction {

	/**
	 * Label for action
	 */
	public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.split");

	private DSQLMapArray arrayElem;

	/**
	 * Constructor
	 *
	 * @param editor
	 *            : DSQL map editor
	 * @param arrayElem
	 *            : DSQLMapArray element
	 */
	public SplitArrayAction(DsqlMapEditorApi editor, DSQLMapArray arrayElem) {
		super(LABEL, AS_PUSH_BUTTON, editor);
		this.arrayElem = arrayElem;
		setEnabled(true);
		setToolTipText(LABEL);
	}

	@Override
	public void run() {
		getEditor().getDsqlMapOperations().splitArray(arrayElem);
	}

	@Override
	protected String getToolTipLabel() {
		// The tooltip and the label are the same string, both from setToolTipText in the
		// constructor and from this override.
		return LABEL;
	}
}
