/*
 * Edits the record separator in a two-column label and text layout. Each edit is written to the
 * group's shared configuration. The configuration is marked invalid while the text is empty and is
 * revalidated when the value changes. showConfiguration fills the text, falling back to a default
 * when none is set, and reports an error status for an empty field.
 */
package org.talend.transform.components.spark.common.view.composite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.group.AbstractSignatureConfigurationGroup;
import org.talend.transform.components.spark.common.view.utils.ModifyControlListener;

/**
 * Composite to configure the separator used by a signature to split a file into records. <br>
 *
 */
public class SeparatorSignatureComposite<C extends IConfiguration> extends AbstractSignatureConfigurationComposite<C> {

	/**
	 * A backslash followed by n, as typed text rather than a newline character.
	 */
	private static final String DEFAULT_SEPARATOR = "\\n";

	private Text separatorText;

	public SeparatorSignatureComposite(Composite parent, AbstractSignatureConfigurationGroup<C> config) {
		super(parent, config);
		// The widgets must exist before initializeListner attaches to separatorText.
		initializePresentation();
		initializeListner();
	}

	protected void initializePresentation() {
		// initialize parent
		this.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.setLayout(new GridLayout(2, false));
		// create fields
		final Label separatorLabel = new Label(this, SWT.NONE);
		separatorLabel.setText(Messages.THConvertFileDialog_separator);
		separatorText = new Text(this, SWT.BORDER);
		final GridData separatorGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		separatorText.setLayoutData(separatorGridData);
	}

	protected void initializeListner() {
		this.separatorText.addModifyListener(new ModifyControlListener(separatorText) {

			@Override
			protected void onModify(String newValue) {
				configureSeparator(newValue);
			}

			@Override
			protected void onInvalid() {
				getConfigurationGroup().getConfiguration().setValid(false);
			}

			@Override
			protected void onValid() {
				getConfigurationGroup().getConfiguration().setValid(true);
			}

			@Override
			protected boolean isValid(String newValue) {
				return !newValue.isEmpty();
			}
		});
	}

	private void configureSeparator(String newValue) {
		String oldValue = getConfigurationGroup().getConfiguration().getSeparator();
		getConfigurationGroup().getConfiguration().setSeparator(newValue);
		// Revalidation runs only on a real change, so setting the same text again does not trigger
		// it.
		if (!newValue.equals(oldValue)) {
			getConfigurationGroup().validateConfiguration(false);
		}
	}

	@Override
	public IStatus showConfiguration(C config, boolean initializingState) {
		if (initializingState) {
			String separator = config.getSeparator();
			// Null or empty separators are replaced by the default, so the field never starts
			// empty.
			if (separator == null || separator.isEmpty()) {
				separator = DEFAULT_SEPARATOR;
			}
			// setText raises SWT's modify event, so the listener registered earlier handles this
			// value too.
			separatorText.setText(separator);
		}
		return getStatus();
	}

	private IStatus getStatus() {
		// The status reads the widget's text, not the configuration.
		if (separatorText.getText().isEmpty()) {
			return new Status(IStatus.ERROR, "org.talend.transform.components.spark",
					Messages.SeparatorSignatureComposite_noSeparator_err);
		}
		return Status.OK_STATUS;
	}

}
