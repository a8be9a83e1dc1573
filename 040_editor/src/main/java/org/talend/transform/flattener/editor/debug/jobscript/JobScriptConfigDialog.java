/*
 * Dialog that edits its own copy of a JobScriptConfig: the constructor copies the given config,
 * the dialog area fills each widget from that copy, and each widget listener writes changes into
 * the copy at once. The caller reads the edited copy through getConfig after the dialog closes and
 * decides whether to apply it; the config passed in is never changed here. The shell takes both
 * its size and its position from the bounds given to the constructor.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.flattener.editor.debug.jobscript.JobScriptConfig.OutputType;

public class JobScriptConfigDialog extends TrayDialog {

	/**
	 * Supplies the shell size in configureShell and getInitialSize and its position in
	 * getInitialLocation.
	 */
	private Rectangle bounds;
	
	private JobScriptConfig config;

	private Text inputFileText;

	private Text outputFolderText;

	private Combo outputTypeCombo;

	private Text horizontalSpacingText;

	private Text verticalSpacingText;
	
	public JobScriptConfigDialog(Shell shell, Rectangle bounds, JobScriptConfig config) {
		super(shell);
		this.bounds = bounds;
		// Works on a copy so that edits made while the dialog is open do not reach the caller's
		// config.
		this.config = new JobScriptConfig(config);
	}
	
    @Override
    protected void configureShell(Shell shell) {
    	
    	shell.setText("Job Script Configuration");
    	
    	shell.setSize(bounds.width, bounds.height);
    	
    	super.configureShell(shell);
    }

    /**
     * Returning the bounds here as well as in getInitialLocation makes the dialog open exactly
     * over the given rectangle rather than at a computed default.
     */
    @Override
    protected Point getInitialSize() {
    	return new Point(bounds.width, bounds.height);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
    	return new Point(bounds.x, bounds.y);
    }
    
    /**
     * OK is created as the default button, so Enter confirms the dialog.
     */
    protected void createButtonsForButtonBar(Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		
		// These locals are reused by each section below; each block assigns them again before use.
		Composite compo = null;
		Label label = null;
		Button button = null;
		
		// File location section
		{
			compo = new Composite(composite, SWT.NONE);
			compo.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Three columns per row: a label, the path text and a browse button.
			compo.setLayout(new GridLayout(3, false));
			
			label = new Label(compo, SWT.NONE);
			label.setText("Input File");
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			
			// Read-only, so the path can only change through the browse dialog, which updates both
			// the text and the config.
			inputFileText = new Text(compo, SWT.BORDER | SWT.READ_ONLY);
			inputFileText.setText(config.getInputFilePath());
			inputFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			button = new Button(compo, SWT.PUSH);
			button.setText("...");
			button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectInputFile();
				}
			});
			
			label = new Label(compo, SWT.NONE);
			label.setText("Output Folder");
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			
			outputFolderText = new Text(compo, SWT.BORDER | SWT.READ_ONLY);
			outputFolderText.setText(config.getOutputFolderPath());
			outputFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			button = new Button(compo, SWT.PUSH);
			button.setText("...");
			button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectOutputFolder();
				}
			});
		}

		// Separator
		{
			label = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		// Output type section
		{
			compo = new Composite(composite, SWT.NONE);
			compo.setLayoutData(new GridData(GridData.FILL_BOTH));
			compo.setLayout(new GridLayout());
			outputTypeCombo = new Combo(compo, SWT.READ_ONLY);
			outputTypeCombo.setItems(JobScriptConfig.OUTPUT_TYPES);
			// Selecting by id works only because each type's id equals its index in OUTPUT_TYPES.
			outputTypeCombo.select(config.getOutputType().id());
			outputTypeCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Maps the combo index back to a type through its id; the same id-equals-index
					// rule applies.
					OutputType selected = OutputType.getType(outputTypeCombo.getSelectionIndex());
					selectOutputType(selected);
				}
			});
		}
		
		// Separator
		{
			label = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		// Spacing section
		{
			compo = new Composite(composite, SWT.NONE);
			compo.setLayoutData(new GridData(GridData.FILL_BOTH));
			compo.setLayout(new GridLayout(3, false));
			
			label = new Label(compo, SWT.NONE);
			label.setText("Horizontal spacing");
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			// Read-only text that only mirrors the scale value; updateHorizontalSpacing keeps the
			// two and the config in step.
			horizontalSpacingText = new Text(compo, SWT.BORDER | SWT.READ_ONLY);
			horizontalSpacingText.setText(Integer.toString(config.getHorizontalSpacing()));
			GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			layoutData.widthHint = 50;
			horizontalSpacingText.setLayoutData(layoutData);
			// The scale limits come from the config constants, so the chosen spacing always lies
			// between 1 and 12.
			Scale hScale = new Scale(compo, SWT.NONE);
			hScale.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			hScale.setMinimum(JobScriptConfig.HORIZONTAL_SPACING_MIN_VALUE);
			hScale.setMaximum(JobScriptConfig.HORIZONTAL_SPACING_MAX_VALUE);
			hScale.setIncrement(1);
			hScale.setSelection(config.getHorizontalSpacing());
			hScale.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateHorizontalSpacing(hScale.getSelection());
				}
			});
			
			label = new Label(compo, SWT.NONE);
			label.setText("Vertical spacing");
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			verticalSpacingText = new Text(compo, SWT.BORDER | SWT.READ_ONLY);
			verticalSpacingText.setText(Integer.toString(config.getVerticalSpacing()));
			layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			layoutData.widthHint = 50;
			verticalSpacingText.setLayoutData(layoutData);
			Scale vScale = new Scale(compo, SWT.NONE);
			vScale.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Vertical limits are 1 to 6, narrower than the horizontal ones.
			vScale.setMinimum(JobScriptConfig.VERTICAL_SPACING_MIN_VALUE);
			vScale.setMaximum(JobScriptConfig.VERTICAL_SPACING_MAX_VALUE);
			vScale.setIncrement(1);
			vScale.setSelection(config.getVerticalSpacing());
			vScale.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateVerticalSpacing(vScale.getSelection());
				}
			});
		}
	
		return composite;
	}

	/**
	 * The file dialog returns null when cancelled; null or empty results leave the config and the
	 * text untouched.
	 */
	private void selectInputFile() {
		FileDialog dialog = new FileDialog(getParentShell());
		String fileName = dialog.open();
		if (fileName != null && !fileName.isEmpty()) {
			config.setInputFilePath(fileName);
			inputFileText.setText(fileName);
		}
	}

	/**
	 * Same rule as selectInputFile: a cancelled or empty folder choice changes nothing.
	 */
	private void selectOutputFolder() {
		DirectoryDialog dialog = new DirectoryDialog(getParentShell());
		String folder = dialog.open();
		if (folder != null && !folder.isEmpty()) {
			config.setOutputFolderPath(folder);
			outputFolderText.setText(folder);
		}
	}

	private void selectOutputType(OutputType type) {
		config.setOutputType(type);
	}
	
	/**
	 * Updates the text and the config together so that what is shown is what getConfig returns.
	 */
	private void updateHorizontalSpacing(int value) {
		horizontalSpacingText.setText(Integer.toString(value));
		config.setHorizontalSpacing(value);
	}

	private void updateVerticalSpacing(int value) {
		verticalSpacingText.setText(Integer.toString(value));
		config.setVerticalSpacing(value);
	}
	
	/**
	 * Returns the dialog's own working copy, not a further copy, so later changes to it show up in
	 * the caller's reference.
	 */
	public JobScriptConfig getConfig() {
		return config;
	}
}
