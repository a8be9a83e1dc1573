/*
 * Push-button action that calls the view's redo and is enabled only while the view's canRedo
 * returns true. The constructor sets that state once, and each update call reads it again through
 * getEnabledState.
 */
package org.talend.transform.dsql.mapper.view.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.view.DsqlMapperDebugView;
import org.talend.transform.dsql.mapper.view.DsqlMapperViewActivator;

public class RedoAction extends DsqlMapperViewAction
{
    public static final String LABEL = "Redo";
    
    public RedoAction(DsqlMapperDebugView view)
    {
        super(LABEL, AS_PUSH_BUTTON, view);
        // This sets the enabled state at construction, so the button is right before the first
        // update call.
        setEnabled(getView().canRedo());
        setToolTipText(LABEL);
    }

    public ImageDescriptor getImageDescriptor()
    {
        return DsqlMapperViewActivator.getImageDescriptor("org.talend.transform.dsql.mapper.view.images.redo");
    }

    /**
     * JFace uses this icon while the action is disabled, that is, while canRedo is false.
     */
    public ImageDescriptor getDisabledImageDescriptor()
    {
        return DsqlMapperViewActivator.getImageDescriptor("org.talend.transform.dsql.mapper.view.images.redo.disabled");
    }

    public void run()
    {
        getView().redo();
    }
    
    protected boolean getEnabledState()
    {
        return getView().canRedo();
    }

    protected String getToolTipLabel()
    {
        return LABEL;
    }
}
