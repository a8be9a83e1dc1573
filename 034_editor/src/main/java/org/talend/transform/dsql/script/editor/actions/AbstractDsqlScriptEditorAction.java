/*
 * Base for actions that work on a DSQL script editor. On each update it enables the action only
 * when the editor is writable and has an element being edited.
 */
package org.talend.transform.dsql.script.editor.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.script.editor.DsqlScriptEditor;

public abstract class AbstractDsqlScriptEditorAction extends UpdatableAction {
	
	protected DsqlScriptEditor editor;

	protected AbstractDsqlScriptEditorAction(String text, int style, DsqlScriptEditor editor) {
		super(text, style);
		this.editor = editor;
	}
	
	protected DsqlScriptEditor getEditor() {
		return editor;
	}

	@Override
	protected boolean getEnabledState() {
		// A read-only editor disables the action, and so does an editor with no edited element.
		// Subclasses may override this check.
		if (getEditor().isReadOnly())
			return false;
		else if (getEditor().getEditedMapElem() == null) {
			return false;
		}
		return true;
	}

	@Override
	public void update() {
		super.update();
		setEnabled(getEnabledState());
	}
}
