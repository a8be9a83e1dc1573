/*
 * Command handler that switches the active debug view's sash form to the LEFT layout through the
 * inherited execute.
 */
package org.talend.transform.flattener.editor.dsql.debug;

public class SashFormLeftLayoutHandler extends SashFormLayoutHandler {

    public static final String CMD_ID = "org.talend.transform.flattener.editor.dsql.debug2.SashFormLeftLayoutHandler";

    @Override
    protected IREMDebugView.SashFormLayout getLayout() {
        return IREMDebugView.SashFormLayout.LEFT;
    }

}
