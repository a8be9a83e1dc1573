/*
 * Completion proposal for the DSQL editors that supplies themed label stylers and the key of the
 * extra label styler to its base class.
 */
package org.talend.transform.dsql.editor.common.content;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.editor.common.DsqlEditorUtils;
import org.talend.transform.dsql.map.services.content.AbstractDsqlEditorCompletionProposal;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;

/*
 * DSQL proposal
 */
public class DsqlEditorCompletionProposal extends AbstractDsqlEditorCompletionProposal {

	public DsqlEditorCompletionProposal(
			DsqlCompletionProposal<?> dsqlCompletionProposal,
			Image image) {
		super(dsqlCompletionProposal, image);
	}
	
	public static final String EXTRA_LABEL_STYLER_KEY = "org.talend.transform.dsql.editor.proposal.extra.label";
	
	/**
	 * Static cache shared by all proposals and keyed by theme colour id, so each styler and its
	 * colour are built once and reused across completion sessions.
	 */
	private static final Map<String, LabelStyler> LABEL_STYLERS= new HashMap<String, LabelStyler>(); 
	
	@Override
	protected LabelStyler getLabelStyler(String id, int colorId) {
		LabelStyler labelStyler = LABEL_STYLERS.get(id);
		if (labelStyler == null) {
			// On a miss, the colour comes from the theme service with colorId as the default; e.g.
			// the first request for EXTRA_LABEL_STYLER_KEY creates and stores its styler, and
			// later requests return that same instance.
			Color color = DsqlEditorUtils.getColorFromThemeService(id, colorId);
			labelStyler = new LabelStyler(color);
			LABEL_STYLERS.put(id, labelStyler);
		}
		
		return labelStyler;
	}

	@Override
	protected String getExtraLabelStylerKey() {
		return EXTRA_LABEL_STYLER_KEY;
	}
}
