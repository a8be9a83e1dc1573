/*
 * Ties the test-run framework to the DSQL map editor through the editor id. Each editor instance
 * gets one DsqlTestRunContext, created on first request and stored on the editor, so repeated
 * requests return the same context with its cached samples and last result.
 */
package org.talend.transform.dsql.map.editor.testrun;

import org.eclipse.ui.IEditorPart;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.testrun.extension.TestRunExtension;

public class DsqlTestRunExtension implements TestRunExtension {

	@Override
	public String getEditorId() {
		return "org.talend.transform.dsql.map.editor.DsqlMapEditor";
	}

	@Override
	public TestRunContext getTestRunContext(IEditorPart editor) {
		DsqlMapEditorPart dsqlMapEditor = checkEditorPart(editor);

		// Reuses the context already stored on the editor and creates one only when none exists.
		if (!dsqlMapEditor.hasTestRunContext()) {
			DsqlTestRunContext testRunContext = new DsqlTestRunContext(dsqlMapEditor);
			dsqlMapEditor.setTestRunContext(testRunContext);
		}

		return dsqlMapEditor.getTestRunContext();
	}

	protected DsqlMapEditorPart checkEditorPart(IEditorPart editor) {
		// Any other editor type throws an exception whose message includes the editor's site id.
		if (editor instanceof DsqlMapEditorPart) {
			return (DsqlMapEditorPart) editor;
		} else {
			throw new DsqlMapEditorException(Messages.getMessage("DsqlTestRunExtension.invalidEditor",
					editor.getSite().getId()));
		}
	}

}
