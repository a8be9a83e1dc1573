/*
 * Check-box toolbar action that toggles the test view's virtual-fragment-checking flag. The view
 * keeps the flag and hands it to its listener through setCheckVirtualFrags, and the check mark
 * always mirrors the view's value.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class SetCheckVirtualFragmentsAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Check virtual fragments";

    public SetCheckVirtualFragmentsAction(DsqlMapTestView view) {
        super(view, LABEL, AS_CHECK_BOX);
        setToolTipText(LABEL);
        // Initial check mark reflects the view's stored flag, so an action created after earlier
        // toggles starts in the right state.
        setChecked(getCheckedState());
    }

    @Override
    public ImageDescriptor getImageDescriptor () {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.debug.test.check.virtual.fragments");
    }

    @Override
    protected boolean getCheckedState() {
        return getView().isCheckVirtualFragments();
    }

    @Override
    public void run() {
        // Flips the view's flag, which is forwarded to any listener, then re-reads it so the check
        // mark matches the view.
        getView().setCheckVirtualFragments(!getView().isCheckVirtualFragments());
        setChecked(getCheckedState());
    }
}
