/*
 * Shows and edits the record-splitting settings of an AbstractConfiguration: minimum, maximum and
 * footer sizes, plus a signature string that can be typed or built in a dialog. Each text field
 * writes its value into the configuration as it changes and then tells the optional page listener
 * to refresh. updateSignatureButton pulls values back from the configuration into the widgets,
 * fills missing min/max sizes with defaults and enables the signature controls only when a
 * structure and input representation are set. The embedded RecordSplitIterationComposite is
 * refreshed after any change, and this class supplies it with the test file path, the run
 * condition and the record iterator.
 */
package org.talend.transform.components.spark.common.view.composite;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.ISignatureContainer;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.model.fields.Fields;
import org.talend.transform.components.spark.common.view.dialogs.CobolSignatureTableDialog;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizardPage;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordIteratorFactory;
import org.talend.transform.signature.fields.OperationFields;

public class SignatureComposite extends AbstractConfigurationComposite implements ISignatureContainer {

	private Text signatureText;
	private Button signatureButton;

	private Text minSizeText;
	private Text maxSizeText;
	private Text footerSizeText;
	private Label signatureLabel;

	/**
	 * Stays null until setPageListener is called, so edits made before then only update the
	 * configuration and no page refresh happens.
	 */
	private AbstractConfigWizardPage pageListener;

	/**
	 * Gets this composite as its ISignatureContainer, and updateState and selectSignature both
	 * refresh it after the signature settings change.
	 */
	private RecordSplitIterationComposite signatureTestComposite;

	public SignatureComposite(Composite parent, int style, AbstractConfiguration config) {
		super(parent, style, config);
		create();
	}

	public void setPageListener(AbstractConfigWizardPage listener) {
		this.pageListener = listener;
	}

	/**
	 * Create the container.
	 */
	private void create() {
		Composite parent = new Composite(this, SWT.NONE);

		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Five columns, and each child below spans all five, so the sizes row, the signature row
		// and the test panel are stacked in full-width rows.
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginWidth = 0;
		parent.setLayout(gridLayout);

		//create the first composite with the 3 fields min max and footer.
		this.createMinMaxFooterComposite(parent);

		//create the second composite with the 3 fields label - textbox- pushbutton
		this.createSignatureLabelTextButtonComposite(parent);

		signatureTestComposite = new RecordSplitIterationComposite(this, parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 5;
		signatureTestComposite.setLayoutData(gridData);

	}

	private void createMinMaxFooterComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 5;
		// The minimum height keeps the sizes row visible when the signature text box and test
		// panel claim the rest of the FILL_BOTH space.
		gridData.minimumHeight = 50;
		composite.setLayoutData(gridData);
		// Six columns hold the three label/text pairs side by side on one row.
		GridLayout gridLayout = new GridLayout(6, false);
		composite.setLayout(gridLayout);

		// Only the first label is indented (by 10), matching the indent of the signature label so
		// both rows line up on the left.
		this.minSizeText = createLabeledTextBox(composite, Messages.THConvertFileDialog_minSize, true,
				getConfiguration().getMinSize(), new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						getConfiguration().setMinSize(minSizeText.getText());
						if (pageListener != null) {
							pageListener.updatePageField();
						}
					}
				});

		this.maxSizeText = createLabeledTextBox(composite, Messages.THConvertFileDialog_maxSize, false,
				getConfiguration().getMaxSize(), new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						getConfiguration().setMaxSize(maxSizeText.getText());
						if (pageListener != null) {
							pageListener.updatePageField();
						}
					}
				});

		this.footerSizeText = createLabeledTextBox(composite, Messages.THConvertFileDialog_footerSize, false,
				getConfiguration().getFooterSize(), new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						getConfiguration().setFooterSize(footerSizeText.getText());
						if (pageListener != null) {
							pageListener.updatePageField();
						}
					}
				});

	}

	private void createSignatureLabelTextButtonComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 5;
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(5, false);
		composite.setLayout(gridLayout);

		signatureLabel = new Label(composite, SWT.NONE);
		signatureLabel.setText(Messages.THConvertFileDialog_signature);
		GridData layoutData = new GridData();
		layoutData.verticalAlignment = SWT.TOP;
		layoutData.horizontalIndent = 10;
		signatureLabel.setLayoutData(layoutData);

		GridData signatureTextData = new GridData(GridData.FILL_BOTH);
		signatureTextData.grabExcessHorizontalSpace = true;
		signatureTextData.horizontalSpan = 3;
		// The text spans three columns and ten rows, so the label and button (both top-aligned)
		// sit at its upper edge instead of being centred.
		signatureTextData.verticalSpan = 10;

		signatureText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		signatureText.setLayoutData(signatureTextData);
		// The configuration may have no signature yet; in that case the text box is left empty.
		if (getConfiguration().getSignature() != null) {
			signatureText.setText(getConfiguration().getSignature());
		}
		signatureText.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Unlike the modify listener below, this writes the signature back and notifies
				// the page with no equality check.
				getConfiguration().setSignature(signatureText.getText());
				if (pageListener != null) {
					pageListener.updatePageField();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		signatureText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// The check skips the write and the page refresh when the text already matches the
				// configuration, e.g. when selectSignature or updateSignatureButton has just
				// copied the configuration value into the box.
				if (!signatureText.getText().equals(getConfiguration().getSignature())) {
					getConfiguration().setSignature(signatureText.getText());
					if (pageListener != null) {
						pageListener.updatePageField();
					}
				}
			}
		});

		signatureButton = new Button(composite, SWT.NONE);
		GridData signatureButtonData = new GridData();
		signatureButtonData.verticalAlignment = SWT.TOP;
		signatureButton.setLayoutData(signatureButtonData);
		signatureButton.setText(Messages.THConvertFileDialog_configure_signature);

		signatureButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				selectSignature();

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * Adds a label and a text box to the parent's grid, puts in the starting value only if it is
	 * not null, and attaches the listener after that, so filling in the starting value does not
	 * fire it.
	 */
	private Text createLabeledTextBox(Composite parent, String labelText, boolean firstLabel, String defaultText,
			ModifyListener listener) {
		Label label = new Label(parent, SWT.NONE);
		if (firstLabel) {
			GridData labelLayoutData = new GridData();
			labelLayoutData.horizontalIndent = 10;
			label.setLayoutData(labelLayoutData);
		}
		label.setText(labelText);
		Text text = new Text(parent, SWT.BORDER);
		GridData textLayoutData = new GridData();
		textLayoutData.grabExcessHorizontalSpace = true;
		textLayoutData.horizontalAlignment = GridData.FILL;
		text.setLayoutData(textLayoutData);
		if (defaultText != null) {
			text.setText(defaultText);
		}
		text.addModifyListener(listener);
		return text;
	}

	/**
	 * Opens the signature dialog with fields rebuilt from the current signature where possible,
	 * otherwise with a fresh set from the structure, and stores the result only when the dialog
	 * ends with OK.
	 */
	private void selectSignature() {

		// Both the structure node and the input representation are needed below, to parse the
		// signature and to look up the encoding, so the method fails at once without them.
		if ((getConfiguration().getStructureNode() == null) || (getConfiguration().getInputRep() == null)) {
			throw new IllegalStateException("Missing arguments : structure and input representation");
		}

		Fields fields = null;
		Editor editor = Editor.getOrCreateEditor();
		StructNode structNode = getConfiguration().getStructureNode();
		String configSignature = getConfiguration().getSignature();

		boolean isFieldsConstructed = false;
		if ((configSignature != null) && (configSignature.length() > 0)) {
			// A signature that cannot be parsed, or that parses to null, is not reported; the code
			// falls through and starts from a fresh field set.
			try {
				fields = FieldUtil.fromSignatureFields(structNode, configSignature,
						getConfiguration().getSignatureFieldSize());
				isFieldsConstructed = (fields != null);
			} catch (Exception e) {
				isFieldsConstructed = false;
			}
		}

		if (!isFieldsConstructed) {
			String encoding = null;
			// The encoding comes from the representation on the structure when it has one by that
			// name; otherwise a runtime is created from the input representation name to get it.
			RepNode repNode = structNode.getRepByName(getConfiguration().getInputRep());
			if (repNode != null) {
				encoding = repNode.getEncoding();
			} else {
				RepRuntime repRuntime = RepRuntimeFactory.createRepRuntime(getConfiguration().getInputRep(),
						editor.getRuntimeEngine());
				encoding = repRuntime.getEncoding();
			}
			fields = new Fields(structNode, encoding);
		}

		CobolSignatureTableDialog dialog = new CobolSignatureTableDialog(getShell(), getConfiguration(), fields);
		int result = dialog.open();

		if (result == Window.OK) {
			// With no selected fields the signature is cleared; setting the text to "" then fires
			// the modify listener, and since "" does not equal null, that listener writes "" into
			// the configuration.
			if (dialog.getFields().getSelectedFields().size() > 0) {
				OperationFields sf = FieldUtil.toSignatureFields(dialog.getFields());
				getConfiguration().setSignature(sf.toString());
				signatureText.setText(getConfiguration().getSignature());
			} else {
				getConfiguration().setSignature(null);
				signatureText.setText(""); //$NON-NLS-1$
			}

			if (pageListener != null) {
				pageListener.updatePageField();
			}

			// Records the count of all dialog fields, not just the selected ones; this is the size
			// handed back to fromSignatureFields the next time the dialog is opened.
			getConfiguration().setSignatureFieldSize(Integer.toString(dialog.getFields().getFields().size()));

			signatureTestComposite.updateState();

		}

	}

	/**
	 * Copies only non-null configuration values into the boxes, and each setText runs that box's
	 * modify listener, which writes the same value back and notifies the page.
	 */
	public void updateSignatureButton() {
		if ((getConfiguration().getSignature() != null)
				&& !signatureText.getText().equals(getConfiguration().getSignature())) {
			signatureText.setText(getConfiguration().getSignature());
		}
		if ((getConfiguration().getMinSize() != null)
				&& !minSizeText.getText().equals(getConfiguration().getMinSize())) {
			minSizeText.setText(getConfiguration().getMinSize());
		}
		if ((getConfiguration().getMaxSize() != null)
				&& !maxSizeText.getText().equals(getConfiguration().getMaxSize())) {
			maxSizeText.setText(getConfiguration().getMaxSize());
		}

		if ((signatureButton != null) && (!signatureButton.isDisposed())) {
			// The signature controls are usable only when a structure and a non-blank input
			// representation are both set.
			if ((getConfiguration().getStructure() != null) && (getConfiguration().getInputRep() != null)
					&& (getConfiguration().getInputRep().trim().length() > 0)) {
				signatureButton.setEnabled(true);
				signatureText.setEnabled(true);
				signatureLabel.setEnabled(true);
			} else {
				signatureButton.setEnabled(false);
				signatureText.setEnabled(false);
				signatureLabel.setEnabled(false);
			}
		}
		// Case of structure change: signature size should be reevaluate.
		if ((getConfiguration().getMinSize() == null) || (getConfiguration().getMinSize().length() == 0)
				|| (getConfiguration().getMaxSize() == null) || (getConfiguration().getMaxSize().length() == 0)) {
			// Defaults are computed once for both sizes, but a size that already has a value keeps
			// it: with min "" and max "120" only min is set, from sizes[0].
			String[] sizes = FieldUtil.createDefaultMinMaxSize(getConfiguration().getStructureNode(),
					getConfiguration().getInputRep());
			if ((getConfiguration().getMinSize() == null) || (getConfiguration().getMinSize().length() == 0)) {
				getConfiguration().setMinSize(sizes[0]);
				minSizeText.setText(getConfiguration().getMinSize());
			}
			if ((getConfiguration().getMaxSize() == null) || (getConfiguration().getMaxSize().length() == 0)) {
				getConfiguration().setMaxSize(sizes[1]);
				maxSizeText.setText(getConfiguration().getMaxSize());
			}
		}
		// Runs after the enabling block, so equal non-empty sizes (e.g. "80" and "80") switch the
		// signature controls off even when structure and input representation are set.
		if (((getConfiguration().getMinSize() != null) && (getConfiguration().getMinSize().length() > 0))
				&& (getConfiguration().getMinSize().equals(getConfiguration().getMaxSize()))) {
			signatureButton.setEnabled(false);
			signatureText.setEnabled(false);
			signatureLabel.setEnabled(false);
		}
	}

	@Override
	public void updateState() {
		//Check if min max size are equals.
		footerSizeText.setEnabled(!minSizeText.getText().equals(maxSizeText.getText()));
		updateSignatureButton();
		signatureTestComposite.updateState();
	}

	@Override
	public boolean canTestRun() {
		// Equal sizes give no test run whatever the signature is; otherwise a run needs a
		// non-blank signature.
		if (minSizeText.getText().equals(maxSizeText.getText())) {
			return false;
		}
		if (signatureText.getText().trim().length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setTestFile(String testFilePath) {
		getConfiguration().setTestSignatureFilePath(testFilePath);
	}

	@Override
	public String getTestFile() {
		return getConfiguration().getTestSignatureFilePath();
	}

	@Override
	public IRecordIterator getRecordIterator() {
		// The iterator is built from the configuration's signature rather than the text box,
		// together with the footer size read as an int.
		return RecordIteratorFactory.createFieldsSignatureRecordIterator(getConfiguration().getSignature(), 0,
				4194304, getConfiguration().getFooterSizeAsInt());
	}

}
