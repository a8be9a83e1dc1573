/*
 * Binds Ctrl+A on the doc viewer's text widget to selecting the whole input. The binding is
 * registered only when configure runs, and isKeyBindingActive is the hook a subclass overrides to
 * switch it off.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.talend.transform.common.ui.keybinding.KeyBindings;

public class DefaultDocViewerKeyBindingsConfigurer  {
    
    public static final int KEY_SELECT_ALL = SWT.CTRL | 'a';

    private DocViewer viewer;

    private KeyBindings keyBindings;

    public DefaultDocViewerKeyBindingsConfigurer(DocViewer viewer) {
        this.viewer = viewer;
        // The viewer's text widget must already exist, because the bindings attach to it here.
        this.keyBindings = new KeyBindings(viewer.getViewer().getTextWidget());
    }

    protected void setKeyBinding(int key, IAction action) {
        this.keyBindings.setKeyBinding(key, action);
    }

    protected DocViewer getDocViewer() {
        return this.viewer;
    }

    protected SourceViewer getSourceViewer() {
        return this.viewer.getViewer();
    }

    protected DocContent getInput() {
        return this.viewer.getInput();
    }

    public boolean isKeyBindingActive(int key) {
        return true;
    }

    public void configure() {
        setKeyBinding(KEY_SELECT_ALL, new Action() {

            public void run() {
                if (isKeyBindingActive(KEY_SELECT_ALL)) {
                    // The length is read at key press, so the selection covers content loaded
                    // after configure.
                    int length = DefaultDocViewerKeyBindingsConfigurer.this.viewer.getInput().getLength();
                    DefaultDocViewerKeyBindingsConfigurer.this.viewer.getViewer().setSelectedRange(0, length);
                }
            }
        });
    }

}
