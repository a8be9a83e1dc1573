package org.talend.transform.dsql.script.editor.view.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.script.editor.view.DsqlScriptEditorDebugView;

/**
 * This is a base class for actions used in this view
 */
public abstract class AbstractDsqlScriptEditorViewAction extends UpdatableAction {

    protected DsqlScriptEditorDebugView view;

    protected AbstractDsqlScriptEditorViewAction(String text, int style, DsqlScriptEditorDebugView view) {
        super(text, style);

        this.view = view;
    }

    /**
     * @return The DSQL script editor debug view
     */
    protected DsqlScriptEditorDebugView getView() {
        return view;
    }

    /**
     * Refreshes the enabled state after the standard update.
     */
    @Override
    public void update() {
        super.update();

        // Runs after the standard update so the subclass's getEnabledState has the final say on
        // the enabled flag, overriding whatever the superclass left.
        setEnabled(getEnabledState());
    }
}
