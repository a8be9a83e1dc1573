/*
 * Wizard page for the advanced signature parameters, shown only when the config's signature type
 * is FIELDS. It asks SignatureCompositeFactory for the type's composite, listens to that
 * composite's property changes, and hands status checks and post-load initialization to it.
 */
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

public class SignatureAdvParamsPage extends AbstractSignatureWizardPage {

    private AbstractSignatureComposite signatureTypeParamsComposite;

    public SignatureAdvParamsPage(IConfiguration config) {
        super(Messages.SignatureAdvParamsPage_title, Messages.SignatureAdvParamsPage_pageName, config);
        setInitialDescription();
    }

    @Override
    protected void setInitialDescription() {
        setMessage(Messages.SignatureAdvParamsPage_description, IMessageProvider.INFORMATION);
    }

    @Override
    protected void createContents(Composite container) {
        // For a type without a registered class the factory returns a plain Composite; then no
        // listener is attached and getStatus reports OK.
        Composite comp = SignatureCompositeFactory.createAdvParamsComposite(container, SWT.NONE, config, getUIConfig());
        if (comp instanceof AbstractSignatureComposite) {
            signatureTypeParamsComposite = (AbstractSignatureComposite) comp;
            signatureTypeParamsComposite.addPropertyChangeListener(this);
        }
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    }

    @Override
    protected IStatus getStatus() {
        if (signatureTypeParamsComposite != null)
            return signatureTypeParamsComposite.getStatus();

        return Status.OK_STATUS;
    }

    @Override
    protected void postLoadInitialization() {
        signatureTypeParamsComposite.postLoadInitialization();
    }

    @Override
    public boolean showPageForConfig() {
        // FIELDS.equals also accepts a null type, returning false, which hides the page.
        return SignatureType.FIELDS.equals(config.getSignatureType());
    }

    @Override
    protected SignaturePageFactory.CONTENTTYPES getContentType() {
        return SignaturePageFactory.CONTENTTYPES.ADV_PARAMS;
    }

}
