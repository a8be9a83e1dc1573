/*
 * Base wizard page that validates a configuration and tracks how the wizard arrives at it.
 * setWizard registers the page with its container for page-changing and page-changed events.
 * Before a forward move onto this page, handlePageChanging asks the loading handler from
 * SignaturePageFactory whether the configuration can be loaded, and vetoes the move if not. After
 * a forward arrival, pageChanged runs postLoadInitialization. Property-change events recompute the
 * status, which drives the page message, config.setValid and the wizard buttons.
 */
package org.talend.transform.components.spark.common.view.signature;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.utils.BaseWizardPage;

/**
 * Abstract class for signature configurations's pages.
 * 
 */
public abstract class AbstractSignatureWizardPage extends BaseWizardPage implements IPropertyChangeListener,
        IPageChangedListener, IPageChangingListener {

    /**
     * Direction of the last page change targeting this page.
     */
    private enum PAGE_CHANGE {
        FORWARD,
        BACKWARD,
        LOADED;
    }

    private static final String STATUS_SEPARATOR = ". "; //$NON-NLS-1$
    protected IConfiguration config;
    /**
     * Null until a page-changing event first targets this page; it is FORWARD between a forward
     * changing event and the following changed event, and LOADED after that.
     */
    private PAGE_CHANGE pageChange;
    /**
     * Cached result of getStatus; null makes isPageComplete recompute it on its next call.
     */
    protected IStatus lastNotifiedStatus;

    protected AbstractSignatureWizardPage(String title, String pageName, IConfiguration pConfig) {
        super(pageName);
        setTitle(title);
        this.config = pConfig;
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        container.setLayout(layout);
        createContents(container);
        container.layout();
        setControl(container);
        setPageComplete(false);
    }

    /**
     * This method should be called by createControl
     */
    protected abstract void createContents(Composite parent);

    @Override
    public void setWizard(IWizard wizard) {
        // If the wizard has no container yet, neither listener is registered, and this page then
        // receives no page-change events.
        IWizardContainer container = wizard.getContainer();
        if (container instanceof IPageChangeProvider) {
            ((IPageChangeProvider) container).addPageChangedListener(this);
        }
        if (container instanceof WizardDialog) {
            ((WizardDialog) container).addPageChangingListener(this);
        }
        super.setWizard(wizard);
    }

    @Override
    public boolean canFlipToNextPage() {
        return isPageComplete();
    }

    @Override
    public boolean isPageComplete() {
        // While a forward move onto this page is pending, the page reports itself incomplete, so
        // Next stays disabled until postLoadInitialization has run.
        if (pageChange == PAGE_CHANGE.FORWARD) {
            return false;
        }
        if (lastNotifiedStatus == null) {
            lastNotifiedStatus = getStatus();
        }
        // Only ERROR blocks completion; OK, INFO, WARNING and CANCEL severities all count as
        // complete.
        if (lastNotifiedStatus.getSeverity() != IStatus.ERROR) {
            return true;
        }
        return false;
    }

    /**
     * Computes the validation status of the page.
     */
    protected abstract IStatus getStatus();

    /**
     * Getter for model.
     * 
     * @return the model
     */
    public IConfiguration getConfiguration() {
        return this.config;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        lastNotifiedStatus = getStatus();

        // INFO, WARNING and ERROR each show the collected messages of that severity with the
        // matching message type; any other severity clears the message and restores the initial
        // description.
        switch (lastNotifiedStatus.getSeverity()) {// CHECKSTYLE:OFF
        case IStatus.INFO:
            setMessage(getFullStatus(lastNotifiedStatus, IStatus.INFO), IMessageProvider.INFORMATION);
            break;
        case IStatus.WARNING:
            setMessage(getFullStatus(lastNotifiedStatus, IStatus.WARNING), IMessageProvider.WARNING);
            break;
        case IStatus.ERROR:
            setMessage(getFullStatus(lastNotifiedStatus, IStatus.ERROR), IMessageProvider.ERROR);
            break;
        default:
            setMessage(null);
            setInitialDescription();
        }// CHECKSTYLE:ON
        boolean valid = lastNotifiedStatus.getSeverity() != IStatus.ERROR;
        this.config.setValid(valid);

        // The container re-queries isPageComplete and canFlipToNextPage, which now read the fresh
        // lastNotifiedStatus.
        updateButtons();
    }

    /**
     * 
     * initialize the opening message for this ui.
     * 
     */
    protected abstract void setInitialDescription();

    /**
     * Enable or disable wizard's buttons according to isPageComplete return.
     * 
     * 
     */
    private final void updateButtons() {
        getWizard().getContainer().updateButtons();
    }

    /*
     * Collects the messages of the status and of its children having the given severity.
     */
    private static String getFullStatus(IStatus mStatus, int statusType) {
        // A non-multi status with a message yields that message plus the separator. Otherwise,
        // children of the requested severity are collected recursively: a multi-status with an
        // ERROR child "Name missing" and a WARNING child "Bad path", asked for ERROR, gives "Name
        // missing. ".
        if (!mStatus.isMultiStatus() && !mStatus.getMessage().isEmpty()) {
            return new StringBuilder().append(mStatus.getMessage()).append(STATUS_SEPARATOR).toString();
        }
        StringBuffer errMsg = new StringBuffer();
        for (IStatus child : mStatus.getChildren()) {
            if (child.getSeverity() == statusType) {
                errMsg.append(getFullStatus(child, statusType));
            }
        }
        // Returns null rather than an empty string when nothing matched, for example for a
        // non-multi status with an empty message, which has no children.
        return errMsg.toString().isEmpty() ? null : errMsg.toString();
    }

    protected abstract void postLoadInitialization();

    public void pageChanged(PageChangedEvent event) {
        Object selectedPage = event.getSelectedPage();
        if (selectedPage.equals(AbstractSignatureWizardPage.this)) {
            // Arrival by Back only sets the direction to LOADED; post-load initialization runs
            // only when the page was entered forward.
            boolean isForwarding = pageChange == PAGE_CHANGE.FORWARD;
            if (isForwarding) {
                postLoadInitialization();
                pageChange = PAGE_CHANGE.LOADED;
                // Buttons are refreshed after LOADED is set, so isPageComplete stops returning
                // false and recomputes the status cleared in handlePageChanging.
                updateButtons();
            }
            pageChange = PAGE_CHANGE.LOADED;
        }
    }

    public void handlePageChanging(PageChangingEvent event) {
        Object targetPage = event.getTargetPage();
        if (targetPage.equals(AbstractSignatureWizardPage.this)) {
            pageChange = getPageChangingType(event);
            if (pageChange.equals(PAGE_CHANGE.FORWARD)) {
                IStatus preloadStatus = SignaturePageFactory.getPageLoadingHandler(config).getInitializationStatus(
                        getContentType(), config);
                // A non-OK status opens an error dialog and sets doit to false, which keeps the
                // wizard on its current page.
                if (!preloadStatus.isOK()) {
                    MessageDialog.openError(Display.getCurrent().getActiveShell(), getTitle(), preloadStatus.getMessage());
                    event.doit = false;
                }
                // Clearing the cached status forces a fresh getStatus once the page is shown,
                // instead of reusing a result from an earlier visit.
                lastNotifiedStatus = null;
                setMessage(null);
                setInitialDescription();
            }
        }
    }

    private static PAGE_CHANGE getPageChangingType(PageChangingEvent event) {
        // A move counts as forward when the page being left is the one recorded as this page's
        // previous page; arriving from any other page, such as a later page via Back, counts as
        // backward.
        if (event.getCurrentPage().equals(((WizardPage) event.getTargetPage()).getPreviousPage())) {
            return PAGE_CHANGE.FORWARD;
        } else {
            return PAGE_CHANGE.BACKWARD;
        }
    }

    public abstract boolean showPageForConfig();

    protected abstract SignaturePageFactory.CONTENTTYPES getContentType();
}
