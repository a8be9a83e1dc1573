/*
 * Shows the configuration's JSON signature in a multi-line text area and keeps the two in step.
 * Each edit writes the trimmed text into the configuration and fires a "config_jsonsignature"
 * property change, with the configuration as both the old and the new value. Whenever the
 * composite is shown again, the text is reloaded from the configuration, so changes made elsewhere
 * appear. Blank text is reported as an error status.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureComposite;
import org.talend.transform.components.spark.common.view.utils.UIConfig;

public class FieldsJsonComposite extends AbstractSignatureComposite {

	StyledText jsonSignText;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public FieldsJsonComposite(Composite parent, int style, IConfiguration pConfig, UIConfig uiConfig) {
		super(parent, style, pConfig, uiConfig);

	}

	/**
	 * Create contents of the composite.
	 */
	@Override
	protected void createContents(UIConfig uiConfig) {

		setLayout(new GridLayout());

		Label fieldsLabel = new Label(this, SWT.NONE);
		fieldsLabel.setText(Messages.FieldsJsonComposite_inLbl);
		fieldsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, true, false));

		GridData signatureTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
		jsonSignText = new StyledText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		jsonSignText.setLayoutData(signatureTextData);
		jsonSignText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Trimmed before storing, so leading and trailing whitespace never reaches the
				// configuration.
				handleJsonTxtEvent(jsonSignText.getText().trim());
			}
		});

	}

	@Override
	public void postLoadInitialization() {
		// StyledText.setText fires a modify event, so loading also runs handleJsonTxtEvent and
		// writes the trimmed signature back to the configuration.
		jsonSignText.setText(config.getSignature());
	}

	@Override
	public IStatus getStatus() {
		// Text made up only of whitespace counts as missing.
		if (jsonSignText.getText().trim().isEmpty()) {
			return new Status(Status.ERROR, "org.talend.transform.components.spark", Messages.FieldsJsonComposite_noSig);
		}
		return Status.OK_STATUS;
	}

	void handleJsonTxtEvent(String newValue) {
		this.config.setSignature(newValue);
		this.notify(new PropertyChangeEvent(this, "config_jsonsignature", this.config, this.config));
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			postLoadInitialization();
		}
	}

}
