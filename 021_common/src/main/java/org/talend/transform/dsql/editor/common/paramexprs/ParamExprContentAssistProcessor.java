/*
 * Supplies completion proposals for the definition currently open in the parameterized expression
 * editor. It asks the editor's proposal provider for proposals at the given offset and wraps each
 * one as an editor proposal with an image from the base class. When no definition is current, it
 * returns null.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.talend.transform.dsql.editor.common.content.AbstractDsqlEditorContentAssistProcessor;
import org.talend.transform.dsql.editor.common.content.DsqlEditorCompletionProposal;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;

public class ParamExprContentAssistProcessor extends AbstractDsqlEditorContentAssistProcessor {
	
	private DsqlParamExprEditorApi paramExprEditor;
	
	public ParamExprContentAssistProcessor(DsqlParamExprEditorApi paramExprEditor) {
		this.paramExprEditor = paramExprEditor;
	}
	

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
		DSQLParamExprDefinition paramExprDef = paramExprEditor.getCurrentParamExprDef();
		if (paramExprDef != null) {
			// Proposals are computed from the definition model and the offset; the viewer argument
			// is not used.
			List<DsqlCompletionProposal<DSQLParamExprDefinition>> serverProposals = paramExprEditor.getParamExprCompletionProposalProvider().getCompletionProposals(paramExprDef, documentOffset);
			// Stream.toList gives an unmodifiable list that keeps the provider's order.
			List<DsqlEditorCompletionProposal> ret = serverProposals.stream().map(p -> new DsqlEditorCompletionProposal(p, getImage(p))).toList();
			return ret.toArray(new ICompletionProposal[ret.size()]);
		}
		return null;
	}

	@Override
	protected boolean isAutoActivationEnabled() {
		// Auto activation is on only when the editor is writable and its content viewer accepts
		// edits; if either check fails, it is off.
		if  (!paramExprEditor.isReadOnly() && 
			paramExprEditor.getParamExprContentViewer().isEditable()) {
			return true;
		}
		return false;
	}

}
