/*
 * Picks the icon for a completion proposal from its kind: clauses, functions and parameterized
 * expressions each map to an image key that the activator registers.
 */
package org.talend.transform.dsql.editor.common.content;

import org.eclipse.swt.graphics.Image;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonImages;
import org.talend.transform.dsql.map.services.content.AbstractDsqlContentAssistProcessor;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;

public abstract class AbstractDsqlEditorContentAssistProcessor extends AbstractDsqlContentAssistProcessor {
	
	@Override
	protected Image getImage(DsqlCompletionProposal <?> dsqlCompletionProposal) {
		String imageKey = null;
		switch (dsqlCompletionProposal.getKind()) {
		case CLAUSE:
			imageKey = DsqlEditorCommonImages.COMPLETION_CLAUSE_KEY;
			break;
		case FUNCTION:
			imageKey = DsqlEditorCommonImages.FUNC_KEY;
			break;
		case PARAM_EXPR:
			imageKey = DsqlEditorCommonImages.PARAMETERIZED_EXPR_KEY;
			break;
		default:
			break;
		}
		// Any other kind leaves the key null, so the proposal gets no icon and the registry is not
		// consulted.
		return imageKey != null ? DsqlEditorCommonActivator.getImage(imageKey) : null;
	}
}
