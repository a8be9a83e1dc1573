/*
 * Content-assist processor for the script editor. It gets completion proposals for the edited
 * element at the caret offset, wraps each one in an editor proposal with an icon picked by its
 * kind, and turns on auto-activation.
 */
package org.talend.transform.dsql.script.editor.content;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.editor.common.content.DsqlEditorCompletionProposal;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.content.AbstractDsqlContentAssistProcessor;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorActivator;

public class DsqlScriptEditorContentAssistProcessor extends AbstractDsqlContentAssistProcessor {
	
	private DsqlScriptEditor editor;
	
	public DsqlScriptEditorContentAssistProcessor(DsqlScriptEditor editor) {
		this.editor = editor;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		DSQLMapElem editedMapElem = editor.getEditedMapElem();
		// With no element being edited it returns null rather than an empty array, so no proposals
		// are shown.
		if (editedMapElem != null) {
			List<DsqlCompletionProposal<DSQLMapElem>> proposals = editor.getCompletionProposalProvider().getCompletionProposals(editedMapElem, offset);
			// Each proposal keeps its order and is wrapped with the image for its kind; the list
			// is only read to build the returned array.
			List<DsqlEditorCompletionProposal> results = proposals.stream()
					.map(p -> new DsqlEditorCompletionProposal(p, getImage(p)))
					.toList();
			return results.toArray(new ICompletionProposal[results.size()]);
		}
		return null;
	}

	@Override
	protected boolean isAutoActivationEnabled() {
		return true;
	}
	
	/**
	 * Maps the clause, function and parameterized-expression kinds to registered images. Any other
	 * kind falls to the default branch and gets a null image.
	 */
	protected Image getImage(DsqlCompletionProposal<?> proposal) {
		String key = null;
		switch(proposal.getKind()) {
		case CLAUSE:
			key = "org.talend.transform.dsql.script.editor.images.completion.clause";
			break;
		case FUNCTION:
			key = "org.talend.transform.dsql.script.editor.images.completion.func";
			break;
		case PARAM_EXPR:
			key = "org.talend.transform.dsql.script.editor.images.completion.param.expr";
			break;
		default:
			break;
		}
		return key != null ? DsqlScriptEditorActivator.getImage(key) : null;
	}
}
