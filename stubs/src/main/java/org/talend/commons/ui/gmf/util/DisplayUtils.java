// Stand-in for the host studio's DisplayUtils (org.talend.commons.ui.gmf.util): the display and a shell to parent
// dialogs.
package org.talend.commons.ui.gmf.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static Display getDisplay() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    public static Shell getDefaultShell() {
        return getDefaultShell(true);
    }

    /** The active shell, else the first shell of the display, else (with create) a new shell. */
    public static Shell getDefaultShell(boolean create) {
        Display display = getDisplay();
        Shell shell = display.getActiveShell();
        if (shell == null && display.getShells().length > 0) {
            shell = display.getShells()[0];
        }
        if (shell == null && create) {
            shell = new Shell(display);
        }
        return shell;
    }
}
