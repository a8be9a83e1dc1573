/*
 * Push-button toolbar action that asks the test view to generate the DSQL script and check it. The
 * label serves as tooltip, and the icon comes from the editor activator by key.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class GenAndCheckScriptAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Generate and check DSQL script";

    public GenAndCheckScriptAction(DsqlMapTestView view) {
        super(view, LABEL, AS_PUSH_BUTTON);
        setToolTipText(LABEL);
    }

    @Override
    public ImageDescriptor getImageDescriptor () {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.debug.test.gen.check.script");
    }

    @Override
    public void run() {
        // The view delegates to its operation listener, so with no editor set, pressing this has
        // no effect.
        getView().genAndCheckDsqlScript();
    }
}
