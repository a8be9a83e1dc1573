/*
 * Abstract SWT composite that holds one signature configuration and the listener told about its
 * changes, and turns that configuration into a record iterator chosen by its signature type.
 * Subclasses implement showConfiguration to render the configuration; validateConfiguration simply
 * re-runs it. The two notify methods pass the same configuration object to the listener, with or
 * without a status.
 */
package org.talend.transform.components.spark.common.view.group;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.common.control.IUpdateSignatureListener;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.composite.SignatureTestRunComposite;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordIteratorFactory;
import org.talend.transform.signature.SignatureType;

/**
 * Creates and display the signature configuration panel
 */
public abstract  class AbstractSignatureConfigurationGroup<C extends IConfiguration> extends Composite {
    private C config;

    //==========================================================
    // SWT components
    //==========================================================
    protected SignatureTestRunComposite<C> signatureTestRunComposite;

    /**
     * Set once in the constructor; the notify methods call it without a null check, so a null
     * listener fails only when a notification is sent.
     */
    private IUpdateSignatureListener<C> signatureUpdateListener;

    public AbstractSignatureConfigurationGroup(C config, Composite parent, IUpdateSignatureListener<C> signatureUpdateListener) {
        // Style 0 passes no SWT style bits to the composite.
        super(parent, 0);
        this.config = config;
        this.signatureUpdateListener = signatureUpdateListener;
    }

    public C getConfiguration() {
        return config;
    }

    /**
     * Reads the signature type at call time, so a type changed after construction yields the
     * matching iterator.
     */
    public IRecordIterator getRecordIterator() {
        C configuration = getConfiguration();
        SignatureType splitType = configuration.getSignatureType();
        // A null signature type makes this switch throw NullPointerException.
        switch (splitType) {        

        // Both start-based types share one iterator built from start and end patterns and their
        // regex flags.
        case START_WITH:
        case START_END:
            return RecordIteratorFactory.createStartEndRecordIterator(configuration.getStartWith(), configuration.getEndWith(), //
                    configuration.isRegexStart(), configuration.isRegexEnd(),//
                    1024 * 1024);

        case SEPARATOR:
            return RecordIteratorFactory.createSeparateRecordIterator(configuration.getSeparator(), 0, 0, true);
        case FIELDS:
            return RecordIteratorFactory.createFieldsSignatureRecordIterator(configuration.getSignature(), 0, 4 * 1024 * 1024, configuration.getFooterSizeAsInt());
        case VARIABLE_BLOCKED:
            return RecordIteratorFactory.createVariableBlockedSignatureRecordIterator(configuration.getMaxBlkSizeAsInt(), configuration.getMinSizeAsInt(), configuration.getMaxSizeAsInt());
        }
        // Reached for any type without a case, such as FIXED_LENGTH, so callers must handle null.
        return null;
    }


    /**
     * Updates signature configuration panel to show the current configuration
     * 
     * @param bLayout if <code>true</code> the panel is re-layout.
     */
    public abstract void showConfiguration(boolean bLayout);
    

    
    /**
     * Validates the current configuration by showing it again.
     */
    public final void validateConfiguration(boolean bLayout){
        showConfiguration(bLayout);
    }
    
    /**
     * Notify the listener with a result status computed on the {@link SignatureType} configuration values.
     */
    public void notifyConfigurationStatus(){
        // Overload without a status.
        signatureUpdateListener.notify(getConfiguration());
    }

    /**
     * 
     * Notifies the listener with a status.
     * @param status
     */
    public void notifyConfigurationStatus(IStatus status){
        signatureUpdateListener.notify(getConfiguration(), status);
    }

}
