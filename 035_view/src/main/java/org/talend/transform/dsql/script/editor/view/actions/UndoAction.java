/*
 * Push-button undo action that mirrors the redo action. Running it calls the view's undo. Its
 * enabled state comes from the view's canUndo, both in the constructor and on each update through
 * the base class. Its enabled and disabled icons come from the view activator.
 */
package org.talend.transform.dsql.script.editor.view.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.script.editor.view.DsqlScriptEditorDebugView;
import org.talend.transform.dsql.script.editor.view.DsqlScriptEditorViewActivator;

/**
 * This implements the undo action in the view.
 */
public class UndoAction extends AbstractDsqlScriptEditorViewAction {

    /**
     * Shared by the action text and the tooltip.
     */
    public static final String LABEL = "Undo"; //$NON-NLS-1$

    public UndoAction( DsqlScriptEditorDebugView view ) {
        super( LABEL, Action.AS_PUSH_BUTTON, view );

        // Sets the enabled state at creation so it is correct before the first update.
        setEnabled( getView().canUndo() );
        setToolTipText( LABEL );
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlScriptEditorViewActivator.getImageDescriptor( "org.talend.transform.dsql.script.editor.view.images.undo" ); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return DsqlScriptEditorViewActivator.getImageDescriptor( "org.talend.transform.dsql.script.editor.view.images.undo.disabled" ); //$NON-NLS-1$
    }

    @Override
    public void run() {
        getView().undo();
    }

    /**
     * Used by the base update to refresh enablement from the view's canUndo.
     */
    @Override
    protected boolean getEnabledState() {
        return getView().canUndo();
    }

    protected String getToolTipLabel() {
        return LABEL;
    }

}
