/*
 * Push-button action that tells the debug view to clear its DSQL map when run. It does not
 * override getEnabledState, so its enabled state comes from the inherited default.
 */
package org.talend.transform.dsql.mapper.view.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.view.DsqlMapperDebugView;
import org.talend.transform.dsql.mapper.view.DsqlMapperViewActivator;

public class ClearDsqlMapAction extends DsqlMapperViewAction
{
    public static final String LABEL = "Clear DSQL map";
    
    public ClearDsqlMapAction(DsqlMapperDebugView view)
    {
        super(LABEL, AS_PUSH_BUTTON, view);
        setToolTipText(LABEL);
    }
    
    /**
     * The icon is looked up by key in the view plug-in's activator on each call rather than kept
     * in a field.
     */
    public ImageDescriptor getImageDescriptor()
    {
        return DsqlMapperViewActivator.getImageDescriptor("org.talend.transform.dsql.mapper.view.images.clear");
    }

    public void run()
    {
        getView().clearDsqlMap();
    }

    protected String getToolTipLabel()
    {
        return LABEL;
    }
}
