/*
 * A panel for trying the current signature against a sample file and showing the report it prints.
 * The file path is shared with an ISignatureContainer: the path text writes every edit into it,
 * and updateState reads it back. The Run button runs the test only when the container yields a
 * signature, says it is complete, and the path is non-empty. On click, createTestRunnable captures
 * the signature and path. runTest then streams the file through a SignatureReport and puts the
 * captured output into the report text on the UI thread.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.dialogs.ISignatureContainer;
import org.talend.transform.signature.Signature;
import org.talend.transform.signature.utils.SignatureReport;

/**
 * Manages input of a test signature.
 */
public class SignatureTestComposite extends Composite {

    /**
     * Created disabled and only enabled by updateState, so it stays off until a path and a usable
     * signature exist.
     */
    private Button runButton;

    private Text filePathText;

    private ISignatureContainer signatureContainer;

    private Text reportText;

    private Label fileLabel;

    private Group testGroup;

    /**
     * The container must be stored before populate runs, because fillSignatureTestBar reads its
     * test file and wires listeners that call back into it.
     */
    public SignatureTestComposite(ISignatureContainer signatureContainer, Composite parent, int style) {
        super(parent, style);
        this.signatureContainer = signatureContainer;
        GridLayout gridLayout = new GridLayout();
        setLayout(gridLayout);
        populate();
    }

    private void populate() {
        testGroup = new Group(this, SWT.NONE);
        testGroup.setLayout(new GridLayout());
        testGroup.setText(Messages.test_signature);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        testGroup.setLayoutData(gridData);

        Composite composite = new Composite(testGroup, SWT.NONE);
        // Four columns hold the file label, path text, browse button and Run button on one row;
        // the report text spans all four on the row below.
        GridLayout layout = new GridLayout(4, false);
        layout.marginBottom = 10;
        layout.marginRight = 10;
        layout.marginTop = 10;
        layout.marginLeft = 10;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(gridData);
        // populate Signature test composite
        fillSignatureTestBar(composite);
    }

    private void fillSignatureTestBar(Composite composite) {
        fileLabel = new Label(composite, SWT.NONE);
        fileLabel.setText(Messages.test_signature_file_label);
        filePathText = new Text(composite, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        filePathText.setLayoutData(gridData);
        // Every edit, whether typed or set by code, pushes the text into the container and
        // refreshes enablement, so the container always holds what the field shows.
        filePathText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                signatureContainer.setTestFile(filePathText.getText());
                updateState();
            }
        });
        // This setText fires the modify listener above, but runButton is still null here, so
        // updateState returns without touching widgets that do not exist yet.
        if (signatureContainer.getTestFile() != null) {
            filePathText.setText(signatureContainer.getTestFile());
        }
        Button button = new Button(composite, SWT.PUSH);
        button.setText("..."); //$NON-NLS-1$
        button.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
                dialog.setFilterNames(new String[] { "All Files (*.*)" });
                dialog.setFilterExtensions(new String[] { "*.*" }); //$NON-NLS-1$

                String result = dialog.open();
                // A cancelled dialog returns null and leaves the current path as it was; setText
                // below also fires the modify listener.
                if (result != null) {
                    filePathText.setText(result);
                    signatureContainer.setTestFile(result);
                }
            }

        });
        runButton = new Button(composite, SWT.PUSH);
        runButton.setText("Run"); //$NON-NLS-1$
        runButton.setEnabled(false);

        runButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // BusyIndicator runs the runnable synchronously on the UI thread and shows a busy
                // cursor meanwhile, so the panel is blocked until the report is produced.
                BusyIndicator.showWhile(Display.getDefault(), createTestRunnable());
            }
        });
        reportText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        // The font is an OS resource created by this panel, so it is released through the report
        // text's dispose listener rather than left to the display.
        final Font monospaceFont = new Font(reportText.getDisplay(), new FontData("Courier New", 10, SWT.NORMAL));
        reportText.setFont(monospaceFont);
        reportText.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                monospaceFont.dispose();
            }
        });
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        gridData.heightHint = 130;
        reportText.setLayoutData(gridData);
    }

    private Runnable createTestRunnable() {
        // Signature and path are read when Run is clicked, so later edits do not change a test
        // already started.
        final Signature signature = this.getSignature();
        final String filePath = filePathText.getText();
        return new Runnable() {

            @Override
            public void run() {
                try {
                    runTest(signature, filePath);
                } catch (IOException e) {
                    // Opening or reading the file can throw IOException; it is turned into an
                    // error dialog that includes the exception message.
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog.openError(Display.getDefault().getActiveShell(), "Signature Test Error",
                                    "Error trying to launch signature test : " + e.getMessage());
                        }

                    });
                }
            }
        };
    }

    private Signature getSignature() {
        return signatureContainer.getSignature();
    }

    private void runTest(Signature signature, String filepath) throws IOException {
        File file = new File(filepath);
        // A missing or unreadable path shows an error dialog and leaves the previous report text
        // unchanged.
        if (file.exists() && file.canRead()) {
            InputStream stream = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                SignatureReport signatureReport = new SignatureReport(signature);

                // The report is collected in memory first; the input stream is closed in the
                // finally block whether the report succeeds or throws.
                signatureReport.report(stream, new PrintStream(baos));
            } finally {
                stream.close();
            }
            // Bytes are decoded with the platform default charset.
            final String reportContent = new String(baos.toByteArray());
            // When called from the UI thread, as under BusyIndicator, syncExec runs the update
            // immediately.
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    reportText.setText(reportContent);
                }
            });

        } else {
            MessageDialog.openError(Display.getDefault().getActiveShell(), "Test File not valid", "Please fix test file path : " //$NON-NLS-1$
                    + filepath);
        }
    }

    public void updateState() {
        if (runButton != null) {
            // Pulls a path set elsewhere into the field; the setText re-enters updateState through
            // the modify listener, and that second pass sees equal text and stops.
            if (signatureContainer.getTestFile() != null && !filePathText.getText().equals(signatureContainer.getTestFile())) {
                filePathText.setText(signatureContainer.getTestFile());
            }
            // The whole group is greyed out while the container cannot build a signature, for
            // example when its required field is empty.
            boolean isSignatureTestEnabled = signatureContainer.getSignature() != null;
            testGroup.setEnabled(isSignatureTestEnabled);
            fileLabel.setEnabled(isSignatureTestEnabled);
            filePathText.setEnabled(isSignatureTestEnabled);
            reportText.setEnabled(isSignatureTestEnabled);
            runButton.setEnabled(isSampleFileValid() && signatureContainer.isSignatureComplete() && isSignatureTestable());
        }
    }

    private boolean isSignatureTestable() {
        if (signatureContainer.getSignature() != null) {
            return true;
        }
        return false;
    }

    /**
     * Only checks that some text is present; whether the file exists and is readable is checked
     * later in runTest.
     */
    private boolean isSampleFileValid() {
        if (filePathText.getText() != null && filePathText.getText().length() > 0) {
            return true;
        }
        return false;
    }
}
