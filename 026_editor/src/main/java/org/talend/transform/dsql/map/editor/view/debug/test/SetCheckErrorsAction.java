/*
 * Check-box toolbar action that toggles the test view's error-checking flag. The view stores the
 * flag and forwards it to its current operation listener, and the check mark is always read back
 * from the view.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class SetCheckErrorsAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Check errors";

    public SetCheckErrorsAction(DsqlMapTestView view) {
        super(view, LABEL, AS_CHECK_BOX);
        setToolTipText(LABEL);
        // The initial check mark mirrors the view's flag, so a rebuilt toolbar shows the current
        // setting.
        setChecked(getCheckedState());
    }

    @Override
    public ImageDescriptor getImageDescriptor () {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.debug.test.check.errors");
    }

    @Override
    protected boolean getCheckedState() {
        return getView().isCheckErrors();
    }

    @Override
    public void run() {
        // Flips the view's flag, which the view forwards to any listener, then re-reads the flag
        // for the check mark instead of trusting the button's own state.
        getView().setCheckErrors(!getView().isCheckErrors());
        setChecked(getCheckedState());
    }
}
