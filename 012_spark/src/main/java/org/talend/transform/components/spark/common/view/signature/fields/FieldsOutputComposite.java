/*
 * Shows the records of a sample file one at a time as a hex dump, with previous/next navigation,
 * the record's offset and length, the minimum and maximum record lengths, and a button that copies
 * the current record's cached file into a folder the user picks. postLoadInitialization clears the
 * widgets, picks the encoding, and gets record statistics from FieldStatisticsRunner, either from
 * its latest results or by running it with this composite as the completion listener.
 * proceedInitializationProcess then builds a CachingRecordIterator over the sample file and queues
 * UI work on the display thread, which shows record 1. initializationStatus drives getStatus and
 * every notifyUpdate, and cleanup tears down the iterator on reinitialization and on dispose.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.util.HexFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureComposite;
import org.talend.transform.components.spark.common.view.utils.UIConfig;
import org.talend.transform.components.spark.utils.SWTUtils;
import org.talend.transform.record.IBytesRecord;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordReport;

public class FieldsOutputComposite extends AbstractSignatureComposite implements ICompletionListener,
        DisposeListener {

    // ~ Static fields/initializers ---------------------------------------------------------------

    private static final String DEFAULT_ENCODING = "IBM037"; //$NON-NLS-1$

    /**
     * Record numbers are 1-based: the previous button is disabled at this number, and 0 (set by
     * clearAll) means no record is shown, which keeps the save button disabled.
     */
    private static final int FIRST_REC = 1;

    // ~ Instance fields --------------------------------------------------------------------------

    private CachingRecordIterator cachingRecordIt;

    /**
     * Record count from the statistics results, used as the upper bound for the next button and as
     * the denominator in the counter label.
     */
    private long totalRecordsNbr;

    /**
     * 1-based number of the record on screen; goToRecord changes it only after the iterator
     * returns a record.
     */
    private int currentRecordNumber;

    /**
     * Code page passed to HexFormatter.dump for the text column, resolved again on every
     * postLoadInitialization.
     */
    private String encoding;

    private Text recordTxt;

    private Font monoFont;

    private Button prevRecBtn;

    private Button nextRecBtn;

    private Label currentRecLbl;

    private Button saveRecBtn;

    private Label recordSize;

    private Label recordOffset;

    private Label recordMinLen;

    private Label recordMaxLen;

    /**
     * Message of the last failure, shown by getStatus in SIGNATURE_REC_ERR; when null a generic
     * message is used instead.
     */
    private String iterationErrMsg;

    private INIT_STATUS initializationStatus = INIT_STATUS.NONE;

    // ~ Constructors -----------------------------------------------------------------------------

    public FieldsOutputComposite(final Composite parent, int style, IConfiguration pConfig,
            UIConfig uiConfig) {
        super(parent, style, pConfig, uiConfig);
        // Registers itself so that the record iterator and the Courier font are released when the
        // widget is disposed.
        addDisposeListener(this);
    }

    // ~ Protected Methods ------------------------------------------------------------------------

    @Override
    protected void createContents(UIConfig uiConfig) {
        // header
        SWTUtils.setNoMarginGridLayout(this, 2);
        GridData leftLblGd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false, 2, 1);
        Label recLbl = new Label(this, SWT.NONE);
        recLbl.setText(Messages.FieldsOutputComposite_recLbl);
        recLbl.setLayoutData(leftLblGd);

        // data
        recordTxt = new Text(this, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI
                | SWT.H_SCROLL);
        // The dump area spans both grid columns and takes all spare space.
        GridData dTxtGd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        recordTxt.setLayoutData(dTxtGd);
        // A monospace font keeps the hex columns of the dump aligned.
        recordTxt.setFont(getMonospaceFont());
        recordTxt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // navigation
        Composite navigationComp = new Composite(this, SWT.NONE);
        navigationComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 2,
                1));
        createNavigationButtons(navigationComp, uiConfig);

        // bottom
        Composite bottomComposite = new Composite(this, SWT.NONE);
        SWTUtils.setNoMarginGridLayout(bottomComposite, 2);
        bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM,
                true, false));
        Composite recordDetailsComposite = new Composite(bottomComposite, SWT.NONE);
        GridData rdGd = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
        recordDetailsComposite.setLayoutData(rdGd);
        SWTUtils.setNoMarginGridLayout(recordDetailsComposite, 2);
        createRecordDetails(recordDetailsComposite);
        saveRecBtn = new Button(bottomComposite, SWT.PUSH);
        saveRecBtn.setText(Messages.FieldsOutputComposite_saveBtn);
        GridData layoutData = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
        layoutData.widthHint = uiConfig.getWizardButtonWidth();
        saveRecBtn.setLayoutData(layoutData);
        saveRecBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Saves whichever record is on screen when the button is clicked.
                copyRecordToUserDir(currentRecordNumber);
            }
        });
    }

    /**
     * Creates the font lazily and only once, copying the system font's data with the name changed
     * to Courier, so size and style follow the system font; this composite owns it and disposes it
     * in widgetDisposed.
     */
    private Font getMonospaceFont() {
        if (monoFont == null) {
            Display display = Display.getCurrent();
            FontData[] fds = display.getSystemFont().getFontData();
            fds[0].setName("Courier"); //$NON-NLS-1$
            monoFont = new Font(display, fds[0]);
        }
        return monoFont;
    }

    private void createNavigationButtons(Composite parent, UIConfig uiConfig) {
        // Three equal columns: previous button, counter label, next button.
        parent.setLayout(new GridLayout(3, true));
        prevRecBtn = new Button(parent, SWT.PUSH);
        prevRecBtn.setText(Messages.FieldsOutputComposite_prevBtn);
        prevRecBtn.setToolTipText(Messages.FieldsOutputComposite_prevBtn_tooltip);
        prevRecBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // goToRecord disables this button at record 1, so clicks stay within
                // 1..totalRecordsNbr.
                goToRecord(currentRecordNumber - 1);
            }
        });
        GridData prevGd = new GridData(SWT.LEFT, SWT.FILL, false, false);
        prevGd.widthHint = uiConfig.getWizardButtonWidth();
        prevRecBtn.setLayoutData(prevGd);

        Composite recLblContainer = new Composite(parent, SWT.NONE);
        GridData recLblGd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        // A fixed width hint keeps the counter cell's size steady as its text changes.
        recLblGd.widthHint = 100;
        recLblContainer.setLayoutData(recLblGd);
        recLblContainer.setLayout(new GridLayout());
        currentRecLbl = new Label(recLblContainer, SWT.NONE);
        currentRecLbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

        nextRecBtn = new Button(parent, SWT.PUSH);
        nextRecBtn.setText(Messages.FieldsOutputComposite_nextBtn);
        nextRecBtn.setToolTipText(Messages.FieldsOutputComposite_nextBtn_tooltip);
        nextRecBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                goToRecord(currentRecordNumber + 1);
            }
        });
        GridData nextGd = new GridData(SWT.RIGHT, SWT.FILL, false, false);
        nextGd.widthHint = uiConfig.getWizardButtonWidth();
        nextRecBtn.setLayoutData(nextGd);
    }

    private void createRecordDetails(Composite recordDetailsComposite) {
        new Label(recordDetailsComposite, SWT.NONE).setText(Messages.FieldsOutputComposite_offsetLbl);
        recordOffset = new Label(recordDetailsComposite, SWT.NONE);
        // One GridData instance is shared by all four value labels in this two-column label/value
        // grid.
        GridData rsGd = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
        rsGd.widthHint = 100;
        recordOffset.setLayoutData(rsGd);

        new Label(recordDetailsComposite, SWT.NONE).setText(Messages.FieldsOutputComposite_recLenLbl);
        recordSize = new Label(recordDetailsComposite, SWT.NONE);
        recordSize.setLayoutData(rsGd);

        new Label(recordDetailsComposite, SWT.NONE).setText(Messages.FieldsOutputComposite_minRecLenLbl);
        recordMinLen = new Label(recordDetailsComposite, SWT.NONE);
        recordMinLen.setLayoutData(rsGd);

        new Label(recordDetailsComposite, SWT.NONE).setText(Messages.FieldsOutputComposite_maxRecLenLbl);
        recordMaxLen = new Label(recordDetailsComposite, SWT.NONE);
        recordMaxLen.setLayoutData(rsGd);
    }

    /**
     * Returns at once if the directory dialog is cancelled, since open() then returns null.
     * Otherwise it copies the iterator's cached file for this record into the chosen directory
     * under the same file name, and the confirmation decides between success and error by checking
     * whether the target file exists.
     */
    protected void copyRecordToUserDir(int recordNumber) {
        DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
        String userOutputDir = dialog.open();
        if (userOutputDir == null) {
            return;
        }
        // Needs an initialized iterator; the save button is enabled only after goToRecord has
        // shown a record.
        File tempFile = cachingRecordIt.getCachedRecordFile(recordNumber);
        String fileName = new Path(tempFile.getAbsolutePath()).lastSegment();
        File userOutputFile = new File(userOutputDir + File.separator + fileName);
        // Tells a failure to create the output stream apart from a failure during the copy; only
        // in the second case has a partial file been written, and it is deleted.
        boolean opened = false;
        try (OutputStream fos = new FileOutputStream(userOutputFile);) {
            opened = true;
            Files.copy(tempFile.toPath(), fos);
        } catch (IOException e) {
            // treated by the following confirmation
            if (opened) {
                userOutputFile.delete();
            }
        }
        showConfirmation(userOutputFile);
    }

    private static void showConfirmation(File file) {
        MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
                Messages.FieldsOutputComposite_title, file.exists() ? Messages.FieldsOutputComposite_success
                        + " " + file.getAbsolutePath() //$NON-NLS-1$
                        : Messages.FieldsOutputComposite_err);
    }

    /**
     * Asks the iterator for the record and, if one is returned, refreshes the text, the counter
     * and the button states. With totalRecordsNbr 5, target 1 disables previous and enables next
     * with label "1/5", while target 5 disables next. A null record leaves everything unchanged,
     * and an IOException switches to the error status.
     */
    protected void goToRecord(int targetIndex) {
        try {
            IBytesRecord currentRec = cachingRecordIt.goToRecord(targetIndex);
            if (currentRec == null) {
                return;
            }
            updateRecordText(currentRec);
            currentRecordNumber = targetIndex;
            prevRecBtn.setEnabled(currentRecordNumber > FIRST_REC);
            nextRecBtn.setEnabled(currentRecordNumber < totalRecordsNbr);
            currentRecLbl.setText(currentRecordNumber + "/" + totalRecordsNbr); //$NON-NLS-1$
            saveRecBtn.setEnabled(currentRecordNumber >= FIRST_REC);
            // Lays out the counter's container again so the label resizes to its new text.
            currentRecLbl.getParent().layout(true);
        } catch (IOException e) {
            initializationStatus = INIT_STATUS.SIGNATURE_REC_ERR;
            iterationErrMsg = e.getMessage();
            notifyUpdate();
        }
    }

    /**
     * Fills the dump with the record bytes rendered in the current encoding, the offset with the
     * record's start, and the length with its byte count.
     */
    private void updateRecordText(IBytesRecord record) {
        if (record == null) {
            return;
        }
        String hexString = HexFormatter.dump(record.getValue(), false, encoding);
        recordTxt.setText(hexString);
        recordOffset.setText(String.valueOf(record.getStart()));
        recordSize.setText(String.valueOf(String.valueOf(record.getLen()) + " " //$NON-NLS-1$
                + Messages.FieldsOutputComposite_bytesLbl));
    }

    @Override
    public void postLoadInitialization() {
        // Clearing first tears down any iterator left from an earlier load.
        clearAll();
        // Reset so that a code page from a previous configuration does not carry over; the fields'
        // code page wins, otherwise FieldsSignatureUtil supplies one.
        encoding = null;
        if (config.getFields() != null) {
            encoding = config.getFields().getCodePage();
        }
        if (encoding == null) {
            encoding = FieldsSignatureUtil.getEncodingOrDefault(config);
        }
        startInitialization();
    }

    /**
     * Sets INITIALIZING and notifies, so getStatus reports the info or big-file status while work
     * is pending. Results already held by the runner are used at once; otherwise the runner starts
     * and the work continues in handleRunnerCompletion.
     */
    private void startInitialization() {
        initializationStatus = INIT_STATUS.INITIALIZING;
        notifyUpdate();
        RecordReport.RecordReportResults recordResults = FieldStatisticsRunner.getInstance().getLatestResults(config);
        if (recordResults == null) {
            FieldStatisticsRunner.getInstance().setup(config, this).run();
        } else {
            proceedInitializationProcess(recordResults);
        }
    }

    @Override
    public void handleRunnerCompletion(IStatus jobStatus) {
        // A failed job stores its message and switches to the error status without building an
        // iterator.
        if (!jobStatus.isOK()) {
            iterationErrMsg = jobStatus.getMessage();
            initializationStatus = INIT_STATUS.SIGNATURE_REC_ERR;
            notifyUpdate();
            return;
        }
        RecordReport.RecordReportResults recordResults = FieldStatisticsRunner.getInstance().getLatestResults(config);
        proceedInitializationProcess(recordResults);
    }

    /**
     * Can be reached from the runner's completion callback, so widget updates are deferred to the
     * display thread. If the composite was disposed meanwhile, widgetDisposed has already run
     * cleanup, so the iterator just built is torn down here instead.
     */
    private void proceedInitializationProcess(RecordReport.RecordReportResults recordResults) {
        try {
            // Set before the deferred UI step, because goToRecord uses it to enable the buttons.
            totalRecordsNbr = recordResults.getRecordsNbr();
            initializeRecordIterator();
            if (isDisposed()) {
                cleanup();
                return;
            }
            executeUiInitializationProcess(recordResults);
        } catch (IOException e) {
            iterationErrMsg = e.getMessage();
            initializationStatus = INIT_STATUS.SIGNATURE_REC_ERR;
            notifyUpdate();
        }
    }

    /**
     * The runnable checks for disposal again because it runs later on the UI thread. It shows
     * record 1, fills the min/max length labels and only then marks the page INITIALIZED.
     */
    private void executeUiInitializationProcess(final RecordReport.RecordReportResults recordResults) {
        Display display = Display.getDefault();
        if (display == null) {
            return;
        }
        display.asyncExec(new Runnable() {

            @Override
            public void run() {
                if (isDisposed()) {
                    return;
                }
                goToRecord(FIRST_REC);
                recordMinLen.setText(String.valueOf(recordResults.getMinRecordLen()) + " " //$NON-NLS-1$
                        + Messages.FieldsOutputComposite_bytesLbl);
                recordMaxLen.setText(String.valueOf(recordResults.getMaxRecordLen()) + " " //$NON-NLS-1$
                        + Messages.FieldsOutputComposite_bytesLbl);
                initializationStatus = INIT_STATUS.INITIALIZED;
                notifyUpdate();
            }
        });
    }

    /**
     * Tears down the iterator, resets the status, blanks the record-specific texts, sets the
     * record number to 0 and disables all three buttons until a record is shown.
     */
    private void clearAll() {
        cleanup();
        initializationStatus = INIT_STATUS.NONE;
        recordTxt.setText(""); //$NON-NLS-1$
        currentRecLbl.setText(""); //$NON-NLS-1$
        recordSize.setText(""); //$NON-NLS-1$
        recordOffset.setText(""); //$NON-NLS-1$
        currentRecordNumber = 0;
        nextRecBtn.setEnabled(false);
        prevRecBtn.setEnabled(false);
        saveRecBtn.setEnabled(false);
    }

    /**
     * Nulls the field after tearDown, so a second call, for example from dispose after clearAll,
     * does nothing.
     */
    private void cleanup() {
        if (cachingRecordIt != null) {
            cachingRecordIt.tearDown();
        }
        cachingRecordIt = null;
    }

    // ~ Package-private Methods ------------------------------------------------------------------

    void initializeRecordIterator() throws FileNotFoundException, IOException {
        // The CachingRecordIterator combines the sample file with the configured record iterator
        // and serves records by number, plus a cached file per record for saving.
        File sampleFile = SignatureUtil.getSampleFile(config);
        IRecordIterator recordIterator = SignatureUtil.getRecordIterator(config);
        cachingRecordIt = new CachingRecordIterator(sampleFile, recordIterator);
    }

    // ~ Get/Set Methods --------------------------------------------------------------------------

    @Override
    public IStatus getStatus() {
        // While nothing has loaded yet, the status is an error if SignatureUtil finds the file
        // over its size limit, otherwise an info message; INITIALIZED falls through to OK.
        switch (initializationStatus) {
        case NONE:
        case INITIALIZING:
            if (SignatureUtil.fileExceedsAcceptableLimit(config)) {
                return new Status(IStatus.ERROR, "org.talend.transform.components.spark", //$NON-NLS-1$
                        Messages.FieldStatisticsRunner_bigFileStatus);
            }
            return new Status(IStatus.INFO, "org.talend.transform.components.spark", //$NON-NLS-1$
                    Messages.FieldStatisticsRunner_normalFileStatus);
        case SIGNATURE_REC_ERR:
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark", //$NON-NLS-1$
                    iterationErrMsg != null ? iterationErrMsg : Messages.FieldsOutputComposite_sigIterErr);
        default:
            return Status.OK_STATUS;
        }
    }

    enum INIT_STATUS {
        NONE, INITIALIZING, INITIALIZED, SIGNATURE_REC_ERR
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        cleanup();
        if (monoFont != null) {
            monoFont.dispose();
            monoFont = null;
        }
    }
}
