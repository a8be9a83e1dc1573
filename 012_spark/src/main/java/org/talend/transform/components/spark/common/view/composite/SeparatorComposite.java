/*
 * A single labelled text field for the configuration's separator, which writes each edit straight
 * into the configuration. When the configured separator is null or empty, updateState fills in
 * FieldUtil's default for the structure and input representation and shows it.
 */
package org.talend.transform.components.spark.common.view.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;

public class SeparatorComposite extends AbstractConfigurationComposite {

	private int horizontalIndent;
	private Text separatorText;

	public SeparatorComposite(Composite parent, int type, int inputMargin, int horizontalIndent,
			AbstractConfiguration config) {
		super(parent, type, config);
		this.horizontalIndent = horizontalIndent;
		create();
	}

	private void create() {
		Label lbtLastName = new Label(this, SWT.NONE);
		lbtLastName.setText(Messages.THConvertFileDialog_separator);
		GridData layoutData = new GridData();
		layoutData.horizontalIndent = horizontalIndent;
		lbtLastName.setLayoutData(layoutData);

		GridData dataLastName = new GridData();
		dataLastName.grabExcessHorizontalSpace = true;
		dataLastName.horizontalAlignment = GridData.FILL;
		separatorText = new Text(this, SWT.BORDER);
		separatorText.setLayoutData(dataLastName);
		separatorText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				getConfiguration().setSeparator(separatorText.getText());
			}
		});
		// Must follow the creation of the text, because updateState writes any default into it.
		updateState();
		// Shows a separator that was already configured, since updateState leaves the text empty
		// in that case; the modify listener then writes the same value back.
		separatorText.setText(getConfiguration().getSeparator());
	}

	@Override
	public void updateState() {
		// Null and empty both count as unset; for example, a configuration with separator ""
		// receives the default.
		if (getConfiguration().getSeparator() == null || getConfiguration().getSeparator().length() == 0) {
			String separator = FieldUtil.createDefaultSeparator(getConfiguration().getStructureNode(),
					getConfiguration().getInputRep());
			getConfiguration().setSeparator(separator);
			separatorText.setText(getConfiguration().getSeparator());
		}
	}
}
