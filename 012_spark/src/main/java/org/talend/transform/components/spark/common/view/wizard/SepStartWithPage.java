/*
 * Configures record splitting by either a separator or a start-with string, chosen by the
 * configuration's separator flag. createComposite builds an editor composite for the split value
 * and an iteration composite. validate refreshes both and then checks only the string that is
 * active. As an ISignatureContainer, the page stores the test file path in the configuration and
 * builds a record iterator that matches the active mode.
 */
package org.talend.transform.components.spark.common.view.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.ISignatureContainer;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.PageConfigField;
import org.talend.transform.components.spark.common.view.composite.AbstractConfigurationComposite;
import org.talend.transform.components.spark.common.view.composite.RecordSplitIterationComposite;
import org.talend.transform.components.spark.common.view.composite.SepStartWithComposite;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordIteratorFactory;

/**
 * page with config for the separator or start with record splitting
 */
public class SepStartWithPage extends AbstractRecordSplitConfigWizardPage implements ISignatureContainer {

    /**
     * Editor for the separator or start-with value; validate and initiateState refresh it.
     */
    private AbstractConfigurationComposite configurationComposite;
    /**
     * Composite created with this page as its container; validate refreshes it together with the
     * editor.
     */
    private RecordSplitIterationComposite iterationComposite;


    public SepStartWithPage(AbstractConfiguration config) {
        super(config, Messages.SepStartWithPage_name);
    }

    @Override
    protected void createComposite(Composite parent) {
        // The composite receives this page, so it can call back into it.
        configurationComposite = new SepStartWithComposite(parent, SWT.NONE, getConfiguration(), this);
        configurationComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        configurationComposite.setLayout(new GridLayout(3, false));
        iterationComposite = new RecordSplitIterationComposite(this, parent, SWT.NONE);
        iterationComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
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

        // The composites are refreshed before the configuration values are read, so the checks see
        // their current state.
        configurationComposite.updateState();
        iterationComposite.updateState();

        String errorMessage = null;

        // Only the active value is checked; the inactive one can stay invalid without blocking the
        // page.
        if (isStartWith()) {
            // Start with to validate
            errorMessage = checkIsValidValueToType(PageConfigField.STARTWITH.toString(), getConfiguration().getStartWith(), AttributeType.STRING);
            if (errorMessage != null) {
                setErrorMessage(errorMessage);
                return;
            }
        } else {
            // Separator to validate
            errorMessage = checkIsValidValueToType(PageConfigField.SEPARATOR.toString(), getConfiguration().getSeparator(), AttributeType.STRING);
            if (errorMessage != null) {
                setErrorMessage(errorMessage);
                return;
            }
        }

        // If everything went fine
        setErrorMessage(null);
    }

    /**
     * @return true if the record split configuration must be defined with an start-with value. False by separator
     */
    private boolean isStartWith() {
        // A configuration that is not in separator mode is treated as start-with.
        return !getConfiguration().isSeparator();
    }


    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void initiateState() {
        // Refreshes only the editor composite, not the iteration composite.
        configurationComposite.updateState();
    }



    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean canTestRun() {
        // A test run needs a non-empty value for the active mode; for example, separator mode with
        // "" returns false.
        return getConfiguration().isSeparator() ? !getConfiguration().getSeparator().isEmpty() : !getConfiguration().getStartWith().isEmpty();
    }



    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void setTestFile(String testFilePath) {
        getConfiguration().setTestSignatureFilePath(testFilePath);
    }


    /**
    *
    * {@inheritDoc}
    *
    */
    @Override
    public String getTestFile() {
        return getConfiguration().getTestSignatureFilePath();
    }



    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IRecordIterator getRecordIterator() {
        // No header or tail bytes are skipped.
        int headerBytes = 0;
        // 1024 * 1024 * 4 = 4,194,304 bytes, the maximum record size passed to the start-with
        // iterator.
        int maxBytesInRecord = 1024 * 1024 * 4;
        int tailBytes = 0;
        // The separator iterator takes only the separator and the header size, so the size limit
        // applies only in start-with mode.
        return isStartWith() ? RecordIteratorFactory.createStartWithRecordIterator(getConfiguration().getStartWith(), headerBytes, maxBytesInRecord, tailBytes) :
            RecordIteratorFactory.createSeparateRecordIterator(getConfiguration().getSeparator(), headerBytes);
    }

}
