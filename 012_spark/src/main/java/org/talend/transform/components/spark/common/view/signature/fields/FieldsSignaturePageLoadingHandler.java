/*
 * Decides whether a signature page may open by running the background work it needs in a modal
 * progress dialog and turning the outcome into an IStatus. ADV_PARAMS runs FieldsBuilderRunner,
 * TEST runs FieldStatisticsRunner and also needs results with at least one record, and any other
 * content type returns OK. Each runner is the shared instance from getInstance, prepared with
 * setup(config) before it runs.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.signature.IPageLoadingHandler;
import org.talend.transform.components.spark.common.view.signature.SignaturePageFactory;
import org.talend.transform.record.RecordReport;

public class FieldsSignaturePageLoadingHandler implements IPageLoadingHandler {

    @Override
    public IStatus getInitializationStatus(SignaturePageFactory.CONTENTTYPES contentType, IConfiguration config) {
        switch (contentType) {
        case ADV_PARAMS:
            return getFieldsInitializationStatus(config);
        case TEST:
            return getTestInitializationStatus(config);
        default:
            break;
        }
        return Status.OK_STATUS;
    }

    private static IStatus getFieldsInitializationStatus(IConfiguration config) {
        FieldsBuilderRunner instance = FieldsBuilderRunner.getInstance().setup(config);
        return showFieldsGenerationInProgressDialog(instance);
    }

    private static IStatus getTestInitializationStatus(IConfiguration config) {
        FieldStatisticsRunner instance = FieldStatisticsRunner.getInstance().setup(config);
        IStatus status = showStatisticsInProgressDialog(instance);
        if (!status.isOK()) {
            return status;
        }
        RecordReport.RecordReportResults latestResults = instance.getLatestResults(config);
        // Missing results or a count of 0 records both give the noRec error, for example when the
        // sample yields zero records.
        if (latestResults != null && latestResults.getRecordsNbr() != 0L) {
            return Status.OK_STATUS;
        }
        return new Status(IStatus.ERROR, "org.talend.transform.components.spark", //$NON-NLS-1$
                Messages.FieldsSignaturePageLoadingHandler_noRec);
    }

    /**
     * Starts the runner, then polls getRunStatus every 500 ms until it returns non-null.
     * waitCounter rises only when sleep is interrupted, so the limit of 600 counts interruptions,
     * not elapsed time.
     */
    private static IStatus runStatisticsInBackground(FieldStatisticsRunner instance) {
        if (!instance.run()) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark", //$NON-NLS-1$
                    Messages.FieldsSignaturePageLoadingHandler_statisticsRun_err);
        }
        int waitCounter = 0;
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                waitCounter++;
            }
            if (waitCounter > 600) {
                return new Status(IStatus.ERROR, "org.talend.transform.components.spark", //$NON-NLS-1$
                        Messages.FieldsSignaturePageLoadingHandler_statisticsRun_err);
            }
            IStatus status = instance.getRunStatus();
            if (status != null) {
                return status;
            }
        }
    }

    /**
     * run(true, true, ...) forks a worker thread and allows cancelling; any exception thrown by
     * the dialog run, cancellation included, becomes the generic error, otherwise the runner's own
     * status is returned.
     */
    private static IStatus showFieldsGenerationInProgressDialog(FieldsBuilderRunner runnable) {
        ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
        try {
            dlg.run(true, true, runnable);
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark", //$NON-NLS-1$
                    Messages.FieldsSignaturePageLoadingHandler_fieldsGeneration_err);
        }
        return runnable.getRunStatus();
    }

    private static IStatus showStatisticsInProgressDialog(FieldStatisticsRunner runnable) {
        // Same pattern as the fields dialog, with the statistics error message on failure.
        ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
        try {
            dlg.run(true, true, runnable);
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark", //$NON-NLS-1$
                    Messages.FieldsSignaturePageLoadingHandler_statisticsRun_err);
        }
        return runnable.getRunStatus();
    }

}
