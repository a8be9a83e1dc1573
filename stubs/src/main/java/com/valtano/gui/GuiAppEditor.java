// Stand-in for the host's GUI helpers: the host editor with its GUI side (display thread, preference store)
package com.valtano.gui;

import org.eclipse.swt.widgets.Display;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;

public class GuiAppEditor extends Editor {

    public GuiAppEditor(RuntimeEngineInternal runtime) {
        super(runtime);
    }

    public org.eclipse.jface.preference.IPreferenceStore getPreferenceStore() {
        return getEditorPrefs().getPreferenceStore();
    }

    /**
     * Runs on the display thread and waits; runs at once without a display.
     */
    public void displaySyncExec(Runnable runnable) {
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        if (display == null || display.isDisposed() || display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }
}
