/*
 * Concrete completion proposal whose holder is the parameterized expression definition being
 * edited. It adds no state or behavior of its own and passes every argument to the base proposal
 * class unchanged; ParamExprCompletionProposalProvider creates these through
 * createDsqlCompletionProposal.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.content.AbstractDsqlCompletionProposal;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;

/**
 * A Document Completion Proposal
 * 
 */
public class ParamExprCompletionProposal extends AbstractDsqlCompletionProposal<DSQLParamExprDefinition> {

    /**
     * Constructor for ParamExprCompletionProposal
     */
    public ParamExprCompletionProposal(DsqlCompletionProposal.Kind kind, DSQLParamExprDefinition holder,
            String replacementString, int replacementOffset, int replacementLength, int cursorPosition,
            String displayString, String extraDisplayString, String additionalProposalInfo, int order) {

        // The replacement offset, length and cursor position are forwarded unchanged, so the base
        // class decides how the text is inserted.
        super(kind, holder, replacementString, replacementOffset, replacementLength, cursorPosition, displayString,
                extraDisplayString, additionalProposalInfo, order);
    }
}
