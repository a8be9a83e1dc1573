/*
 * Check-box debug action that toggles the view's tooltip debug flag. The view owns the flag, and
 * the action only mirrors it, re-reading it for the check mark after run and after update. The
 * tooltip names the opposite operation: Disable while the flag is on, Enable while it is off.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class TooltipDebugEnableAction extends DebugAction {

    private static final String LABEL_ENABLE = "Enable Tooltip Debug";

    private static final String LABEL_DISABLE = "Disable Tooltip Debug";

    public TooltipDebugEnableAction(IREMDebugView view) {
        super(view, "", IAction.AS_CHECK_BOX);

        // The initial tooltip is the Enable text whatever the flag holds; getToolTipLabel supplies
        // the flag-dependent text.
        setToolTipText(LABEL_ENABLE);
        setEnabled(true);
        setChecked(getView2().isTooltipDebugEnabled());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.test.monitor");
    }

    @Override
    protected boolean getCheckedState() {
        return getView2().isTooltipDebugEnabled();
    }

    @Override
    protected boolean getEnabledState() {
        return true;
    }

    @Override
    protected String getToolTipLabel() {
        return getView2().isTooltipDebugEnabled() ? LABEL_DISABLE : LABEL_ENABLE;
    }

    @Override
    public void run() {
        // Flips the flag in the view, then reads it back rather than assuming the new value, so
        // the check mark matches what the view stored.
        getView2().setTooltipDebugEnabled(!getView2().isTooltipDebugEnabled());
        setChecked(getCheckedState());
    }

    @Override
    public void update() {
        super.update();
        setChecked(getCheckedState());
    }

    private IREMDebugView getView2() {
        return getView();
    }

}
