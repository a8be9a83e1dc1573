package org.talend.transform.common.ui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * A progress dialog that opens only when the operation it runs lasts longer than the given time:
 * the workbench's own dialog of that kind.
 */
@SuppressWarnings("restriction")
public class TimeTriggeredProgressMonitorDialog extends org.eclipse.ui.internal.operations.TimeTriggeredProgressMonitorDialog {

    /**
     * @param parent the parent shell
     * @param longOperationTime the time in milliseconds after which the dialog opens
     */
    public TimeTriggeredProgressMonitorDialog(Shell parent, int longOperationTime) {
        super(parent, longOperationTime);
    }
}
