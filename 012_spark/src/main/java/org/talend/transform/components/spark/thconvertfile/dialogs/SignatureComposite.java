/*
 * Builds an SWT panel that edits a record signature and min and max size strings held in an
 * ISignatureData object, and keeps those widgets and the config in step. Text listeners write each
 * edit straight into config and, once setPageListener has been called, report the matching
 * TDMPageField name to the page listener. The configure button opens a CobolSignatureTableDialog
 * over Fields built from the structure node and stores the chosen fields back as a signature
 * string. updateState pulls config values into the widgets, fills empty sizes with defaults,
 * disables signature editing when it cannot apply, and refreshes the embedded
 * SignatureTestComposite; getSignature parses the stored string for callers.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.fields.FieldUtil;
import org.talend.transform.components.spark.thconvertfile.fields.Fields;
import org.talend.transform.components.spark.thconvertfile.wizards.IPageFieldListener;
import org.talend.transform.components.spark.thconvertfile.wizards.SignatureTestComposite;
import org.talend.transform.components.spark.thconvertfile.wizards.TDMPageField;
import org.talend.transform.signature.Signature;
import org.talend.transform.signature.SignatureFactory;
import org.talend.transform.signature.fields.OperationFields;

/**
 * Implement signature configuration
 *
 */
public class SignatureComposite extends Composite implements IUpdateState, ISignatureContainer {
	/**
	 * signature
	 */
	private Text signatureText;
	/**
	 * signature Button
	 */
	private Button signatureButton;
	/**
	 * Signature configuration
	 */
	private ISignatureData config;

	/**
	 * Left indent given to the min-size and signature labels, which sit in the first column of
	 * their rows.
	 */
	private int horizontalIndent;

	private Text minSizeText;

	private Text maxSizeText;

	private Label signatureLabel;

	private IPageFieldListener pageListener;

	private boolean isSignatureComplete = true;

	/**
	 * Built with this panel as its container; refreshed after a confirmed signature dialog and on
	 * every updateState.
	 */
	private SignatureTestComposite signatureTestComposite;
	
	/**
	 * SignatureComposite constructor method
	 * 
	 * @param parent
	 * @param style
	 * @param marginWidth
	 * @param horizontalIndent
	 * @param config
	 */
	public SignatureComposite(final Composite parent, final int style, final int marginWidth, final int horizontalIndent, final ISignatureData config) {
		// create() runs inside the constructor, so config must be non-null here; pageListener is
		// still null, so nothing set up during construction is reported to a page.
		super(parent, style);
		this.config = config;
		this.horizontalIndent = horizontalIndent;
		create();
	}

	public void setPageListener(IPageFieldListener pageListener) {
		this.pageListener = pageListener;
	}
	
	private void create() {
		// The inner grid has 5 columns: row one is min label, min text, max label, max text and
		// filler (5 cells); row two is signature label, signature text spanning 3, and button (5
		// cells); the test composite then spans all 5.
		Composite parent = new Composite(this, SWT.NONE);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginWidth = 0;
		parent.setLayout(gridLayout);
		// Create size and signature fields
		createSignatureComposite(parent);
		
	    signatureTestComposite = new SignatureTestComposite(this,parent,SWT.NONE);
	    GridData gridData =  new GridData(SWT.FILL, SWT.FILL, true, true);
	    gridData.horizontalSpan = 5;
	    signatureTestComposite.setLayoutData(gridData);
	}
	
	private void createSignatureComposite(Composite parent) {
		Label minSizeLabel = new Label(parent, SWT.NONE);
		minSizeLabel.setText(Messages.THConvertFileDialog_minSize);
		GridData layoutData = new GridData();
		layoutData.horizontalIndent = horizontalIndent;
		minSizeLabel.setLayoutData(layoutData);
		GridData minSizeTextLayoutData = new GridData();
		minSizeTextLayoutData.grabExcessHorizontalSpace = true;
		minSizeTextLayoutData.horizontalAlignment = GridData.FILL;
		minSizeText = new Text(parent, SWT.BORDER);
		minSizeText.setLayoutData(minSizeTextLayoutData);
		// The initial value is set before the listener is attached, so loading it does not echo
		// back into config or notify the page.
		if (config.getMinSize() != null) {
			minSizeText.setText(config.getMinSize());
		}
		minSizeText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every keystroke stores the raw text, including an empty string; no numeric check
				// is made here.
				config.setMinSize(minSizeText.getText());
				if (pageListener != null) {
					pageListener.updatePageField(TDMPageField.MIN_SIZE.toString());
				}
			}
		});
		
		Label maxSizeLabel = new Label(parent, SWT.NONE);
		maxSizeLabel.setText(Messages.THConvertFileDialog_maxSize);
		GridData maxSizeTextLayoutData = new GridData();
		maxSizeTextLayoutData.grabExcessHorizontalSpace = true;
		maxSizeTextLayoutData.horizontalAlignment = GridData.FILL;
		maxSizeText = new Text(parent, SWT.BORDER);
		maxSizeText.setLayoutData(maxSizeTextLayoutData);
		if (config.getMaxSize() != null) {
			maxSizeText.setText(config.getMaxSize());
		}
		maxSizeText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				config.setMaxSize(maxSizeText.getText());
				if (pageListener != null) {
					pageListener.updatePageField(TDMPageField.MAX_SIZE.toString());
				}
			}
		});
		
		// filler
	    Label fillerLabel = new Label(parent,SWT.NONE);
	    // Fills the fifth cell of the first row so the signature label starts a new row; 80 pixels
	    // wide.
	    GridData fillerData =  new GridData();
	    fillerData.widthHint =80;
	    fillerLabel.setLayoutData(fillerData);
		
		// signature
		signatureLabel = new Label(parent, SWT.NONE);
		signatureLabel.setText(Messages.THConvertFileDialog_signature);
		layoutData = new GridData();
		layoutData.verticalAlignment = SWT.TOP;
		layoutData.horizontalIndent = horizontalIndent;
		signatureLabel.setLayoutData(layoutData);

		GridData dataLastName = new GridData();
		dataLastName.grabExcessHorizontalSpace = true;
		dataLastName.horizontalAlignment = GridData.FILL;
		// Span 3 makes label (1) + text (3) + button (1) fill the 5 columns.
		dataLastName.horizontalSpan = 3;
		dataLastName.heightHint = 80;
		signatureText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		signatureText.setLayoutData(dataLastName);
		if (config.getSignature() != null) {
			signatureText.setText(config.getSignature());
		}
		// Both this and the modify listener below store the signature; only the modify listener
		// skips the update when the text already equals config.
		signatureText.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				config.setSignature(signatureText.getText());
				if (pageListener != null) {
					pageListener.updatePageField(TDMPageField.SIGNATURE.toString());
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		signatureText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Guards against programmatic setText calls with the value config already holds
				// (as in selectSignature and updateSignatureButton) producing a second page
				// notification.
				if(!signatureText.getText().equals(config.getSignature())) {
					config.setSignature(signatureText.getText());
					if (pageListener != null) {
						pageListener.updatePageField(TDMPageField.SIGNATURE.toString());
					}
				}
			}
		});

		signatureButton = new Button(parent, SWT.NONE);
		GridData signatureButtonData = new GridData();
		signatureButtonData.verticalAlignment = SWT.TOP;
		signatureButton.setLayoutData(signatureButtonData);
		signatureButton.setText(Messages.THConvertFileDialog_configure_signature);
		signatureButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectSignature();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}
	
	/**
	 * Requires a structure node and input representation, otherwise throws IllegalStateException.
	 * An existing signature is turned back into Fields; without one, fresh Fields are built using
	 * the encoding of the named representation in the structure, or, if the structure has none by
	 * that name, of a runtime representation created through the editor's runtime engine.
	 * Cancelling the dialog changes nothing.
	 */
	private void selectSignature() {
		if (config.getStructureNode() != null && config.getInputRep() != null) {
			Fields fields = null;
			Editor editor = Editor.getOrCreateEditor();
			StructNode structNode = config.getStructureNode();
			if(config.getSignature() != null && config.getSignature().length() > 0) {
				fields = FieldUtil.fromSignatureFields(structNode, config.getSignature());
			} else {
				String encoding = null;
				RepNode repNode = structNode.getRepByName(config.getInputRep());
				if(repNode != null) {
					encoding = repNode.getEncoding();
				}else{
					RepRuntime repRuntime = RepRuntimeFactory.createRepRuntime(config.getInputRep(),editor.getRuntimeEngine());
					encoding = repRuntime.getEncoding();
				}
				
				fields = new Fields(structNode, encoding);
				fields.restore();
			}
			
			CobolSignatureTableDialog dialog = new CobolSignatureTableDialog(getShell(), config, fields);
			int result = dialog.open();
			if (result == IDialogConstants.OK_ID) {
				if (dialog.getFields().getSelectedFields().size() > 0) {
					OperationFields sf = FieldUtil.toSignatureFields(dialog.getFields());
					config.setSignature(sf.toString());
					// config already holds this text, so the modify listener skips it; the page is
					// notified once, below.
					signatureText.setText(config.getSignature());
				} else {
					// A confirmed dialog with no selected fields clears the signature.
					config.setSignature(null);
					signatureText.setText("");
				}

				if (pageListener != null) {
					pageListener.updatePageField(TDMPageField.SIGNATURE.toString());
				}
				signatureTestComposite.updateState();
			}
		} else {
			throw new IllegalStateException("Missing arguments : structure and input representation");
		}
	}

	/**
	 * Order matters: widgets are synced first, then enablement, then default sizes, and the
	 * fixed-size check runs last so it overrides the enabling done for a valid input
	 * representation. Syncing min and max fires their modify listeners, which write the same value
	 * back and notify the page.
	 */
	public void updateSignatureButton() {
		// A null config value never equals the text, so the field is reset to an empty string.
		if(!signatureText.getText().equals(config.getSignature())) {
			signatureText.setText(config.getSignature() != null ? config.getSignature() : "");
		}
		
		if(!minSizeText.getText().equals(config.getMinSize())) {
			minSizeText.setText(config.getMinSize() != null ? config.getMinSize() : "");
		}
		if(!maxSizeText.getText().equals(config.getMaxSize())) {
			maxSizeText.setText(config.getMaxSize() != null ? config.getMaxSize() : "");
		}
		if (signatureButton != null && !signatureButton.isDisposed()) {
			if (config.getStructure() == null || config.getInputRep() == null) { // Can't configure
				signatureButton.setEnabled(false);
				signatureText.setEnabled(false);
				signatureLabel.setEnabled(false);
			} else {
				// A blank input representation such as "  " counts as missing.
				if (config.getInputRep().trim().length() > 0) {
					signatureButton.setEnabled(true);
					signatureText.setEnabled(true);
					signatureLabel.setEnabled(true);
				} else {
					signatureButton.setEnabled(false);
					signatureText.setEnabled(false);
					signatureLabel.setEnabled(false);
				}
			}
		}
		
		if (config.getMinSize() == null || config.getMinSize().length() == 0
				|| config.getMaxSize() == null || config.getMaxSize().length() == 0) {
			// Defaults are computed once if either size is empty; only the empty one is
			// overwritten, from index 0 for min and index 1 for max.
			String[] sizes = FieldUtil.createDefaultMinMaxSize(config.getStructureNode(), config.getInputRep());
			if(config.getMinSize() == null || config.getMinSize().length() == 0) {
				config.setMinSize(sizes[0]);
				minSizeText.setText(config.getMinSize());
			}
			
			if(config.getMaxSize() == null || config.getMaxSize().length() == 0) {
				config.setMaxSize(sizes[1]);
				maxSizeText.setText(config.getMaxSize());
			}
			
		}
		
		// When the size is fixed length,the signature is no need to set.
		if(config.getMinSize() != null && config.getMinSize().length() > 0 && config.getMinSize().equals(config.getMaxSize())) {
			// Example: min "80" and max "80" describe fixed-length records, so signature editing
			// is switched off.
			signatureButton.setEnabled(false);
			signatureText.setEnabled(false);
			signatureLabel.setEnabled(false);
		}
	}

	@Override
	public void updateState() {
		updateSignatureButton();
		signatureTestComposite.updateState();
	}
	
	@Override
	public boolean isSignatureComplete() {
		return isSignatureComplete;
	}

	@Override
	public void setTestFile(String testFilePath) {
		// The path is kept in config, so getTestFile returns whatever was last stored there.
		config.setTestSignatureFilePath(testFilePath);
	}

	@Override
	public String getTestFile() {
		return config.getTestSignatureFilePath();
	}

	@Override
    public Signature getSignature(){
    	String jsonSignature = config.getSignature();
    	// Checked before parsing, so with min and max both "80" a stored signature is ignored and
    	// null is returned.
    	if(isFixedSize()) { // no need signature
    		return null;
    	}
		// Parse the signature
		if (config.getSignature() != null && config.getSignature().trim().length() > 0) {
			// Non-blank text is handed to SignatureFactory; empty or whitespace-only text yields
			// null below.
			return SignatureFactory.createFieldsSignature(jsonSignature);
		}	
		return null;
    }
	
	private boolean isFixedSize() {
		// Empty sizes do not count as a fixed size, as in the non-empty check in
		// updateSignatureButton.
		if(config.getMinSize()!=null && config.getMinSize().length() > 0 && config.getMinSize().equals(config.getMaxSize())) {
			return true;
		}
		return false;
	}
}
