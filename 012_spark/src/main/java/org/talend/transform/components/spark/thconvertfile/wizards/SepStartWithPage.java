/*
 * Wizard page that edits how records are split, either by a separator or by a start-with value.
 * The editing happens in a SepStartWithComposite bound to the shared signature config, with a
 * SignatureTestComposite placed below it. The page passes itself to the first composite as field
 * listener and to the second as signature container. getSignature builds a text signature only in
 * start-with mode, and validate checks only the field that belongs to the active mode.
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
import org.talend.transform.components.spark.thconvertfile.dialogs.SepStartWithComposite;
import org.talend.transform.signature.Signature;
import org.talend.transform.signature.SignatureFactory;

public class SepStartWithPage extends TDMWizardPage implements ISignatureContainer, IPageFieldListener, IWizardWorkflowHolder {

    /**
     * Label width and indent handed to the separator composite.
     */
    private static final int INPUT_MARGIN = 120;

    private static final int HORIZONTAL_INDENT = 10;

    private ISignatureData config;

    private SepStartWithComposite sepStartWithComposite;

    private boolean isSignatureComplete = true;

    private SignatureTestComposite signatureTestComposite;

    private IWizardImageHolder wizardImageHolder;

    public SepStartWithPage(ISignatureData config) {
        super(Messages.SepStartWithPage_name);
        setTitle(Messages.SepStartWithPage_name);
        this.config = config;
    }

    @Override
    public void createControl(Composite container) {

        Composite parent = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        parent.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        parent.setLayoutData(gridData);

        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(parent);
        }

        // The composite reads and writes the separator or start-with value in config; this page is
        // registered as its listener right after.
        sepStartWithComposite = new SepStartWithComposite(parent, SWT.NONE, INPUT_MARGIN, HORIZONTAL_INDENT, config);

        sepStartWithComposite.setListener(this);
        gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        sepStartWithComposite.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        sepStartWithComposite.setLayoutData(gridData);
        signatureTestComposite = new SignatureTestComposite(this, parent, SWT.NONE);
        gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        signatureTestComposite.setLayoutData(gridData);

        setControl(parent);
    }

    /**
     * Next is enabled only when the config has multiple outputs, regardless of validation errors.
     */
    @Override
    public boolean canFlipToNextPage() {
        return config.isMultipleOutputs();
    }

    @Override
    protected void validate() {
        sepStartWithComposite.updateState();
        signatureTestComposite.updateState();
        String errorMessage;
        if (isStartWith()) {
            if ((errorMessage = check(TDMPageField.STARTWITH.toString(), config.getStartsWith(),
                    TDMWizardPage.AttributeType.STRING)) != null) {
                setErrorMessage(errorMessage);
                return;
            }
        } else if ((errorMessage = check(TDMPageField.SEPARATOR.toString(), config.getSeparator(),
                TDMWizardPage.AttributeType.STRING)) != null) {
            setErrorMessage(errorMessage);
            return;
        }
        setErrorMessage(null);
    }

    private boolean isStartWith() {
        return this.sepStartWithComposite.isStartWith();
    }

    public void updateState() {
        sepStartWithComposite.updateState();
    }

    @Override
    public boolean isSignatureComplete() {
        return isSignatureComplete;
    }

    /**
     * Stored in config, so getTestFile reads back what was last set here.
     */
    @Override
    public void setTestFile(String testFilePath) {
        config.setTestSignatureFilePath(testFilePath);
    }

    @Override
    public String getTestFile() {
        return config.getTestSignatureFilePath();
    }

    /**
     * Returns a text signature built from the start-with value only in start-with mode with a
     * value that passes the check; separator mode always yields null.
     */
    @Override
    public Signature getSignature() {
        String startWith = config.getStartsWith();
        if (isStartWith() && check(TDMPageField.STARTWITH.toString(), config.getStartsWith(),
                TDMWizardPage.AttributeType.STRING) == null) {
            return SignatureFactory.createTextSignature(startWith);
        }
        return null;
    }

    @Override
    public void setWizardImageHolder(IWizardImageHolder wizardHolder) {
        wizardImageHolder = wizardHolder;
    }
}
