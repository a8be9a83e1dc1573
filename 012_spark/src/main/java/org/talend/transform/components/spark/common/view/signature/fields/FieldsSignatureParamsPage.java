/*
 * Builds the wizard page where the user sets the parameters of a fields, fixed-length or
 * variable-blocked signature. It places three composites from SignatureCompositeFactory in two
 * groups: input record and size parameters in one, sample test input in the other. The page
 * registers itself as a property change listener on each composite. After loading,
 * postLoadInitialization lets each composite fill itself from the configuration and then moves
 * focus to the first empty required field. getStatus merges the composites' validation results
 * into one status for the page.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureComposite;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureWizardPage;
import org.talend.transform.components.spark.common.view.signature.SignatureCompositeFactory;
import org.talend.transform.components.spark.common.view.signature.SignaturePageFactory;
import org.talend.transform.signature.SignatureType;

public class FieldsSignatureParamsPage extends AbstractSignatureWizardPage {

    /**
     * Each composite is set in createContents only when the factory returns an
     * AbstractSignatureComposite. getStatus and postLoadInitialization call them directly, so
     * createContents must have run first.
     */
    private AbstractSignatureComposite sizeParamsComposite;
    private AbstractSignatureComposite recordParamsComposite;
    private AbstractSignatureComposite testInputComposite;

    public FieldsSignatureParamsPage(IConfiguration config) {
        super(Messages.SignatureTypeParamsPage_title, Messages.SignatureTypeParamsPage_pageName, config);
        setInitialDescription();
    }

    @Override
    protected void setInitialDescription() {
        setMessage(Messages.FieldsSignatureParamsPage_description, IMessageProvider.INFORMATION);
    }

    @Override
    protected void createContents(Composite container) {

        // Stacks the input record composite above the size composite with no vertical gap; both
        // fill the width but not the height.
        Group recordGroup = new Group(container, SWT.NONE);
        recordGroup.setText(Messages.SignatureTypeParamsPage_recordDesc);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 0;
        recordGroup.setLayout(layout);
        recordGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Composite recordParams = SignatureCompositeFactory.createInputParamsComposite(recordGroup, SWT.NONE, config, getUIConfig());
        if (recordParams instanceof AbstractSignatureComposite) {
            recordParamsComposite = (AbstractSignatureComposite) recordParams;
            // Registering the page lets it receive the PropertyChangeEvents the composites send,
            // such as config_minsize from FieldsSizeComposite.
            recordParamsComposite.addPropertyChangeListener(this);
        }
        recordParams.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Composite sizeParams = SignatureCompositeFactory.createSigTypeParamsComposite(recordGroup, SWT.NONE, config, getUIConfig());
        if (sizeParams instanceof AbstractSignatureComposite) {
            sizeParamsComposite = (AbstractSignatureComposite) sizeParams;
            sizeParamsComposite.addPropertyChangeListener(this);
        }
        sizeParams.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Group testGroup = new Group(container, SWT.NONE);
        testGroup.setText(Messages.SignatureTypeParamsPage_sampleDataDesc);
        testGroup.setLayout(layout);
        testGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Composite testInput = SignatureCompositeFactory.createTestInputComposite(testGroup, SWT.NONE, config, getUIConfig());
        if (testInput instanceof AbstractSignatureComposite) {
            testInputComposite = (AbstractSignatureComposite) testInput;
            testInputComposite.addPropertyChangeListener(this);
        }
        testInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    }

    @Override
    protected IStatus getStatus() {
        // Keeps only failing statuses, in record, size, test order, so problems are listed in the
        // order the sections appear on the page.
        List<IStatus> status = new ArrayList<IStatus>();
        IStatus recordStatus = recordParamsComposite.getStatus();
        if (!recordStatus.isOK()) {
            status.add(recordStatus);
        }
        IStatus sizeStatus = sizeParamsComposite.getStatus();
        if (!sizeStatus.isOK()) {
            status.add(sizeStatus);
        }
        IStatus testInputStatus = testInputComposite.getStatus();
        if (!testInputStatus.isOK()) {
            status.add(testInputStatus);
        }

        // Any failure makes the whole page ERROR whatever the child severities. For example, an
        // empty minimum size gives a MultiStatus whose single child is the size composite's own
        // MultiStatus.
        if (status.size() > 0) {
            return new MultiStatus("org.talend.transform.components.spark", IStatus.ERROR,
                    status.toArray(new IStatus[status.size()]), Messages.SignatureTypeParamsPage_errTitle, null);
        }

        return Status.OK_STATUS;
    }

    @Override
    protected void postLoadInitialization() {
        // Each composite loads its widgets from the configuration first, so focus is decided only
        // once the widgets hold their loaded values.
        recordParamsComposite.postLoadInitialization();
        sizeParamsComposite.postLoadInitialization();
        testInputComposite.postLoadInitialization();

        // Short-circuit evaluation stops at the first composite whose forceFocus returns true; for
        // FieldsSizeComposite that means an empty size field took focus. If none does, focus falls
        // back to the record composite.
        boolean errorFocus = recordParamsComposite.forceFocus() || sizeParamsComposite.forceFocus()
                || testInputComposite.forceFocus();
        if (!errorFocus) {
            recordParamsComposite.setFocus();
        }
    }

    @Override
    public boolean showPageForConfig() {
        SignatureType signatureType = config.getSignatureType();
        // With VARIABLE_BLOCKED the page is shown too, and FieldsSizeComposite then adds its max
        // block size row.
        if (SignatureType.FIELDS.equals(signatureType)
                || SignatureType.FIXED_LENGTH.equals(signatureType)
                || SignatureType.VARIABLE_BLOCKED.equals(signatureType)) {
            return true;
        }
        return false;
    }

    @Override
    protected SignaturePageFactory.CONTENTTYPES getContentType() {
        return SignaturePageFactory.CONTENTTYPES.PARAMS;
    }

}
