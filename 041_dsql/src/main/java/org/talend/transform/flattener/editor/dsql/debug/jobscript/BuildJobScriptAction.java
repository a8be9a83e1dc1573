/*
 * Push-button debug action, image only with a fixed tooltip, that asks the view to build a job
 * script. It is enabled only while the view reports a built map, checked at construction and again
 * through getEnabledState.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.dsql.debug.DebugAction;
import org.talend.transform.flattener.editor.dsql.debug.IREMDebugView;

public class BuildJobScriptAction extends DebugAction {

    private static final String LABEL = "Build Job Script";

    public BuildJobScriptAction(IREMDebugView view) {
        // The label is empty so only the image shows, and the text serves as the tooltip.
        super(view, "", IAction.AS_PUSH_BUTTON);

        setToolTipText(LABEL);
        setEnabled(view.hasBuiltMap());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.newJobScript");
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasBuiltMap();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        getView().buildJobScript();
    }

}
