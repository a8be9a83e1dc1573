package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;

/**
 * Action that knows how to 'update' itself. This is useful when the content of the application being
 * represented thru this action is about to change.
 * <p>
 * This class suggests to hold on to any relevant information in a fields so that system menu or toolbar item will
 * reflect the state of the action immediately when it is selected.
 * </p>
 * <p>
 * Subclasses should:
 * <li>override {@link #getEnabledState()} and / or {@link #getToolTipLabel()} accordingly so that it returns their
 * current state.
 * <li>usually calls {@link #update()} prior to perform their work (e.g., in a 'run' method)
 */
public abstract class UpdatableAction extends Action {

    /**
     * Refreshes every UpdatableAction in mgr. Items that are not ActionContributionItem, such as
     * separators or controls, and plain actions are skipped.
     */
    static public void updateActions(IContributionManager mgr) {
        IContributionItem[] items = mgr.getItems();
        for (IContributionItem item : items) {
            if (item instanceof ActionContributionItem) {
                IAction action = ((ActionContributionItem) item).getAction();
                if (action instanceof UpdatableAction) {
                    ((UpdatableAction) action).update();
                }
            }
        }
    }

    /**
     * The style goes straight to the JFace Action, for example IAction.AS_PUSH_BUTTON or
     * IAction.AS_CHECK_BOX.
     */
    protected UpdatableAction(String text, int style) {
        super(text, style);
    }

    /**
     * Returns whether this action should be enabled or not.
     * <p>
     * Subclasses should override this method to provide immediate response.
     * </p>
     * 
     * @return <code>true</code> to enable it, and <code>false</code> to disable it
     * @see #update
     */
    protected boolean getEnabledState() {
        // By default the action is always enabled.
        return true;
    }

    /**
     * Returns the tool tip text that should be displayed or <code>null</code> to avoid displaying any text.
     * <p>
     * Subclasses should override this method to provide the tool tip label that reflects the state of the action.
     * </p>
     * 
     * @return the tool tip text
     */
    protected String getToolTipLabel() {
        // By default there is no tool tip, so update() clears any earlier text.
        return null;
    }

    /**
     * Updates this action.
     * <p>
     * Subclasses must invoke this method prior to performing their work if this action is sensitive to changes that
     * may have recently occurred.
     * </p>
     * <p>
     * Initiate action specific validation procedure based on the current state of this action's associated element.
     * </p>
     * <p>
     * This method invokes the template method {@link #getEnabledState}.
     * </p>
     * <p>
     * Subclasses ensure that {@link #getEnabledState} provides the side-effects that they desires. In short, to allow
     * them to be instantly responsive.
     * </p>
     * 
     * @see #getEnabledState
     */
    public void update() {
        // Enabled state is set before the tool tip. A null label from getToolTipLabel() removes
        // the current tool tip.
        setEnabled(getEnabledState());

        String toolTip = getToolTipLabel();
        setToolTipText(toolTip);
    }
}
