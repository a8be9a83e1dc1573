/*
 * Push-button debug action that asks the view to copy its job script. It is enabled only while the
 * view reports a built job script, so building must come before copying.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.dsql.debug.DebugAction;
import org.talend.transform.flattener.editor.dsql.debug.IREMDebugView;

public class CopyJobScriptAction extends DebugAction {

    private static final String LABEL = "Copy Job Script";

    public CopyJobScriptAction(IREMDebugView view) {
        super(view, "", IAction.AS_PUSH_BUTTON);

        setToolTipText(LABEL);
        // The enabled state at creation uses the same hasBuiltJobScript check that getEnabledState
        // makes later.
        setEnabled(getView().hasBuiltJobScript());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.copy");
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasBuiltJobScript();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        getView().copyJobScript();
    }

}
