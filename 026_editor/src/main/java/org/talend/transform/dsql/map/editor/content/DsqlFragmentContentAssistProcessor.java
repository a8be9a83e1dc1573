/*
 * Computes completion proposals for the fragment mapping element the editor currently targets,
 * wrapping each service proposal with its kind's image for display. The inherited auto-activation
 * characters are offered only while the viewer is editable.
 */
package org.talend.transform.dsql.map.editor.content;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;

public class DsqlFragmentContentAssistProcessor extends AbstractDsqlContentAssistProcessor {

    private DsqlMapEditorApi editor;

    public DsqlFragmentContentAssistProcessor(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // When no fragment element is current, the method returns null rather than an empty array.
        DSQLMapElem targetMapElem = editor.getCurrentFragmentMapElem();
        if (targetMapElem != null) {
            // The viewer offset is passed unchanged to the provider.
            List<DsqlCompletionProposal<DSQLMapElem>> proposals = editor.getCompletionProposalProvider()
                    .getCompletionProposals(targetMapElem, offset);
            // TODO use getCompletionProposals() method with change return type
            List<DsqlEditorCompletionProposal> results = proposals.stream()
                    .map(p -> new DsqlEditorCompletionProposal(p, getImage(p))).toList();
            return results.toArray(new ICompletionProposal[results.size()]);
        }
        return null;
    }

    @Override
    protected boolean isAutoActivationEnabled() {
        // When this returns false, getCompletionProposalAutoActivationCharacters returns null, so
        // typing letters, '.' or '$' does not trigger proposals.
        return editor.getDsqlViewer().isEditable();
    }

}
