/*
 * A debug-view toolbar button that asks the view to build the flattened output structure. It is
 * enabled only while the view holds a flattened model.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class BuildStructureAction extends DebugAction {

    private static final String LABEL = "Build Flattened Structure";


    /**
     * Creates a new instance of {@link BuildStructureAction}.
     *
     * @param view related view
     */
    public BuildStructureAction(final IREMDebugView view) {
        // The text is empty, so the label appears as the tooltip set below.
        super(view, "", Action.AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        // Sets the initial enabled state; getEnabledState repeats the same check when the action
        // is updated later.
        setEnabled(view.hasFlattenedModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.newFlatStruct");
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasFlattenedModel();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // The click is forwarded to the view, which builds the structure.
        getView().buildStructure();
    }
}
