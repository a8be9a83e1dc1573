/*
 * Dialog that edits a private copy of a job script configuration through browse buttons for the
 * input file and output folder, a combo for the output type, and two sliders for the spacings.
 * Each control writes its value into the copy as soon as it changes; the read-only text fields
 * only mirror those values. The shell takes its size and position from the bounds given at
 * construction. getConfig returns the copy with any edits made, whether the dialog ended with OK
 * or Cancel, so the caller must check the return code of open before applying it.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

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

public class JobScriptConfigDialog extends TrayDialog {

   /**
    * Size and screen position used for the shell, supplied by the caller.
    */
   private Rectangle bounds;

   private JobScriptConfig config = null;

   private Text inputFileText;

   private Text outputFolderText;

   private Combo outputTypeCombo;

   private Text horizontalSpacingText;

   private Text verticalSpacingText;

   public JobScriptConfigDialog(Shell shell, Rectangle bounds, JobScriptConfig config) {
      super(shell);
      this.bounds = bounds;
      // Works on a copy, so edits do not reach the caller's config unless the caller reads
      // getConfig and applies it.
      this.config = new JobScriptConfig(config);
   }

   @Override
   protected void configureShell(Shell shell) {
      shell.setText("Job Script Configuration");
      shell.setSize(bounds.width, bounds.height);
      super.configureShell(shell);
   }

   @Override
   protected Point getInitialSize() {
      // getInitialSize and getInitialLocation both use the given bounds, so the dialog opens at
      // exactly the size and place the caller asked for.
      return new Point(bounds.width, bounds.height);
   }

   @Override
   protected Point getInitialLocation(Point initialSize) {
      return new Point(bounds.x, bounds.y);
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent) {
      // OK is the default button, so pressing Enter accepts the dialog.
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
   }

   @Override
   protected Control createDialogArea(Composite parent) {

      Composite composite = (Composite) super.createDialogArea(parent);

      Composite compo = new Composite(composite, SWT.NONE);
      compo.setLayoutData(new GridData(GridData.FILL_BOTH));
      // Three columns per row: label, path field, browse button.
      compo.setLayout(new GridLayout(3, false));

      Label label = new Label(compo, SWT.NONE);
      label.setText("Input File");
      label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

      // Read-only, so the path changes only through the browse button, which also updates the
      // config.
      inputFileText = new Text(compo, SWT.BORDER | SWT.READ_ONLY);
      inputFileText.setText(config.getInputFilePath());
      inputFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      Button button = new Button(compo, SWT.PUSH);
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

      // Separators go into the outer composite, between the three groups of controls.
      label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
      label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      compo = new Composite(composite, SWT.NONE);
      compo.setLayoutData(new GridData(GridData.FILL_BOTH));
      compo.setLayout(new GridLayout());

      outputTypeCombo = new Combo(compo, SWT.READ_ONLY);
      outputTypeCombo.setItems(JobScriptConfig.OUTPUT_TYPES);
      // Selects by id, which works because ids equal positions in OUTPUT_TYPES.
      outputTypeCombo.select(config.getOutputType().id());
      outputTypeCombo.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            // The combo index is turned back into a type through the same id mapping.
            selectOutputType(JobScriptConfig.OutputType.getType(outputTypeCombo.getSelectionIndex()));
         }
      });

      label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
      label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      compo = new Composite(composite, SWT.NONE);
      compo.setLayoutData(new GridData(GridData.FILL_BOTH));
      compo.setLayout(new GridLayout(3, false));

      label = new Label(compo, SWT.NONE);
      label.setText("Horizontal spacing");
      label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

      // Shows the slider's value; updateHorizontalSpacing sets it, and it cannot be typed into.
      horizontalSpacingText = new Text(compo, SWT.BORDER | SWT.READ_ONLY);
      horizontalSpacingText.setText(Integer.toString(config.getHorizontalSpacing()));
      GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      layoutData.widthHint = 50;
      horizontalSpacingText.setLayoutData(layoutData);

      final Scale hScale = new Scale(compo, SWT.NONE);
      hScale.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Range 1 to 12 comes from the config constants, and the starting position is the copied
      // config's spacing.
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

      final Scale vScale = new Scale(compo, SWT.NONE);
      vScale.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Range 1 to 6, taken from the config constants.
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

      return composite;
   }

   private void selectInputFile() {
      FileDialog dialog = new FileDialog(getParentShell());
      String fileName = dialog.open();
      // A cancelled file dialog returns null, and then nothing changes; an empty result is ignored
      // as well.
      if (fileName != null && !fileName.isEmpty()) {
         config.setInputFilePath(fileName);
         inputFileText.setText(fileName);
      }
   }

   private void selectOutputFolder() {
      DirectoryDialog dialog = new DirectoryDialog(getParentShell());
      String folder = dialog.open();
      if (folder != null && !folder.isEmpty()) {
         config.setOutputFolderPath(folder);
         outputFolderText.setText(folder);
      }
   }

   private void selectOutputType(JobScriptConfig.OutputType type) {
      config.setOutputType(type);
   }

   /**
    * Keeps the text field and the config in step with the slider.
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
    * Returns the edited copy, not the config passed to the constructor.
    */
   public JobScriptConfig getConfig() {
      return config;
   }

}
