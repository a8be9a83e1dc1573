/*
 * Test panel for record splitting: the user picks a file, presses Run and sees a report of how the
 * container's record iterator cuts that file. The path text and the ISignatureContainer are kept
 * in step both ways: typing or browsing writes the path into the container, and updateState copies
 * the container's path back. updateState also enables the controls only when canTestRun holds and
 * a non-blank path is present. Widgets are built before listeners are attached, and the split runs
 * on the UI thread behind a busy cursor.
 */
package org.talend.transform.components.spark.common.view.composite;

import java.io.File;
import java.io.FileInputStream;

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
import org.talend.transform.components.spark.common.control.ISignatureContainer;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordReport;

public class RecordSplitIterationComposite extends Composite {

	private Button runButton;
	private Label fileLabel;
	private Text filePathText;
	private Button filePathButton;
	private ISignatureContainer signatureContainer;
	private Text reportText;
	private Group testGroup;

	public RecordSplitIterationComposite(ISignatureContainer container, Composite parent,
			int type) {
		super(parent, type);
		this.signatureContainer = container;
		// Widgets must exist before listeners can be added to them, so the presentation is built
		// first.
		initPresentation();
		initListner();
	}

	private void initPresentation() {
		setLayout(new GridLayout());
		testGroup = new Group(this, SWT.NONE);
		testGroup.setLayout(new GridLayout());
		testGroup.setText(Messages.test_record_split);
		GridData testGroupGridData = new GridData(GridData.FILL_BOTH);
		testGroup.setLayoutData(testGroupGridData);

		Composite testGroupComposite = new Composite(testGroup, SWT.NONE);
		// Four columns hold the label, path text, browse button and Run button on one row; the
		// report below spans all four.
		GridLayout layout = new GridLayout(4, false);
		layout.verticalSpacing = 10;
		layout.marginBottom = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		testGroupComposite.setLayout(layout);
		testGroupComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		fileLabel = new Label(testGroupComposite, SWT.NONE);
		fileLabel.setText(Messages.test_signature_file_label);
		filePathText = new Text(testGroupComposite, SWT.BORDER);
		// The container must already hold a non-null path here, because SWT's Text.setText rejects
		// null.
		filePathText.setText(signatureContainer.getTestFile());
		GridData filePathTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		filePathText.setLayoutData(filePathTextGridData);

		filePathButton = new Button(testGroupComposite, SWT.PUSH);
		filePathButton.setText("...");

		runButton = new Button(testGroupComposite, SWT.PUSH);
		runButton.setText("Run");
		// Run starts disabled; updateState enables it once a test can run and a path is entered.
		runButton.setEnabled(false);

		reportText = new Text(testGroupComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		// SWT fonts are operating-system resources, so this one is disposed together with the
		// report text below.
		final Font monospaceFont = new Font(reportText.getDisplay(), new FontData("Courier New", 10, SWT.NORMAL));
		reportText.setFont(monospaceFont);
		reportText.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				monospaceFont.dispose();
			}
		});
		GridData reportTextGridData = new GridData(GridData.FILL_BOTH);
		reportTextGridData.horizontalSpan = 4;
		reportTextGridData.verticalSpan = 20;
		reportText.setLayoutData(reportTextGridData);
	}

	private void initListner() {
		filePathText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Fires on every change, including the setText calls made by the browse button and
				// by updateState.
				signatureContainer.setTestFile(filePathText.getText());
				updateState();
			}

		});

		filePathButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final int MODE = SWT.OPEN;
				FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), MODE);
				String[] filterExt = { "*.*" };
				String[] descExt = { "All Files (*.*)" };
				dialog.setFilterNames(descExt);
				dialog.setFilterExtensions(filterExt);
				String result = dialog.open();
				// A cancelled dialog returns null and leaves the current path as it was.
				if (result != null) {
					filePathText.setText(result);
					signatureContainer.setTestFile(result);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});

		runButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Runs the split synchronously on the UI thread, showing a busy cursor until it
				// finishes.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						splitFileToRecords();
					}

				});

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});
	}

	/**
	 * Splits the whole file, from offset 0 to its length, and shows the pretty-printed
	 * RecordReport. Any exception, such as a missing file or a failed split, goes to an error
	 * dialog instead, and try-with-resources closes the stream either way.
	 */
	private void splitFileToRecords() {
		File file = new File(filePathText.getText());
		try (FileInputStream stream = new FileInputStream(file)) {
			IRecordIterator recordIterator = signatureContainer.getRecordIterator();
			recordIterator.initialize(stream, 0, file.length());
			RecordReport recordReport = new RecordReport(recordIterator);

			String recordStatement = recordReport.prettyPrint();
			reportText.setText(recordStatement);
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Test file not valid, please fix it", e.getMessage());
		}

	}

	public void updateState() {
		if (runButton == null) {
			return;
		}
		// The container's path is copied only when it differs, because setText fires the modify
		// listener, which writes the path back and calls updateState again.
		if (signatureContainer.getTestFile() != null && !filePathText.getText().equals(signatureContainer.getTestFile())) {
			filePathText.setText(signatureContainer.getTestFile());
		}
		if (signatureContainer.canTestRun()) {
			filePathText.setEnabled(true);
			filePathButton.setEnabled(true);
			// A path made only of spaces counts as no file, so Run stays disabled.
			boolean isFileOk = filePathText.getText() != null && filePathText.getText().trim().length() != 0;
			runButton.setEnabled(isFileOk);
			reportText.setEnabled(isFileOk);
		} else {
			runButton.setEnabled(false);
			reportText.setEnabled(false);
			filePathText.setEnabled(false);
			filePathButton.setEnabled(false);
		}
	}

}
