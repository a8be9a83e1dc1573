// Stand-in for the host studio's CursorHelper (org.talend.commons.ui.swt.cursor): sets a shell's cursor.
package org.talend.commons.ui.swt.cursor;

import org.eclipse.swt.widgets.Shell;

public final class CursorHelper {

    private CursorHelper() {
    }

    public static void changeCursor(Shell shell, int cursorStyle) {
        if (shell != null && !shell.isDisposed()) {
            shell.setCursor(shell.getDisplay().getSystemCursor(cursorStyle));
        }
    }
}
