// Stand-in for the host's Eclipse GUI helpers: an action that refreshes its enablement and tool tip from its state (the same API as the copy in 040_editor)
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public abstract class UpdatableAction extends Action {

    /**
     * Updates every UpdatableAction of the manager.
     */
    public static void updateActions(IContributionManager manager) {
        for (IContributionItem item : manager.getItems()) {
            if (item instanceof ActionContributionItem
                    && ((ActionContributionItem) item).getAction() instanceof UpdatableAction) {
                ((UpdatableAction) ((ActionContributionItem) item).getAction()).update();
            }
        }
    }

    protected UpdatableAction(String text, int style) {
        super(text, style);
    }

    protected boolean getEnabledState() {
        return true;
    }

    /**
     * The tool tip after an update; by default the one the action has.
     */
    protected String getToolTipLabel() {
        return getToolTipText();
    }

    /**
     * The checked state of a check-box action, from what it shows.
     */
    protected boolean getCheckedState() {
        return isChecked();
    }

    protected void displayErrorDialog(String title, String errorMsg) {
        MessageDialog.openError(Display.getDefault().getActiveShell(), title, errorMsg);
    }

    public void update() {
        setEnabled(getEnabledState());
        setToolTipText(getToolTipLabel());
        if (getStyle() == AS_CHECK_BOX) {
            setChecked(getCheckedState());
        }
    }
}
