package org.talend.transform.dsql.map.services.content;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.map.services.Messages;

/**
 * Abstract implementation of a DSQL content assist processor : it declares the auto-activation characters.
 *
 */
public abstract class AbstractDsqlContentAssistProcessor implements IContentAssistProcessor {

    /**
     * Letters, '.' and '$' trigger completion while typing. The array is shared, so callers must
     * not modify it.
     */
    protected static final char[] AUTO_ACTIVATION_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.$".toCharArray(); //$NON-NLS-1$

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // No context information is offered, so this always returns null.
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null; // no context actions
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null; // no context actions
    }

    @Override
    public String getErrorMessage() {
        return Messages.getMessage("DsqlContentAssistProcessor.errorMsg");
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Returning null turns auto-activation off entirely. Completion then opens only on
        // explicit request.
        return isAutoActivationEnabled() ? AUTO_ACTIVATION_CHARACTERS : null;
    }

    protected abstract boolean isAutoActivationEnabled();

    /**
     * The image of a proposal: none here; the editors' processors give their plug-in's images by
     * kind.
     */
    protected Image getImage(DsqlCompletionProposal<?> proposal) {
        return null;
    }

}
