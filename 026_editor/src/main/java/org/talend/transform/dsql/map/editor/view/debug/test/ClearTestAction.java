/*
 * Push-button toolbar action that empties the test view's document. Its label doubles as tooltip,
 * and the icon is looked up by key from the editor activator each time it is requested.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class ClearTestAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Clear";

    public ClearTestAction(DsqlMapTestView view) {
        super(view, LABEL, AS_PUSH_BUTTON);
        setToolTipText(LABEL);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.clear");
    }

    @Override
    public void run() {
        // Only the text is erased; the view's check flags and listener registration stay
        // unchanged.
        getView().clear();
    }
}
