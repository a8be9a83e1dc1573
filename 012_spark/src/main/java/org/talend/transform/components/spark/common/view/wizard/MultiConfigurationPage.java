/*
 * A wizard page whose title names the signature types the configuration is compatible with, and
 * which hands its content, completeness and next-page checks to a MultiSignatureConfigurationGroup
 * built on the same configuration. That group reports back through the two notify methods, which
 * turn a status into a page message and then recompute completeness from the configuration's own
 * validity. validate rebuilds the title before showing the group, so the title tracks any change
 * to the compatible types.
 */
package org.talend.transform.components.spark.common.view.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.IUpdateSignatureListener;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.group.MultiSignatureConfigurationGroup;
import org.talend.transform.signature.SignatureType;

public class MultiConfigurationPage<C extends IConfiguration> extends AbstractConfigWizardPage<C> implements IUpdateSignatureListener<C> {

    private static final String TITLE_SEPARATOR = "/"; //$NON-NLS-1$

    private MultiSignatureConfigurationGroup<C> signatureConfigurationGroup;

    public MultiConfigurationPage(C config) {
        super(config, createTitle(config));
    }

    /**
     * Builds the prefix, then one label and a separator for each compatible type. For example,
     * FIELDS then SEPARATOR gives prefix + fields label + "/" + separator label + "/", and the
     * last "/" then becomes ")".
     */
    private static String createTitle(IConfiguration config) {
        StringBuffer title = new StringBuffer();
        title.append(Messages.MultiConfigurationPage_titlePrefix);

        for (SignatureType sigType : config.getCompatibleSignatureTypes()) {
            switch (sigType) {
            case FIELDS:
                title.append(Messages.MultiConfigurationPage_titleFields);
                break;
            case SEPARATOR:
                title.append(Messages.MultiConfigurationPage_titleSep);
                break;
            case START_END:
                title.append(Messages.MultiConfigurationPage_titleStartEnd);
                break;
            case START_WITH:
                title.append(Messages.MultiConfigurationPage_titleStartWith);
                break;
            case FIXED_LENGTH:
            // continue skips the separator too, so these types leave no trace in the title.
            case VARIABLE_BLOCKED:
                // no title to add
                continue;
            default:
                break;
            }

            title.append(TITLE_SEPARATOR);
        }
        int index = title.lastIndexOf(TITLE_SEPARATOR);
        // The last separator is replaced with ")" to close the list; if none was appended and the
        // prefix has none, the title is left unchanged.
        if (index > 0) {
            title.replace(title.lastIndexOf(TITLE_SEPARATOR), title.lastIndexOf(TITLE_SEPARATOR) + 1, ")"); //$NON-NLS-1$
        }

        return title.toString();
    }

    @Override
    protected void createComposite(Composite parent) {
        signatureConfigurationGroup = new MultiSignatureConfigurationGroup<C>(this, getConfig(), parent);
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next is offered only when the configuration has multiple outputs; page completeness
        // plays no part here.
        return signatureConfigurationGroup.getConfiguration().isMultipleOutputs();
    }

    @Override
    public final boolean isPageComplete() {
        // Final, so subclasses cannot loosen completeness: it always follows the group's
        // configuration validity.
        return signatureConfigurationGroup.getConfiguration().isValid();
    }

    @Override
    public void validate() {
        // The title follows the compatible types, which are set before the page is shown.
        setTitle(createTitle(getConfig()));
        signatureConfigurationGroup.showConfiguration(true);

        super.validate();
    }

    @Override
    public void notify(C config) {
        // Called directly by the group and also at the end of the status variant below, so both
        // paths refresh the wizard buttons through setPageComplete.
        setPageComplete(config.isValid());
    }

    @Override
    public void notify(C config, IStatus status) {
        // Maps the status severity to the matching JFace message type; OK, CANCEL and any other
        // severity clear the message.
        switch (status.getSeverity()) {
        case IStatus.INFO:
            setMessage(status.getMessage(), IMessageProvider.INFORMATION);
            break;

        case IStatus.WARNING:
            setMessage(status.getMessage(), IMessageProvider.WARNING);
            break;

        case IStatus.ERROR:
            setMessage(status.getMessage(), IMessageProvider.ERROR);
            break;

        case IStatus.OK:
        case IStatus.CANCEL:
        default:
            setMessage(null);
        }

        notify(config);
    }

}
