// Stand-in for the host studio's MessageBoxExceptionHandler (org.talend.commons.ui.runtime.exception): logs a
// problem and shows it in a message box when a workbench runs.
package org.talend.commons.ui.runtime.exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;

public final class MessageBoxExceptionHandler {

    private MessageBoxExceptionHandler() {
    }

    public static void process(Throwable ex) {
        CommonExceptionHandler.process(ex);
        if (!CommonsPlugin.isHeadless()) {
            MessageDialog.openError(DisplayUtils.getDefaultShell(), "Error", String.valueOf(ex.getMessage())); //$NON-NLS-1$
        }
    }
}
