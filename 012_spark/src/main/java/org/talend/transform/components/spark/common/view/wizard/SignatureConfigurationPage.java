/*
 * Configures signature-based record splitting through a SignatureComposite that edits the shared
 * configuration and reports back to this page. validate refreshes the composite and then checks
 * that min and max sizes are integers with max not below min. The signature is checked only when
 * the min and max sizes differ. The first failing check sets the error and stops the rest.
 */
package org.talend.transform.components.spark.common.view.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.PageConfigField;
import org.talend.transform.components.spark.common.view.composite.SignatureComposite;

/**
 * page with config for signature record splitting
 */
public class SignatureConfigurationPage extends AbstractRecordSplitConfigWizardPage {

    /**
     * Editor for the sizes and signature; created in createComposite and refreshed by validate and
     * initiateState.
     */
    private SignatureComposite signatureComposite;

    public SignatureConfigurationPage(AbstractConfiguration config) {
        super(config, Messages.ConfigureSignaturePage_name);
    }

    @Override
    protected void createComposite(Composite parent) {
        signatureComposite = new SignatureComposite(parent, SWT.NONE, getConfiguration());
        // Registers this page as the composite's listener, so edits in the composite reach the
        // page.
        signatureComposite.setPageListener(this);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        signatureComposite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        signatureComposite.setLayoutData(gridData);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean canFlipToNextPage() {
        // Depends only on whether the configuration has multiple outputs, regardless of validation
        // errors.
        return getConfiguration().isMultipleOutputs();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected void validate() {
        // Refreshed first, so the checks read the composite's current values.
        signatureComposite.updateState();

        String errorMessage = null;

        // min size
        errorMessage = checkIsValidValueToType(PageConfigField.MIN_SIZE.toString(), getConfiguration().getMinSize(), AttributeType.INTEGER);
        if (errorMessage != null) {
            setErrorMessage(errorMessage);
            return;
        }

        // max size
        errorMessage = checkIsValidValueToType(PageConfigField.MAX_SIZE.toString(), getConfiguration().getMaxSize(), AttributeType.INTEGER);
        if (errorMessage != null) {
            setErrorMessage(errorMessage);
            return;
        }

        // Parsing comes after both integer checks, which return early on bad text.
        int minSize = Integer.parseInt(getConfiguration().getMinSize());
        int maxSize = Integer.parseInt(getConfiguration().getMaxSize());

        // Equal sizes pass; for example min 10 and max 5 fails, while 5 and 5 passes.
        if (maxSize < minSize) {
            errorMessage = Messages.THConvertFileDialog_minSize_superior_to_maxSize;
            setErrorMessage(errorMessage);
            return;
        }

        // signature
        if (!getConfiguration().getMinSize().equals(getConfiguration().getMaxSize())) {

            // Runs only when the two size strings differ; as a string comparison, "08" and "8"
            // count as different.
            try {
                String signature = signatureComposite.getConfiguration().getSignature();
                // A null signature is checked as an empty string.
                errorMessage = checkIsValidValueToType(PageConfigField.SIGNATURE.toString(), signature != null ? signature : "", AttributeType.STRING);
            } catch (Exception e) {
                // Any exception while reading or checking the signature becomes the generic
                // invalid-signature message.
                errorMessage = Messages.ConfigureSignaturePage_invalidSig;
            }
            if (errorMessage != null) {
                setErrorMessage(errorMessage);
                return;
            }
        }

        // If everything went fine
        setErrorMessage(null);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void initiateState() {
        // Refreshes the signature composite so its state matches the configuration.
        signatureComposite.updateState();
    }

}
