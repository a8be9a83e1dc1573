/*
 * Lets the user jump from a map element to its output result in the test run context. run resolves
 * the element's path on the OUTPUT side of the map and asks the editor part's test run context to
 * show the result for that path.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.testrun.context.TestRunContext;

public class ShowOutputResultAction extends DsqlMapEditorAction {

	public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.testRunResult");

	private DsqlMapEditorPart editorPart;

	private DSQLMapElem mapElem;

	public ShowOutputResultAction(DsqlMapEditorPart editorPart, DSQLMapElem mapElem) {
		super(LABEL, AS_PUSH_BUTTON, editorPart.getEditorApi());
		this.editorPart = editorPart;
		this.mapElem = mapElem;
		setToolTipText(LABEL);
	}

	@Override
	public void run() {
		String outputElemPath = DsqlMapEditorUtils.getStructElemPath(getEditor().getDsqlMap(), mapElem, DSQLMap.Side.OUTPUT);
		// Nothing happens when the element has no output-side path or when no test run context is
		// available.
		if (outputElemPath != null) {
			TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(editorPart);
			if (testRunContext != null) {
				testRunContext.showOutputResult(outputElemPath);
			}
		}
	}

}
