/*
 * Check-box toolbar action that toggles the test view's mapping-checking flag. The view stores the
 * flag and forwards it to its current operation listener, while the check mark is always read back
 * from the view.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class SetCheckMappingAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Check mappings";

    public SetCheckMappingAction(DsqlMapTestView view) {
        super(view, LABEL, AS_CHECK_BOX);
        setToolTipText(LABEL);
        // The starting check mark is taken from the view, so rebuilding the toolbar keeps the
        // current setting visible.
        setChecked(getCheckedState());
    }

    @Override
    public ImageDescriptor getImageDescriptor () {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.debug.test.check.mppings");
    }

    @Override
    protected boolean getCheckedState() {
        return getView().isCheckMappings();
    }

    @Override
    public void run() {
        // Flips the view's flag, which also updates any listener, then sets the check mark from
        // the view's new value.
        getView().setCheckMappings(!getView().isCheckMappings());
        setChecked(getCheckedState());
    }
}
