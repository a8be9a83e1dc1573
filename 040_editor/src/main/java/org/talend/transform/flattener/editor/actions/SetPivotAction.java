/*
 * Moves the REM pivot to the node the controller reports as the single selected REM node. The
 * action is enabled only when such a node exists and it is not already the REM's pivot.
 */
package org.talend.transform.flattener.editor.actions;

import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;

public class SetPivotAction extends REMAction
{
    public SetPivotAction(final REMController controller)
    {
        super(controller, Messages.getMessage("editor.rem.action.setPivot"), //$NON-NLS-1$
                AS_PUSH_BUTTON);
        setEnabled(getEnabledState(controller));
    }

    @Override
    protected boolean getEnabledState()
    {
        return getEnabledState(getController());
    }

    private boolean getEnabledState(final REMController controller)
    {
        // Null means there is no single selected REM node. The reference comparison disables the
        // action when the selection already is the pivot.
        if ((controller.getSingleSelectedREMNode() != null)
                && (controller.getSingleSelectedREMNode() != controller.getREM()
                        .getPivot()))
        {
            return true;
        }

        return false;
    }

    @Override
    public void run()
    {
        // Reads the selection again at run time instead of keeping the node from the enable check.
        getController().setInPivot(getController().getSingleSelectedREMNode());
    }
}
