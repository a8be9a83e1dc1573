/*
 * Push-button action that tells the debug view to import a DSQL map when run. It does not override
 * getEnabledState, so it takes the inherited enabled state.
 */
package org.talend.transform.dsql.mapper.view.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.view.DsqlMapperDebugView;
import org.talend.transform.dsql.mapper.view.DsqlMapperViewActivator;

public class ImportDsqlMapAction extends DsqlMapperViewAction
{
    public static final String LABEL = "Import DSQL map";
    
    public ImportDsqlMapAction(DsqlMapperDebugView view)
    {
        super(LABEL, AS_PUSH_BUTTON, view);
        setToolTipText(LABEL);
    }
    
    /**
     * The icon is fetched by key from the view plug-in's activator on each call, using an
     * import-specific key.
     */
    public ImageDescriptor getImageDescriptor()
    {
        return DsqlMapperViewActivator.getImageDescriptor("org.talend.transform.dsql.mapper.view.images.import");
    }

    public void run()
    {
        getView().importDsqlMap();
    }

    protected String getToolTipLabel()
    {
        return LABEL;
    }
}
