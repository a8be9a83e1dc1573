/*
 * A wizard page where the user enters the text a record starts with. A StartWithComposite edits
 * the shared ISignatureData, and a SignatureTestComposite below it tries the result. The page
 * passes itself to both: to the first as its field listener, and to the second as the
 * ISignatureContainer. The test path is stored in the config. The signature is rebuilt from the
 * config's start-with text each time it is asked for.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.dialogs.ISignatureContainer;
import org.talend.transform.components.spark.thconvertfile.dialogs.StartWithComposite;
import org.talend.transform.signature.Signature;
import org.talend.transform.signature.SignatureFactory;

public class StartWithPage extends TDMWizardPage implements ISignatureContainer, IPageFieldListener, IWizardWorkflowHolder {

    private static final int INPUT_MARGIN = 120;

    private static final int HORIZONTAL_INDENT = 10;

    private ISignatureData config;

    private StartWithComposite startWithComposite;

    /**
     * Nothing in this class changes it, so the test panel always treats the signature as complete
     * and gates Run on the start-with text alone.
     */
    private boolean isSignatureComplete = true;

    private SignatureTestComposite signatureTestComposite;

    private IWizardImageHolder wizardImageHolder;

    public StartWithPage(ISignatureData config) {
        super(Messages.StartWithPage_name);
        setTitle(Messages.StartWithPage_name);
        this.config = config;
    }

    @Override
    public void createControl(Composite parentComposite) {
        Composite parent = new Composite(parentComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        parent.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        parent.setLayoutData(gridData);
        // The banner is added first so it sits above the other controls in the one-column grid.
        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(parent);
        }

        startWithComposite = new StartWithComposite(parent, SWT.NONE, INPUT_MARGIN, HORIZONTAL_INDENT, config);
        startWithComposite.setPageListener(this);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        startWithComposite.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_BOTH);
        startWithComposite.setLayoutData(gridData);

        // Passing this page as container makes the test panel read and write the test path and
        // signature through the shared config.
        signatureTestComposite = new SignatureTestComposite(this, parent, SWT.NONE);
        gridData = new GridData(GridData.FILL_BOTH);
        signatureTestComposite.setLayoutData(gridData);
        setControl(parent);

    }

    /**
     * Next is offered only when the config has multiple outputs.
     */
    @Override
    public boolean canFlipToNextPage() {
        return config.isMultipleOutputs();
    }

    /**
     * call when user enter any field of the page.
     */
    @Override
    protected void validate() {
        // Both composites are refreshed before the check, so widget enablement follows the config
        // even when the page ends up with an error.
        startWithComposite.updateState();
        signatureTestComposite.updateState();
        String errorMessage = check(TDMPageField.STARTWITH.toString(), config.getStartsWith(),
                TDMWizardPage.AttributeType.STRING);
        if (errorMessage != null) {
            setErrorMessage(errorMessage);
            return;
        }
        setErrorMessage(null);
    }

    public void updateState() {
        startWithComposite.updateState();
    }

    @Override
    public boolean isSignatureComplete() {
        return isSignatureComplete;
    }

    @Override
    public void setTestFile(String testFilePath) {
        config.setTestSignatureFilePath(testFilePath);
    }

    @Override
    public String getTestFile() {
        return config.getTestSignatureFilePath();
    }

    /**
     * Returns null whenever check reports a missing start-with value (null or only whitespace),
     * which in turn disables the test panel; otherwise a fresh text signature is built on each
     * call.
     */
    @Override
    public Signature getSignature() {
        String startWith = config.getStartsWith();
        if (check(TDMPageField.STARTWITH.toString(), config.getStartsWith(), TDMWizardPage.AttributeType.STRING) == null) {
            return SignatureFactory.createTextSignature(startWith);
        }
        return null;
    }

    @Override
    public void setWizardImageHolder(IWizardImageHolder wizardHolder) {
        this.wizardImageHolder = wizardHolder;
    }

}
