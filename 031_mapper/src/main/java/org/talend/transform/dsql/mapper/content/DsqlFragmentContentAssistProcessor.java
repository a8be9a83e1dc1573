/*
 * Supplies content assist proposals for the DSQL fragment viewer from the mapper's completion
 * proposal provider, computed for whichever map element is current when assist runs. Auto
 * activation is enabled only while the viewer is editable.
 */
package org.talend.transform.dsql.mapper.content;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.talend.transform.dsql.editor.common.content.AbstractDsqlEditorContentAssistProcessor;
import org.talend.transform.dsql.editor.common.content.DsqlEditorCompletionProposal;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;
import org.talend.transform.dsql.mapper.DsqlMapperServices;

/**
 * Content assist processor bound to a DSQL viewer that uses the completion proposal provider
 * of the DSQL Mapper services to get the list of {@link ICompletionProposal}.
 *
 */
public class DsqlFragmentContentAssistProcessor extends AbstractDsqlEditorContentAssistProcessor {

	private DsqlMapperServices mapperServices;

	/**
	 * Constructor.
	 *
	 * @param mapperServices
	 *            the DSQL Mapper services
	 */
	public DsqlFragmentContentAssistProcessor(DsqlMapperServices mapperServices) {
		super();
		this.mapperServices = mapperServices;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// With no current element the method returns null rather than an empty array.
		DSQLMapElem targetMapElem = mapperServices.getCurrentFragmentMapElem();
		if (targetMapElem != null) {
			List<DsqlCompletionProposal<DSQLMapElem>> proposals = mapperServices.getCompletionProposalProvider()
					.getCompletionProposals(targetMapElem, offset);
			// Each provider proposal is wrapped together with the image chosen by getImage; the
			// offset is handed to the provider unchanged, and the order of the proposals is kept.
			List<DsqlEditorCompletionProposal> results = proposals.stream()
					.map(p -> new DsqlEditorCompletionProposal(p, getImage(p))).toList();
			return results.toArray(new ICompletionProposal[results.size()]);
		}
		return null;
	}

	@Override
	protected boolean isAutoActivationEnabled() {
		// Checked on each call, so switching the viewer to read-only stops auto activation
		// immediately.
		return mapperServices.getDsqlViewer().isEditable();
	}
}
