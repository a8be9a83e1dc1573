/*
 * Base for the DSQL mapper debug view's actions: each one keeps the view it acts on and forwards
 * its work to it, and update re-applies the enabled state. Subclasses choose that state by
 * overriding getEnabledState.
 */
package org.talend.transform.dsql.mapper.view.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.mapper.view.DsqlMapperDebugView;

public abstract class DsqlMapperViewAction extends UpdatableAction
{
    protected DsqlMapperDebugView view;
    
    protected DsqlMapperViewAction(String text, int style, DsqlMapperDebugView view)
    {
        super(text, style);
        
        this.view = view;
    }

    protected DsqlMapperDebugView getView()
    {
        return view;
    }

    /**
     * The superclass refresh runs first, then setEnabled applies the subclass's answer from
     * getEnabledState.
     */
    public void update()
    {
        super.update();
        
        setEnabled(getEnabledState());
    }
}
