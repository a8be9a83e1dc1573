/*
 * Works like the output-result action but for the input side. run resolves the element's path on
 * the INPUT side of the map and asks the editor part's test run context to show the sample file
 * for that path.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.testrun.context.TestRunContext;

public class ShowSampleFileAction extends DsqlMapEditorAction {

	public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.sampleFile");

	private DsqlMapEditorPart editorPart;

	private DSQLMapElem mapElem;

	public ShowSampleFileAction(DsqlMapEditorPart editorPart, DSQLMapElem mapElem) {
		super(LABEL, AS_PUSH_BUTTON, editorPart.getEditorApi());
		this.editorPart = editorPart;
		this.mapElem = mapElem;
		setToolTipText(LABEL);
	}

	@Override
	public void run() {
		String inputElemPath = DsqlMapEditorUtils.getStructElemPath(getEditor().getDsqlMap(), mapElem, DSQLMap.Side.INPUT);
		// A missing input path or a missing test run context makes the action do nothing.
		if (inputElemPath != null) {
			TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(editorPart);
			if (testRunContext != null) {
				testRunContext.showSampleFile(inputElemPath);
			}
		}
	}
}
