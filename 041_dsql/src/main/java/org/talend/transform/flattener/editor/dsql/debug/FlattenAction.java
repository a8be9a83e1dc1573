/*
 * Toolbar push button that recomputes the view's generated-column counts and then flattens its
 * model; it is enabled only while the view reports a model.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class FlattenAction extends DebugAction {

    private static final String LABEL = "Flatten";

    public FlattenAction(IREMDebugView view) {
        // The button text is empty; LABEL is used as the tooltip instead, and the icon comes from
        // getImageDescriptor.
        super(view, "", Action.AS_PUSH_BUTTON);
		setToolTipText(LABEL);
        setEnabled(view.hasModel());
    }

    public ImageDescriptor getImageDescriptor() {
    	return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.flatten");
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
    	// Counts are computed first, then flatten runs on the same view.
    	getView().computeGeneratedColumns();
    	getView().flatten();
    }
}
