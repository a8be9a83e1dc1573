/*
 * Binds DSQL script editing keys for an editor reached through a holder. The editor is looked up
 * from the holder on every call instead of being stored. Ctrl+Z and Ctrl+Y are added and forward
 * undo and redo to the holder.
 */
package org.talend.transform.dsql.script.editor.viewer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorHolder;

public class DsqlScriptEditorHolderKeyBindingsConfigurer extends DsqlScriptEditorKeyBindingsConfigurer {

    /**
     * SWT key codes join a modifier mask with a character, so this value matches Ctrl plus
     * lowercase z.
     */
    public static final int KEY_UNDO = SWT.CTRL | 'z';
    public static final int KEY_REDO = SWT.CTRL | 'y';

    private DsqlScriptEditorHolder holder;

    public DsqlScriptEditorHolderKeyBindingsConfigurer(DsqlScriptEditorHolder holder, DocViewer viewer) {
        // The inherited editor field stays null, and every inherited hook reaches the editor
        // through the getEditor override below instead.
        super(null, viewer);
        this.holder = holder;
    }

    @Override
    protected DsqlScriptEditor getEditor() {
        return this.holder.getEditor();
    }

    @Override
    public void configure() {
        super.configure();

        this.setKeyBinding(KEY_UNDO, new Action() {
            public void run() {
                // Both the active check and canUndo must pass, or the key press is silently
                // ignored.
                if(!isKeyBindingActive(KEY_UNDO))
                    return;

                if(canUndo()) {
                    undo();
                }
            }
        });
        this.setKeyBinding(KEY_REDO, new Action() {
            public void run() {
                if(!isKeyBindingActive(KEY_REDO))
                    return;

                if(canRedo()) {
                    redo();
                }
            }
        });
    }

    protected boolean canUndo() {
        return this.holder.canUndo();
    }

    protected void undo() {
        this.holder.undo();
    }

    protected boolean canRedo() {
        return this.holder.canRedo();
    }

    protected void redo() {
        this.holder.redo();
    }
}
