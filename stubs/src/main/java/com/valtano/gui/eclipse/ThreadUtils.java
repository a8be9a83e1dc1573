// Stand-in for the host's Eclipse GUI helpers: runs on the display thread
package com.valtano.gui.eclipse;

import org.eclipse.swt.widgets.Display;

public class ThreadUtils {

    /**
     * Runs at once on the display thread, else hands the runnable to the display without waiting;
     * runs at once when there is no display.
     */
    public static void runSyncOrAsync(Runnable runnable) {
        Display display = Display.getCurrent();
        if (display != null) {
            runnable.run();
            return;
        }
        display = Display.getDefault();
        if (display == null || display.isDisposed()) {
            runnable.run();
        } else {
            display.asyncExec(runnable);
        }
    }
}
