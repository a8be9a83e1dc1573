/*
 * Embeds a DsqlEditor in an Eclipse workbench view: the editor is created and initialized when the
 * view builds its controls, takes the view's focus requests, and is disposed before the view.
 */
package org.talend.transform.dsql.editor.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.dsql.editor.DsqlEditor;

public class DsqlEditorView extends ViewPart {

	public static final String ID = "org.talend.transform.dsql.editor.view.DsqlEditorView"; //$NON-NLS-1$

	private DsqlEditor editor;

	public DsqlEditorView() {
	}

	public void createPartControl(Composite parent) {
		editor = new DsqlEditor();
		editor.init();
		editor.createControl(parent);
	}

	public void setFocus() {
		// editor stays null until createPartControl has run.
		editor.setFocus();
	}

	@Override
	public void dispose() {
		editor.dispose();
		super.dispose();
	}
}
