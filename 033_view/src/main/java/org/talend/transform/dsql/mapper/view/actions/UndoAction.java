/*
 * Push-button action that calls the view's undo and is enabled only while the view's canUndo
 * returns true. The constructor sets that state once, and each update call reads it again through
 * getEnabledState.
 */
package org.talend.transform.dsql.mapper.view.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.view.DsqlMapperDebugView;
import org.talend.transform.dsql.mapper.view.DsqlMapperViewActivator;

public class UndoAction extends DsqlMapperViewAction
{
    public static final String LABEL = "Undo";
    
    public UndoAction(DsqlMapperDebugView view)
    {
        super(LABEL, AS_PUSH_BUTTON, view);
        // This sets the enabled state at construction, so the button is right before the first
        // update call.
        setEnabled(getView().canUndo());
        setToolTipText(LABEL);
    }
    
    public ImageDescriptor getImageDescriptor()
    {
        return DsqlMapperViewActivator.getImageDescriptor("org.talend.transform.dsql.mapper.view.images.undo");
    }

    /**
     * JFace uses this icon while the action is disabled, that is, while canUndo is false.
     */
    public ImageDescriptor getDisabledImageDescriptor()
    {
        return DsqlMapperViewActivator.getImageDescriptor("org.talend.transform.dsql.mapper.view.images.undo.disabled");
    }
    
    public void run()
    {
        getView().undo();
    }
    
    protected boolean getEnabledState()
    {
        return getView().canUndo();
    }

    protected String getToolTipLabel()
    {
        return LABEL;
    }
}
