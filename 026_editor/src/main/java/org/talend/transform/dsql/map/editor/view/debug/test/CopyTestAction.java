/*
 * Push-button toolbar action that puts the test view's document text on the system clipboard. The
 * label doubles as tooltip, and the icon is fetched by key from the editor activator.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class CopyTestAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Copy";

    public CopyTestAction(DsqlMapTestView view) {
        super(view, LABEL, AS_PUSH_BUTTON);
        setToolTipText(LABEL);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.copy");
    }

    @Override
    public void run() {
        // The view copies only when the document holds non-blank text, so on an empty view this
        // does nothing.
        getView().copyToClipboard();
    }
}
