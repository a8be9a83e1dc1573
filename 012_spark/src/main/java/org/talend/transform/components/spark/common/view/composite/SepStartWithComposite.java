/*
 * Lets the user split records either by a separator or by a start-with value, chosen with two
 * radio buttons that share one text field. Each edit rewrites the configuration under the selected
 * mode. Switching modes remembers the text of the mode being left, so that text comes back later.
 * updateState seeds defaults on a fresh page and then mirrors the configuration into the radios
 * and the text, and changes are reported to the owning wizard page through updatePageField.
 */
package org.talend.transform.components.spark.common.view.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizardPage;

public class SepStartWithComposite extends AbstractConfigurationComposite {

	private AbstractConfigWizardPage listener;

	private Button separatorButton;
	private Button startWithButton;
	private Text splitValueText;

	/**
	 * Remembered values for the inactive mode; empty means nothing is remembered, so a switch
	 * falls back to the FieldUtil default.
	 */
	private String oldSeparator = "";
	private String oldStartWith = "";

	public SepStartWithComposite(Composite parent, int type, AbstractConfiguration config,
			AbstractConfigWizardPage listener) {
		super(parent, type, config);
		this.listener = listener;
		initPresentation();
		initListner();
	}

	/**
	 * Acts only on an untouched page: no radio selected and both configured values empty, which
	 * assumes neither getter returns null. It stores the default separator in the configuration
	 * but keeps the default start-with only in oldStartWith, so a later switch to start-with
	 * offers it.
	 */
	private void setDefaultConfiguration() {
		AbstractConfiguration configuration = getConfiguration();
		boolean isConfiguredPage = separatorButton.getSelection() || startWithButton.getSelection()
				|| !configuration.getSeparator().isEmpty() || !configuration.getStartWith().isEmpty();
		if (isConfiguredPage) {
			return;
		}
		String defaultSeparator = FieldUtil.createDefaultSeparator(configuration.getStructureNode(),
				configuration.getInputRep());
		configuration.setSeparator(defaultSeparator);
		String defaultStartsWith = FieldUtil.createDefaultStartWith(configuration.getStructureNode(),
				configuration.getInputRep());
		oldStartWith = defaultStartsWith;
	}

	@Override
	public void updateState() {
		setDefaultConfiguration();
		AbstractConfiguration configuration = getConfiguration();
		separatorButton.setSelection(configuration.isSeparator());
		startWithButton.setSelection(!configuration.isSeparator());
		String splitValueConfiguration = (configuration.isSeparator()) ? configuration.getSeparator() : configuration
				.getStartWith();
		// setText fires the modify listener, which resets and rewrites the configuration, so the
		// text is replaced only when it differs.
		if (!splitValueText.getText().equals(splitValueConfiguration)) {
			splitValueText.setText(splitValueConfiguration);
		}
	}

	private void initListner() {
		splitValueText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateSplitValueConfiguration();
			}
		});
		SelectionListener buttonSelectionListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				Button button = (Button) event.widget;
				// SWT sends selection events to the radio losing selection as well as the one
				// gaining it; ignoring the first makes the switch run once.
				if (!button.getSelection()) {
					return;
				}
				switchSplitType(separatorButton.equals(button));
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		separatorButton.addSelectionListener(buttonSelectionListener);
		startWithButton.addSelectionListener(buttonSelectionListener);
	}

	/**
	 * Example: in separator mode with ";" typed, choosing start-with writes the remembered or
	 * default start-with and saves ";" in oldSeparator; choosing separator again restores ";". The
	 * field still shows the old mode's text when it is read below.
	 */
	private void switchSplitType(boolean isSeparator) {
		AbstractConfiguration configuration = getConfiguration();
		configuration.reset();

		if (isSeparator) {
			String separator = (!oldSeparator.isEmpty()) ? oldSeparator : FieldUtil.createDefaultSeparator(
					configuration.getStructureNode(), configuration.getInputRep());
			configuration.setSeparator(separator);
			oldSeparator = "";
			oldStartWith = splitValueText.getText();
		} else {
			String startsWith = (!oldStartWith.isEmpty()) ? oldStartWith : FieldUtil.createDefaultStartWith(
					configuration.getStructureNode(), configuration.getInputRep());
			configuration.setStartsWith(startsWith);
			oldStartWith = "";
			oldSeparator = splitValueText.getText();
		}
		if (listener != null) {
			listener.updatePageField();
		}
	}

	private void updateSplitValueConfiguration() {
		// Each edit resets the configuration and then stores the text as separator or start-with,
		// depending on the selected radio.
		getConfiguration().reset();
		boolean isSeparator = separatorButton.getSelection();
		String splitValue = splitValueText.getText();

		if (isSeparator) {
			getConfiguration().setSeparator(splitValue);
		} else {
			getConfiguration().setStartsWith(splitValue);
		}

		// The wizard page is optional; without one, nothing else is refreshed.
		if (listener != null) {
			listener.updatePageField();
		}
	}

	private void initPresentation() {
		separatorButton = new Button(this, SWT.RADIO);
		GridData separatorButtonGridData = new GridData();
		separatorButtonGridData.horizontalIndent = HORIZONTAL_INDENT;
		separatorButton.setText(Messages.THConvertFileDialog_separatorRadio);
		separatorButton.setLayoutData(separatorButtonGridData);

		startWithButton = new Button(this, SWT.RADIO);
		startWithButton.setText(Messages.THConvertFileDialog_startWithRadio);
		GridData startWithButtonGridData = new GridData();
		startWithButtonGridData.horizontalSpan = 2;
		startWithButton.setLayoutData(startWithButtonGridData);

		splitValueText = new Text(this, SWT.BORDER);
		GridData splitValueTextGridData = new GridData();
		splitValueTextGridData.horizontalSpan = 3;
		splitValueTextGridData.horizontalIndent = HORIZONTAL_INDENT;
		splitValueTextGridData.grabExcessHorizontalSpace = true;
		splitValueTextGridData.horizontalAlignment = GridData.FILL;
		splitValueText.setLayoutData(splitValueTextGridData);
	}
}
