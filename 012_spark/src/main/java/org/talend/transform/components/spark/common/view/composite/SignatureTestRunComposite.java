/*
 * Lets the user pick a sample file, run the group's record iterator over it and see the resulting
 * record report. The path text writes through to the shared configuration and enables the run
 * button and report only while it is non-empty. showConfiguration disables the file controls
 * unless the configuration is valid and not fixed-length, and getStatus turns a missing path or
 * missing sample file into a warning. A run reads the whole file on the UI thread under a busy
 * cursor and reports failures in an error dialog.
 */
package org.talend.transform.components.spark.common.view.composite;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.components.spark.common.view.group.AbstractSignatureConfigurationGroup;
import org.talend.transform.components.spark.common.view.utils.ModifyControlListener;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordReport;
import org.talend.transform.signature.SignatureType;

/**
 * Composite to configure a test file for a signature</br>
 *
 */
public class SignatureTestRunComposite<C extends IConfiguration> extends AbstractSignatureConfigurationComposite<C> {

	private Text filePathText;
	private Button filePathButton;
	private Button runButton;
	private Text reportText;

	public SignatureTestRunComposite(AbstractSignatureConfigurationGroup<C> config) {
		// The group serves both as the SWT parent and as the configuration owner, so it must
		// itself be a Composite.
		super(config, config);
		initializePresentation();
		initializeListner();
	}

	protected void initializePresentation() {
		// initialize parent
		this.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.setLayout(new GridLayout());

		Group testGroup = new Group(this, SWT.NULL);
		testGroup.setLayout(new GridLayout());
		testGroup.setText(Messages.test_record_split);
		GridData testGroupGridData = new GridData(GridData.FILL_BOTH);
		testGroup.setLayoutData(testGroupGridData);

		Composite testGroupComposite = new Composite(testGroup, SWT.NULL);
		GridLayout layout = new GridLayout(4, false);
		layout.verticalSpacing = 10;
		layout.marginBottom = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		testGroupComposite.setLayout(layout);
		testGroupComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create fields
		final Label fileLabel = new Label(testGroupComposite, SWT.NONE);
		fileLabel.setText(Messages.test_signature_file_label);
		filePathText = new Text(testGroupComposite, SWT.BORDER);
		final GridData filePathTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		filePathText.setLayoutData(filePathTextGridData);
		filePathButton = new Button(testGroupComposite, SWT.PUSH);
		filePathButton.setText("..."); //$NON-NLS-1$
		runButton = new Button(testGroupComposite, SWT.PUSH);
		runButton.setText(Messages.SignatureTestRunComposite_runBtn);
		// Stays disabled until the path text holds a value.
		runButton.setEnabled(false);
		reportText = new Text(testGroupComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		// The font holds an OS resource, so it is disposed together with the report text below.
		final Font monospaceFont = new Font(reportText.getDisplay(), new FontData("Courier New", 10, SWT.NORMAL)); //$NON-NLS-1$
		reportText.setFont(monospaceFont);
		reportText.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				monospaceFont.dispose();
			}
		});
		final GridData reportTextGridData = new GridData(GridData.FILL_BOTH);
		// The report spans all four columns of the grid: label, path, browse button and run
		// button.
		reportTextGridData.horizontalSpan = 4;
		reportTextGridData.verticalSpan = 20;
		reportText.setLayoutData(reportTextGridData);
	}

	private void configureFilePath(String newValue) {
		String oldValue = getConfigurationGroup().getConfiguration().getTestSignatureFilePath();
		getConfigurationGroup().getConfiguration().setTestSignatureFilePath(newValue);
		// Revalidates only when the path actually changes.
		if (!newValue.equals(oldValue)) {
			getConfigurationGroup().validateConfiguration(false);
		}
	}

	protected void initializeListner() {
		this.filePathText.addModifyListener(new ModifyControlListener(filePathText) {

			@Override
			protected void onModify(String newValue) {
				configureFilePath(newValue);
			}

			@Override
			protected void onInvalid() {
				// An empty path disables running and the report; a non-empty one re-enables both.
				runButton.setEnabled(false);
				reportText.setEnabled(false);
			}

			@Override
			protected void onValid() {
				runButton.setEnabled(true);
				reportText.setEnabled(true);
			}

			@Override
			protected boolean isValid(String newValue) {
				return !newValue.isEmpty();
			}
		});
		filePathButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
				dialog.setFilterNames(new String[] { "All Files (*.*)" }); //$NON-NLS-1$
				dialog.setFilterExtensions(new String[] { "*.*" }); //$NON-NLS-1$
				// open returns null when the dialog is cancelled, which leaves the current path
				// unchanged.
				String result = dialog.open();
				if (result != null) {
					// Setting the text fires the modify listener above, which stores the path in
					// the configuration.
					filePathText.setText(result);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		runButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// showWhile runs the test synchronously on the UI thread while showing a busy
				// cursor.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						runSignatureOnTestFile();
					}
				});

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	protected void runSignatureOnTestFile() {
		File file = new File(filePathText.getText());
		// Try-with-resources closes the stream even when iteration fails; a missing file throws
		// here and ends in the error dialog.
		try (FileInputStream stream = new FileInputStream(file)) {
			// Run the record splitter and dump out the records found along
			// with the signature values
			// Setup the iterator
			IRecordIterator recordIterator = getConfigurationGroup().getRecordIterator();
			// Starting at offset 0 with the file's length makes the iterator cover the whole file.
			recordIterator.initialize(stream, 0L, file.length());

			RecordReport recordReport = new RecordReport(recordIterator);
			reportText.setText(recordReport.prettyPrint());
		} catch (Exception e) {
			// Any failure leaves the previous report text in place and shows only the exception
			// message.
			MessageDialog.openError(getShell(), Messages.SignatureTestRunComposite_runErr, e.getMessage());
		}
	}

	@Override
	public IStatus showConfiguration(C config, boolean initializingState) {
		if (initializingState) {
			filePathText.setText(config.getTestSignatureFilePath());
		}

		// Fixed-length signatures, as well as invalid configurations, lock the test controls.
		boolean isValidConfiguration = config.isValid() && SignatureType.FIXED_LENGTH != config.getSignatureType();
		filePathText.setEnabled(isValidConfiguration);
		filePathButton.setEnabled(isValidConfiguration);
		// Run is allowed only with a valid configuration and a non-empty stored test path. For
		// example, a valid separator configuration with an empty path keeps Run disabled.
		boolean canRunTest = isValidConfiguration && !config.getTestSignatureFilePath().isEmpty();
		runButton.setEnabled(canRunTest);
		reportText.setEnabled(canRunTest);
		if (isValidConfiguration) {
			return getStatus();
		}
		// With the test controls locked, this panel contributes no warning.
		return Status.OK_STATUS;
	}

	private IStatus getStatus() {
		String testFile = filePathText.getText();
		if (testFile.isEmpty()) {
			return new Status(IStatus.WARNING, "org.talend.transform.components.spark",
					Messages.SignatureTestRunComposite_noFile_warn);
		}
		// Both checks yield warnings, not errors; this second one warns when
		// SignatureUtil.getSampleFile returns null for the configuration.
		File sampleFile = SignatureUtil.getSampleFile(getConfigurationGroup().getConfiguration());
		if (sampleFile == null) {
			return new Status(IStatus.WARNING, "org.talend.transform.components.spark",
					Messages.SignatureTestRunComposite_fileDne_warn);
		}
		return Status.OK_STATUS;
	}

}
