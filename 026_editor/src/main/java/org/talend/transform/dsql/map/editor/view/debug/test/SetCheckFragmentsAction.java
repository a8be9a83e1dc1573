/*
 * Check-box toolbar action that toggles the test view's fragment-checking flag. The view keeps the
 * flag and passes it on to its current operation listener; the action's check mark always mirrors
 * what the view reports.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class SetCheckFragmentsAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Check fragments";

    public SetCheckFragmentsAction(DsqlMapTestView view) {
        super(view, LABEL, AS_CHECK_BOX);
        setToolTipText(LABEL);
        // The starting check mark comes from the view, so an action built after a toggle shows the
        // current value.
        setChecked(getCheckedState());
    }

    @Override
    public ImageDescriptor getImageDescriptor () {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.debug.test.check.fragments");
    }

    @Override
    protected boolean getCheckedState() {
        return getView().isCheckFragments();
    }

    @Override
    public void run() {
        // Flips the flag through the view, which forwards it to any listener, then syncs the check
        // mark from the view.
        getView().setCheckFragments(!getView().isCheckFragments());
        setChecked(getCheckedState());
    }
}
