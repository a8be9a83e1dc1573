/*
 * Binds keyboard shortcuts on one tree viewer's control for the DSQL map editor; after
 * construction, configure() must be called to register them. Ctrl+T opens the editor's test run
 * and executes it.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.talend.transform.common.ui.keybinding.KeyBindings;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.testrun.context.TestRunContext;

/**
 * Configurer for DSQL tree mapper viewer key bindings
 */
public class DsqlTreeMapperViewerKeyBindingsConfigurer {

    // Ctrl+T
    public static final int KEY_OPEN_TESTRUN = SWT.CTRL | 'T';

    private KeyBindings keyBindings;

    protected DsqlMapEditorApi editor;


    public DsqlTreeMapperViewerKeyBindingsConfigurer(TreeViewer viewerSide, DsqlMapEditorApi editor) {
        this.editor = editor;
        this.keyBindings = new KeyBindings(viewerSide.getControl());
    }

    /**
     * Delegates to the KeyBindings instance created on the viewer control in the constructor.
     */
    protected void setKeyBinding(int key, final IAction action) {
        keyBindings.setKeyBinding(key, action);
    }


    /**
     * Returns true if key bindings must be activated
     */
    protected boolean isKeyBindingActive(int keyBinding) {
        // in the current version, always activated
        return true;
    }


    public void configure() {
        // open testrun
        setKeyBinding(KEY_OPEN_TESTRUN, new Action() {
            @Override
            public void run() {
                // The run is skipped without notice when there is no editor or no test run context
                // for its editor part.
                if (isKeyBindingActive(KEY_OPEN_TESTRUN)) {
                    if (editor != null) {
                        TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(editor.getEditorPart());
                        if (testRunContext != null) {
                            testRunContext.openAndExecute();
                        }
                    }
                }
            }
        });
    }


}
