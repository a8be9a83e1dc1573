package org.talend.transform.dsql.map.editor.content;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;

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
     * Returns the {@link DsqlEditorCompletionProposal}s from the list of {@link DsqlCompletionProposal}.
     *
     * @param proposals
     *            the list of {@link DsqlCompletionProposal} provided by the completion proposal provider.
     * @return the list of {@link DsqlEditorCompletionProposal}s from the list of {@link DsqlCompletionProposal}
     */
    protected List<DsqlEditorCompletionProposal> getCompletionProposals(List<DsqlCompletionProposal<?>> proposals) {
        return proposals.stream().map(p -> new DsqlEditorCompletionProposal(p, getImage(p))).toList();
    }

    /**
     * Maps the proposal kind to an image registry key. Kinds with no key, such as KEYWORD or
     * VARIABLE, get a null image, and the proposal is shown without an icon.
     */
    protected Image getImage(DsqlCompletionProposal<?> proposal) {
        String key = null;
        switch (proposal.getKind()) {
        case FUNCTION:
            key = "org.talend.transform.dsql.map.editor.images.func";
            break;
        case PARAM_EXPR:
            key = "org.talend.transform.dsql.map.editor.images.parameterizedExpression";
            break;
        case CLAUSE:
            key = "org.talend.transform.dsql.map.editor.images.completion.clause";
        default:
        }
        return key != null ? DsqlMapEditorActivator.getImage(key) : null;
    }

}
