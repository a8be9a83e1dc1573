/*
 * Wizard page for editing the signature settings held in an ISignatureData through a
 * SignatureComposite. createControl builds a grid composite that fills its parent, registers it
 * with the image holder if one is set, and embeds the signature composite with this page as its
 * listener. validate refreshes the composite, then checks the minimum size, the maximum size,
 * their order and the signature. It shows the first error found, or clears the message.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.dialogs.SignatureComposite;

public class ConfigureSignaturePage extends TDMWizardPage implements IWizardWorkflowHolder {

	private static final int INPUT_MARGIN = 120;
	private static final int HORIZONTAL_INDENT = 10;

	private ISignatureData config;
	private SignatureComposite signatureComposite;
	private IWizardImageHolder wizardImageHolder;

	public ConfigureSignaturePage(ISignatureData config) {
		super(Messages.ConfigureSignaturePage_name);
		setTitle(Messages.ConfigureSignaturePage_name);
		this.config = config;
	}

	@Override
	public void createControl(Composite container) {
		// Main composite
		Composite parent = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		parent.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);
		// The image holder is used only if setWizardImageHolder was called before createControl.
		if (wizardImageHolder != null) {
			wizardImageHolder.addCurrentPanel(parent);
		}
		// Signature composite
		signatureComposite = new SignatureComposite(parent, SWT.NONE, INPUT_MARGIN, HORIZONTAL_INDENT, config);
		signatureComposite.setPageListener(this);
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		signatureComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_BOTH);
		signatureComposite.setLayoutData(gridData);
		setControl(parent);
	}

	@Override
	public boolean canFlipToNextPage() {
		// The next page depends only on whether the configuration has multiple outputs, not on
		// validation.
		return config.isMultipleOutputs();
	}

	@Override
	protected void validate() {
		signatureComposite.updateState();
		String errorMessage = check(TDMPageField.MIN_SIZE.toString(), config.getMinSize(), AttributeType.INTEGER);
		if (errorMessage != null) {
			setErrorMessage(errorMessage);
			return;
		}
		errorMessage = check(TDMPageField.MAX_SIZE.toString(), config.getMaxSize(), AttributeType.INTEGER);
		if (errorMessage != null) {
			setErrorMessage(errorMessage);
			return;
		}

		// Reached only after both size checks return no error. A maximum of 5 with a minimum of 10
		// is rejected.
		int minSize = Integer.parseInt(config.getMinSize());
		int maxSize = Integer.parseInt(config.getMaxSize());
		if (maxSize < minSize) {
			errorMessage = Messages.THConvertFileDialog_minSize_superior_to_maxSize;
			setErrorMessage(errorMessage);
			return;
		}

		// Compares the raw strings: 5 and 10 require a signature, while 8 and 8 skip that check.
		if (!config.getMinSize().equals(config.getMaxSize())) {
			errorMessage = check(TDMPageField.SIGNATURE.toString(), config.getSignature(), AttributeType.STRING);
			if (errorMessage != null) {
				setErrorMessage(errorMessage);
				return;
			}
		}
		setErrorMessage(null);
	}

	public void updateState() {
		signatureComposite.updateState();
	}

	@Override
	public void setWizardImageHolder(IWizardImageHolder wizardHolder) {
		this.wizardImageHolder = wizardHolder;
	}

}
