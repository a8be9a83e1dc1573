/*
 * Push-button redo action for the DSQL script editor debug view. Running it calls the view's redo.
 * Its enabled state follows the view's canRedo, set once in the constructor and checked again on
 * each update. Enabled and disabled icons are looked up by key through the view activator.
 */
package org.talend.transform.dsql.script.editor.view.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.script.editor.view.DsqlScriptEditorDebugView;
import org.talend.transform.dsql.script.editor.view.DsqlScriptEditorViewActivator;

/**
 * This implements the redo action in the view.
 */
public class RedoAction extends AbstractDsqlScriptEditorViewAction {

    /**
     * Used as both the action text and the tooltip.
     */
    public static final String LABEL = "Redo"; //$NON-NLS-1$

    public RedoAction( DsqlScriptEditorDebugView view ) {
        super( LABEL, Action.AS_PUSH_BUTTON, view );

        // Sets the starting enabled state, because the base class refreshes it only when update is
        // called.
        setEnabled( getView().canRedo() );
        setToolTipText( LABEL );
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlScriptEditorViewActivator
                .getImageDescriptor( "org.talend.transform.dsql.script.editor.view.images.redo" ); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return DsqlScriptEditorViewActivator
                .getImageDescriptor( "org.talend.transform.dsql.script.editor.view.images.redo.disabled" ); //$NON-NLS-1$
    }

    @Override
    public void run() {
        getView().redo();
    }

    /**
     * The inherited update calls this after the standard update, so every update checks canRedo
     * again.
     */
    @Override
    protected boolean getEnabledState() {
        return getView().canRedo();
    }

    protected String getToolTipLabel() {
        return LABEL;
    }

}
