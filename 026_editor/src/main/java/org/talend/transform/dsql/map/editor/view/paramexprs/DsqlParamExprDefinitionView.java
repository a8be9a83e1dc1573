/*
 * Eclipse view that hosts a DsqlMapParamExprEditor and connects it to the active DSQL map editor.
 * createPartControl builds and initializes the inner editor, then starts the base class's part
 * listener and automatic linking. linkEditor and unlinkEditor give the inner editor the linked map
 * editor's API, or null. When the view is activated, the global undo and redo handlers are pointed
 * at the map editor's undo context. refresh, setFocus, switchLayout and dispose forward to the
 * inner editor.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.talend.transform.dsql.map.editor.view.AbstractDsqlMapEditorView;

public class DsqlParamExprDefinitionView extends AbstractDsqlMapEditorView {
    
    public static final String ID = "org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefinitionView"; //$NON-NLS-1$
    
    private DsqlMapParamExprEditor paramExprEditor;

    
    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void createPartControl(Composite parent) {
        // The inner editor must exist before initPartListener and checkAutomaticLink run, because
        // linkEditor calls setDsqlMapEditorApi on it.
        this.paramExprEditor = new DsqlMapParamExprEditor();
        this.paramExprEditor.init();
        
        this.paramExprEditor.createControl(parent);
        
        initPartListener();
        checkAutomaticLink();
    }

    public DsqlMapParamExprEditor getParamExprEditor() {
        return this.paramExprEditor;
    }

    public void refresh() {
        this.paramExprEditor.refresh();
    }

    @Override
    public void setFocus() {
        this.paramExprEditor.setFocus();
    }
    
    @Override
    protected void linkEditor(IEditorPart editor) {
        // The base class links first. The link state it then reports decides whether the inner
        // editor gets the map API or null, so linking to a non-map editor leaves the inner editor
        // unlinked.
        super.linkEditor(editor);
        
        if( isLinkedToDsqlMapEditor() ) {
            this.paramExprEditor.setDsqlMapEditorApi( getDsqlMapEditorApi() );
        } else {
            this.paramExprEditor.setDsqlMapEditorApi(null);
        }
    }

    @Override
    protected void unlinkEditor(boolean onDispose) {
        // Checked before calling super, so the inner editor drops the map API only if the view was
        // linked to a map editor.
        if( isLinkedToDsqlMapEditor() ) {
            this.paramExprEditor.setDsqlMapEditorApi(null);
        }
        
        super.unlinkEditor(onDispose);
    }

    @Override
    protected void onViewActivated() {
        // Undo and redo are set up only when linked, because setupUndoRedoHandlers reads the
        // operations of the linked map editor.
        if( isLinkedToDsqlMapEditor() ) {
            setupUndoRedoHandlers();
        }

        super.onViewActivated();
    }
    
    /**
     * Reuses any handlers already installed by retargeting their undo context instead of adding
     * new ones. When the view is relinked from one map editor to another, undo and redo then act
     * on the newly linked map's history.
     */
    protected void setupUndoRedoHandlers() {
        IViewSite site = getViewSite();
        IUndoContext undoContext = getDsqlMapEditorApi().getDsqlMapOperations().getUndoContext();

        // setup undo handler
        OperationHistoryActionHandler handler = (OperationHistoryActionHandler) site.getActionBars()
                .getGlobalActionHandler(ActionFactory.UNDO.getId());
        if (handler == null) {
            // The first activation installs a new undo handler bound to this context.
            UndoActionHandler undoHandler = new UndoActionHandler(site, undoContext);
            site.getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), undoHandler);
        } else {
            handler.setContext(undoContext);
        }

        // setup redo handler
        handler = (OperationHistoryActionHandler) site.getActionBars().getGlobalActionHandler(ActionFactory.REDO.getId());
        if (handler == null) {
            // The redo handler is installed the same way as undo, on the same context.
            RedoActionHandler redoHandler = new RedoActionHandler(site, undoContext);
            site.getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), redoHandler);
        } else {
            handler.setContext(undoContext);
        }
    }
    
    public void switchLayout() {
        this.paramExprEditor.switchLayout();
    }

    @Override
    public void dispose() {
        // The inner editor is disposed before the view part itself.
        this.paramExprEditor.dispose();
        super.dispose();
    }

}
