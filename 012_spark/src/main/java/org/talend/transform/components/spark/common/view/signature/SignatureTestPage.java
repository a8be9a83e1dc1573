package org.talend.transform.components.spark.common.view.signature;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.signature.SignatureType;

/**
 * Test Output fields for a signature file are shown in this page.
 * 
 * Hence, this page knows only to display the details and provide a reload option for the user to refresh the
 * signature's result.
 * 
 * The logic to run and display the signature <b>must</b> be implemented by {@linkplain AbstractSignatureComposite}
 */
public class SignatureTestPage extends AbstractSignatureWizardPage {

    /**
     * Test output is implemented by the composite displayed by this page
     */
    private AbstractSignatureComposite testOutputComposite;

    public SignatureTestPage(IConfiguration config) {
        super(Messages.SignatureTestPage_title, Messages.SignatureTestPage_pageName, config);
        // The description is set at construction, so it shows before any contents are created.
        setInitialDescription();
    }

    @Override
    protected void setInitialDescription() {
        setMessage(Messages.SignatureTestPage_description, IMessageProvider.INFORMATION);
    }

    @Override
    protected void createContents(Composite container) {

        Composite comp = SignatureCompositeFactory.createTestOutputComposite(container, SWT.NONE, config, getUIConfig());

        // The listener and status are wired only when the factory returns an
        // AbstractSignatureComposite. Otherwise getStatus stays OK and postLoadInitialization does
        // nothing.
        if (comp instanceof AbstractSignatureComposite) {
            testOutputComposite = (AbstractSignatureComposite) comp;

            // show page status only from this composite
            testOutputComposite.addPropertyChangeListener(this);
        }

        // The composite fills the container in both directions, so the output grows with the page.
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @Override
    protected IStatus getStatus() {
        // Page status comes only from the test composite. Before createContents runs, it is OK.
        if (testOutputComposite != null) {
            return testOutputComposite.getStatus();
        }

        return Status.OK_STATUS;
    }

    @Override
    protected void postLoadInitialization() {

        if (testOutputComposite != null) {
            testOutputComposite.postLoadInitialization();
        }
    }

    @Override
    public boolean canFlipToNextPage() {

        // Next is enabled whenever a next page exists, whatever the test status is.
        if (getNextPage() != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean showPageForConfig() {
        // The page is shown for exactly the types SignaturePageFactory builds pages for.
        SignatureType signatureType = config.getSignatureType();
        if (!SignatureType.FIELDS.equals(signatureType) && !SignatureType.FIXED_LENGTH.equals(signatureType)
                && !SignatureType.VARIABLE_BLOCKED.equals(signatureType)) {
            return false;
        }
        return true;
    }

    @Override
    protected SignaturePageFactory.CONTENTTYPES getContentType() {
        return SignaturePageFactory.CONTENTTYPES.TEST;
    }
}
