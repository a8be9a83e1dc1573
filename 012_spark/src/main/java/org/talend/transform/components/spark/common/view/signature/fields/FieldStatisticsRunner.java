package org.talend.transform.components.spark.common.view.signature.fields;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordReport;

/**
 * This class is a singleton run the mechanism to compute field characteristics asynchronously
 */
public class FieldStatisticsRunner implements IRunnableWithProgress {

    IConfiguration config;
    RecordReport.RecordReportResults recordResults;
    IStatus runStatus;

    private Thread thread;

    // callback on completion
    ICompletionListener completionListener;

    // monitor information
    IProgressMonitor monitor;

    /**
     * Created on the first call and then shared by all callers. setup resets its state for each
     * new configuration.
     */
    private static FieldStatisticsRunner INSTANCE;

    private FieldStatisticsRunner() {
    }

    public static FieldStatisticsRunner getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new FieldStatisticsRunner();
        }

        return INSTANCE;
    }

    /**
     * Initializes the configuration state of the runner
     * 
     * @param pConfig
     * 
     * @return the runner instance
     */
    public FieldStatisticsRunner setup(IConfiguration pConfig) {
        // Earlier results, status, thread and listener are cleared, so run starts a new
        // computation.
        this.config = pConfig;
        recordResults = null;
        runStatus = null;
        thread = null;
        completionListener = null;
        return INSTANCE;
    }

    public FieldStatisticsRunner setup(IConfiguration pConfig, ICompletionListener pListener) {
        setup(pConfig);
        // The listener is set after setup(pConfig), because that call clears it.
        completionListener = pListener;
        return INSTANCE;
    }

    public IStatus getRunStatus() {

        // Null means the worker is still running and no status is ready yet.
        if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
            return null;
        }

        return runStatus;
    }

    /**
     * Gets the latest {@linkplain RecordReport.RecordReportResults results} if this runner was configured with same {@linkplain IConfiguration}
     * 
     * @param pConfig
     * 
     * @return the latest results, or null
     */
    public RecordReport.RecordReportResults getLatestResults(IConfiguration pConfig) {
        // This compares identity: results are returned only for the same configuration object.
        if (this.config == pConfig) {
            return recordResults;
        }

        return null;
    }

    /**
     * Starts the computation in a separate thread.
     * 
     * @return false if the runner is not configured or is already running
     */
    public boolean run() {

        if (config == null) {
            // not configured
            return false;
        }

        // A new thread starts only when none exists or the last one was interrupted. A finished
        // run returns true without rerunning, so call setup to compute again.
        if (thread == null || thread.isInterrupted()) {
            doRun();

        } else if (thread.isAlive()) {
            // Already running. must wait for latest results
            return false;
        }

        return true;
    }

    private void doRun() {
        thread = new Thread() {

            @Override
            public void run() {

                // init the record iterator
                IRecordIterator statsRecIterator = SignatureUtil.getRecordIterator(config);

                // The sample stream is closed by try-with-resources on every path.
                try (InputStream is = SignatureUtil.getSampleFileInputStream(config);) {

                    if (is == null) {
                        throw new Exception(Messages.FieldStatisticsRunner_testFileErr);
                    }

                    long fileLength = SignatureUtil.calculateSampleFileLength(config);
                    // An empty sample is reported as an error before the iterator is initialized.
                    if (fileLength == 0) {
                        throw new Exception(Messages.FieldStatisticsRunner_fileLen_err);
                    }
                    statsRecIterator.initialize(is, 0, fileLength);

                    if (monitor != null) {
                        monitor.worked(1);
                        monitor.subTask(Messages.FieldStatisticsRunner_subTask);
                    }

                    // compute results

                    RecordReport recordReport = new RecordReport(statsRecIterator);
                    recordResults = recordReport.report();

                    System.out.println(recordResults.toString());
                    is.close();

                    // After an interrupt, no status is set here. The finally block also skips the
                    // listener.
                    if (isInterrupted()) {
                        return;
                    }

                    runStatus = Status.OK_STATUS;

                } catch (Exception e) {
                    // This exception is user facing and therefore its message is made user friendly
                    runStatus = new Status(IStatus.ERROR, "org.talend.transform.components.spark", getUserFriendlyMessage(e.getMessage()));
                } finally {

                    // The listener receives runStatus, either OK or an ERROR with a readable
                    // message.
                    if (!isInterrupted() && completionListener != null) {
                        // after run callback unless interrupted
                        completionListener.handleRunnerCompletion(runStatus);
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * This runner must run asynchronously because it is an expensive operation.
     * In this mode, it reports to the monitor but it does not use the system monitor's thread to run other than to await its completion
     * and report to {@link IProgressMonitor}
     */
    @Override
    public void run(IProgressMonitor pMonitor) throws InvocationTargetException, InterruptedException {

        // The monitor is stored in a field so the worker thread can report progress to it.
        this.monitor = pMonitor;

        if (SignatureUtil.fileExceedsAcceptableLimit(config)) {
            // Both branches begin a 10-unit task; only the label differs.
            monitor.beginTask(Messages.FieldStatisticsRunner_bigFileStatus, 10);
        } else {
            // normal rule. All records are used
            monitor.beginTask(Messages.FieldStatisticsRunner_normalFileStatus, 10);
        }

        doRun();

        // This polls cancellation until the worker ends. On cancel, status becomes ERROR here, and
        // the worker skips its own status and the listener.
        while (thread.isAlive()) {
            if (monitor.isCanceled()) {

                // call for interruption
                thread.interrupt();

                runStatus = new Status(IStatus.ERROR, "org.talend.transform.components.spark", Messages.FieldStatisticsRunner_cancelStatus);
                break;
            }

        }
        monitor.done();
    }

    private static Map<String, String> errMsgExternalization = new HashMap<String, String>();

    static {
        // Keys are fragments of iterator exception text, replaced by localized text. Every
        // matching fragment is replaced, in map iteration order.
        errMsgExternalization.put("Reached record's maximum length while searching for end of", Messages.FieldStatisticsRunner_FieldStatisticsRunner_exceptionRecSize1);
        errMsgExternalization.put("Check your signature or increase the maximum record length using the spark.hadoop.talend.transform.record.max.length parameter", Messages.FieldStatisticsRunner_exceptionRecSize + " "
                + Messages.FieldsSizeComposite_maxLbl); //$NON-NLS-2$
    }

    /**
     * translate an exception message to a user friendly message
     * 
     * @param message
     * 
     * @return formated error or exception message
     */
    protected static String getUserFriendlyMessage(String message) {

        // A null or empty message becomes the generic message.
        if (message == null || message.isEmpty()) {
            return Messages.FieldStatisticsRunner_exceptionWithNomsg;
        }

        String newMsg = message;

        for (Map.Entry<String, String> errMsg : errMsgExternalization.entrySet()) {
            newMsg = newMsg.replace(errMsg.getKey(), errMsg.getValue());
        }

        return newMsg;
    }

}
