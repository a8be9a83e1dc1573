/*
 * A debug-view toolbar button that asks the view to compute the total number of generated columns.
 * Unlike the build buttons, it depends on hasModel rather than on hasFlattenedModel.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class ComputeColumnsAction extends DebugAction {

    private static final String LABEL = "Compute total number of generated columns";


    /**
     * Creates a new instance of {@link ComputeColumnsAction}.
     *
     * @param view related view
     */
    public ComputeColumnsAction(final IREMDebugView view) {
        // The text is empty, so the label appears as the tooltip set below.
        super(view, "", Action.AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        // Sets the initial enabled state; getEnabledState repeats the same check when the action
        // is updated later.
        setEnabled(view.hasModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.computeColumns");
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasModel();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        getView().computeGeneratedColumns();
    }
}
