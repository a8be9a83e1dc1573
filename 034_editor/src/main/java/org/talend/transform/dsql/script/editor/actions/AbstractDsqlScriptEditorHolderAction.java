/*
 * Base for actions bound to an editor holder rather than to one editor. Each update recomputes
 * enablement from getEnabledState, which subclasses such as TestRunAction override with their own
 * condition.
 */
package org.talend.transform.dsql.script.editor.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.script.editor.DsqlScriptEditorHolder;

public abstract class AbstractDsqlScriptEditorHolderAction extends UpdatableAction {
	
	private DsqlScriptEditorHolder holder;

	protected AbstractDsqlScriptEditorHolderAction(String text, int style, DsqlScriptEditorHolder holder) {
		super(text, style);
		this.holder = holder;
	}

	protected DsqlScriptEditorHolder getHolder() {
		return holder;
	}
	
	@Override
	public void update() {
		super.update();
		setEnabled(getEnabledState());
	}
}
