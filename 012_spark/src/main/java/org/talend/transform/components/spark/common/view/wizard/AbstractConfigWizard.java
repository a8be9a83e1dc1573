/*
 * Drives a record-splitting configuration wizard over one shared configuration object. A type
 * selection page chooses the signature type. getNextPage then routes either to the single
 * signatureConfigPage (start, start/end, separator) or through a lazily built list of field pages
 * (fixed length, fields, variable blocked), skipping pages that should not show. canFinish decides
 * from the same type which page may finish, and performFinish resets the configuration, keeping
 * only the values that type uses. initializeRecordSplitConfigWizardPages must run before
 * navigation, because leaving the type page validates signatureConfigPage.
 */
package org.talend.transform.components.spark.common.view.wizard;

import com.valtano.gui.wizard.IWizardImageHolder;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureWizardPage;
import org.talend.transform.components.spark.common.view.signature.SignaturePageFactory;
import org.talend.transform.signature.SignatureType;

public abstract class AbstractConfigWizard<C extends IConfiguration> extends Wizard {

    /**
     * The same object is handed to the pages built here, so edits made on any page are what
     * canFinish and performFinish read.
     */
    private C config;

    protected AbstractSelectRepTypePage<?> selectRepTypePage;

    protected AbstractConfigWizardPage<C> signatureConfigPage;

    /**
     * Null until getFieldsSignaturePages first builds it, and not rebuilt afterwards even if the
     * signature type changes.
     */
    protected List<AbstractSignatureWizardPage> fieldsSignaturePages;

    public AbstractConfigWizard(C config, String componentName) {
        this.config = config;

        setNeedsProgressMonitor(false);

        setWindowTitle(NLS.bind(Messages.AbstractConfigWizard_wizardTitle, componentName));
    }

    public C getConfiguration() {
        return config;
    }

    /**
     * Creates the signature configuration page.
     * 
     * @param configWizardHolder
     */
    protected void initializeRecordSplitConfigWizardPages(IWizardImageHolder configWizardHolder) {
        // The page is bound to the same configuration object as the wizard.
        signatureConfigPage = new MultiConfigurationPage<C>(getConfiguration());
    }

    /**
     * Set the default Signature type for Wizard Calling this method to set only
     * one supported signature type.
     */
    protected void setDefaultSignatureType() {
        // Lets the configuration pick its compatible type, then refreshes the dialog buttons
        // through the page's validate; signatureConfigPage must already exist or this dereferences
        // null.
        getConfiguration().setCompatibleSignatureType();

        signatureConfigPage.validate();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canFinish() {
        // Final, so subclasses can change the rules only through checkIfCanFinishFromPage.
        IWizardPage currentPage = getContainer().getCurrentPage();

        if ((currentPage == null) || (!currentPage.isPageComplete())) {
            return false;
        }
        // On the type page the compatible type is set first, so the check below reads the same
        // type that navigation would use.
        if (currentPage == selectRepTypePage) {
        	//set compatible 
        	getConfiguration().setCompatibleSignatureType();
        }
        return checkIfCanFinishFromPage(currentPage);
    }

    /**
     * Wizard logic to check if it can finish.
     * 
     * @param currentPage
     * @return
     */
    protected boolean checkIfCanFinishFromPage(IWizardPage currentPage) {
        // NONE may finish only from the type page. Start, start/end and separator may finish from
        // any other page, since signatureConfigPage is their only other page. The field-based
        // types may finish only when the current page is the last entry of the field list. Any
        // other type returns false.
        switch (config.getSignatureType()) {
        case NONE:
            if (currentPage == selectRepTypePage) {
                return true;
            }
            return false;
        case START_WITH:
        case START_END:
        case SEPARATOR:
            // only 2 pages exists RepType and signatureConfigPage
            if (currentPage != selectRepTypePage) {
                return true;
            }
            return false;
        case FIXED_LENGTH:
        case FIELDS:
        case VARIABLE_BLOCKED:
            if (currentPage != selectRepTypePage) {
                int currentIndex = fieldsSignaturePages.indexOf(currentPage);
                if (currentIndex == fieldsSignaturePages.size() - 1) {
                    return true;
                }
                return false;
            }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Called if the dialog finishes.
     * 
     * @return <code>true</code> if successfully saved.
     */
    public boolean performFinish() {
        // Each case copies the values its type needs, calls reset, then writes them back, so
        // settings left over from other types are dropped. For FIXED_LENGTH the min size is used
        // for both bounds, e.g. "80" becomes min "80" and max "80".
        SignatureType signatureType = getConfiguration().getSignatureType();
        switch (signatureType) {
        case START_WITH:
            {
                String startWith = getConfiguration().getStartWith();
                boolean isRegexStart = getConfiguration().isRegexStart();

                getConfiguration().reset();

                getConfiguration().setStartWith(startWith);
                getConfiguration().setRegexStart(isRegexStart);
            }
            break;
        case START_END:
            {
                String startWith = getConfiguration().getStartWith();
                String endWith = getConfiguration().getEndWith();
                boolean isRegexStart = getConfiguration().isRegexStart();
                boolean isRegexEnd = getConfiguration().isRegexEnd();

                getConfiguration().reset();

                getConfiguration().setStartWith(startWith);
                getConfiguration().setRegexStart(isRegexStart);
                getConfiguration().setEndWith(endWith);
                getConfiguration().setRegexEnd(isRegexEnd);
            }
            break;
        case SEPARATOR:
            {
                String separator = getConfiguration().getSeparator();

                getConfiguration().reset();

                getConfiguration().setSeparator(separator);
            }
            break;
        case FIXED_LENGTH:
            {
                String fixedSize = getConfiguration().getMinSize();

                getConfiguration().reset();

                getConfiguration().setMinSize(fixedSize);
                getConfiguration().setMaxSize(fixedSize);
            }
            break;
        case FIELDS:
            {
                String minSize = getConfiguration().getMinSize();
                String maxSize = getConfiguration().getMaxSize();
                String footerSize = getConfiguration().getFooterSize();
                String fields = getConfiguration().getSignature();
                String inputRecordRoot = getConfiguration().getInputRecord();

                getConfiguration().reset();

                getConfiguration().setMinSize(minSize);
                getConfiguration().setMaxSize(maxSize);
                getConfiguration().setFooterSize(footerSize);

                getConfiguration().setSignature(fields);
                getConfiguration().setInputRecord(inputRecordRoot);

            }
            break;
        case VARIABLE_BLOCKED:
            {
                String minSizeVB = getConfiguration().getMinSize();
                String maxSizeVB = getConfiguration().getMaxSize();
                String maxBlkSize = getConfiguration().getMaxBlkSize();
                String inputRecordRootVB = getConfiguration().getInputRecord();

                getConfiguration().reset();

                getConfiguration().setMinSize(minSizeVB);
                getConfiguration().setMaxSize(maxSizeVB);
                getConfiguration().setMaxBlkSize(maxBlkSize);
                getConfiguration().setInputRecord(inputRecordRootVB);
            }
            break;
        default:
            break;
        }
        // The type read on entry is written back after the switch, so the configuration keeps it
        // whatever reset did. Types without a case skip the reset and only get this call, and the
        // method returns true in every case.
        getConfiguration().setSignatureType(signatureType);

        return true;
    }

    private List<AbstractSignatureWizardPage> getFieldsSignaturePages() {
        if (fieldsSignaturePages == null) {
            // Pages come from the factory for the current configuration; setWizard lets each page
            // reach this wizard and its container.
            fieldsSignaturePages = SignaturePageFactory.createParametersPages(config);
            for (AbstractSignatureWizardPage page : fieldsSignaturePages) {
                page.setWizard(this);
            }
        }
        return fieldsSignaturePages;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage current) {

        // Map type selection pages follow the standard Wizard order of added pages instead of the
        // signature routing below.
        if(current instanceof SparkMapTypeSelectionPage) {
        	return super.getNextPage(current);
        }
    	
        // This must happen before getNextSignaturePage reads the type, so the next page matches
        // the chosen type.
        if (current == selectRepTypePage) {
            // set the compatible signature type
            setDefaultSignatureType();
        }
        return getNextSignaturePage(current);
    }

    private IWizardPage getNextSignaturePage(IWizardPage current) {
        SignatureType signatureType = config.getSignatureType();
        switch (signatureType) {

        // From signatureConfigPage there is no next page; from any other page, such as the type
        // page, the next page is signatureConfigPage.
        case START_WITH:
        case START_END:
        case SEPARATOR:
            // only we have two steps
            if (current == signatureConfigPage) {
                return null;
            }
            return signatureConfigPage;
        case FIXED_LENGTH:
        case FIELDS:
        case VARIABLE_BLOCKED:
            return getNextFieldSignaturePage(current);
        // NONE and unlisted types have no page after the type page.
        default:
            break;
        }

        return null;
    }

    private IWizardPage getNextFieldSignaturePage(IWizardPage current) {
        int currentIndex = getFieldsSignaturePages().indexOf(current);
        // A page not in the list, such as the type page, gives -1 and the search starts at 0. With
        // pages A, B, C, current page A, and B not shown for this configuration, C is returned;
        // from C the result is null.
        int nextIndex = currentIndex < 0 ? 0 : currentIndex + 1;
        for (int i = nextIndex; i < fieldsSignaturePages.size(); i++) {
            AbstractSignatureWizardPage nextPage = fieldsSignaturePages.get(i);
            if (nextPage.showPageForConfig()) {
                return nextPage;
            }
        }
        return null;
    }
}
