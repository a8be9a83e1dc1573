/*
 * Adds a Ctrl+T shortcut to the key bindings set up by the base configurer. When the binding is
 * active, it finds the test run context for the editor's part and opens and executes it. The
 * editor field is read each time the action runs, so one set later through setDsqlMapEditor is
 * used without configuring again.
 */
package org.talend.transform.dsql.map.editor.dnd;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.services.utils.DsqlViewerKeyBindingsConfigurer;
import org.talend.transform.testrun.context.TestRunContext;

/**
 * Handle the key bindings of a DSQL map {@link DocViewer} document viewer, including the shortcut that opens and
 * executes the test run.
 */
public abstract class DsqlMapKeyBindingsConfigurer extends DsqlViewerKeyBindingsConfigurer {

	/**
	 * The SWT control modifier is combined with the character code of 'T'.
	 */
	public static final int KEY_OPEN_TESTRUN = SWT.CTRL | 'T';

	protected DsqlMapEditorApi editor;

	public DsqlMapKeyBindingsConfigurer(DocViewer viewer, DsqlMapEditorApi editor) {
		super(viewer);
		this.editor = editor;
	}

	@Override
	public void configure() {
		// The base bindings are set up first, and this shortcut is added to them.
		super.configure();

		setKeyBinding(KEY_OPEN_TESTRUN, new Action() {
			@Override
			public void run() {
				if (isKeyBindingActive(KEY_OPEN_TESTRUN)) {
					TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(editor.getEditorPart());
					// If the editor part has no test run context, the shortcut does nothing.
					if (testRunContext != null) {
						testRunContext.openAndExecute();
					}
				}
			}
		});
	}

	public void setDsqlMapEditor(DsqlMapEditorApi editor) {
		this.editor = editor;
	}
}
