/*
 * Adds key bindings for the parameter-expression content viewer to the common DSQL viewer
 * bindings. Ctrl+T opens and runs the map editor's test run when an expression definition is
 * current and a map editor is attached. Completion, line deletion and line commenting are allowed
 * only when the editor is not read-only, and are carried out by the editor's content-assist and
 * operations objects on the current expression name and script.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.services.utils.DsqlViewerKeyBindingsConfigurer;
import org.talend.transform.testrun.context.TestRunContext;

public class ParamExprViewKeyBindingsConfigurer extends DsqlViewerKeyBindingsConfigurer {

	/**
	 * SWT.CTRL is a modifier bit, so OR-ing it with the character code gives a single int for
	 * Ctrl+T.
	 */
	public static final int KEY_OPEN_TESTRUN = SWT.CTRL | 'T';
	
	private DsqlMapParamExprEditorApi paramExprEditor;

	public ParamExprViewKeyBindingsConfigurer(DsqlMapParamExprEditorApi paramExprEditor, DocViewer dsqlViewer) {
		super(dsqlViewer);
		this.paramExprEditor = paramExprEditor;
	}

	public void configure() {
		super.configure();
		setKeyBinding(KEY_OPEN_TESTRUN, new Action() {
			@Override
			public void run() {
				if(isKeyBindingActive(KEY_OPEN_TESTRUN) && paramExprEditor.hasDsqlMapEditorApi()) {
					TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(paramExprEditor.getDsqlMapEditorApi().getEditorPart());
					// A null context means the key press does nothing.
					if(testRunContext != null) {
						testRunContext.openAndExecute();
					}
				}
			}
		});		
	}

	public boolean isKeyBindingActive(int key) {
		// The key argument is not consulted: every binding counts as active whenever a parameter
		// expression definition is current.
		if(paramExprEditor.getCurrentParamExprDef()!=null) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean canDoAutoCompletion() {
		if(!paramExprEditor.isReadOnly()) {
			if(paramExprEditor.getParamExprContentAssistProposals().canDoContentAssist()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void doAutoCompletion() {
		paramExprEditor.getParamExprContentAssistProposals().doContentAssist();
	}

	@Override
	protected boolean canDoDeleteLines() {
		return !paramExprEditor.isReadOnly();
	}

	@Override
	protected void doDeleteLines(int fromLineIndex, int toLineIndex) {
		paramExprEditor.getDsqlParamExprOperations().deleteParamExprContentLines(
				paramExprEditor.getCurrentParamExprName(), fromLineIndex, toLineIndex, 
				paramExprEditor.getParamExprScript());
	}

	@Override
	protected boolean canDoCommentLines() {
		return !paramExprEditor.isReadOnly();
	}

	@Override
	protected void doCommentLines(int fromLineIndex, int toLineIndex) {
		paramExprEditor.getDsqlParamExprOperations().commentParamExprContentLines(
				paramExprEditor.getCurrentParamExprName(), fromLineIndex, toLineIndex, 
				paramExprEditor.getParamExprScript());
	}
	
}
