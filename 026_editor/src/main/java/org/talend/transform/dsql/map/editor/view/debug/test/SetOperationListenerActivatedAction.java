/*
 * Check-box toolbar action that turns the test view's operation listener on or off. The flag lives
 * in the view, which passes it to the listener now and to every listener created later for a new
 * editor.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class SetOperationListenerActivatedAction extends AbstractDsqlMapTestViewAction {
    private static final String LABEL = "Activate/Deactivate";

    public SetOperationListenerActivatedAction(DsqlMapTestView view) {
        super(view, LABEL, AS_CHECK_BOX);
        setToolTipText(LABEL);
        // The check mark starts from the view's stored flag, which is false until first toggled.
        setChecked(getCheckedState());
    }

    @Override
    public ImageDescriptor getImageDescriptor () {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.debug.test.record");
    }

    @Override
    protected boolean getCheckedState() {
        return getView().isListenerActivated();
    }

    @Override
    public void run() {
        // Flips the view's flag, which updates the current listener if there is one, then syncs
        // the check mark from the view.
        getView().setListenerActivated(!getView().isListenerActivated());
        setChecked(getCheckedState());
    }
}
