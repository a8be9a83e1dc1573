/*
 * A concrete completion proposal whose holder is a DSQLMapElem. Its constructor passes every
 * argument to AbstractDsqlCompletionProposal, which asserts a non-null kind and replacement string
 * and a non-negative offset, length and cursor position.
 */
package org.talend.transform.dsql.map.services.content;

import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMapElemCompletionProposal extends AbstractDsqlCompletionProposal<DSQLMapElem> {

    public DsqlMapElemCompletionProposal(Kind kind, DSQLMapElem holder, String replacementString, int replacementOffset,
            int replacementLength, int cursorPosition, String displayString,
            String extraDisplayString, String additionalProposalInfo, int order) {
        super(kind, holder, replacementString, replacementOffset, replacementLength, cursorPosition, displayString,
                extraDisplayString, additionalProposalInfo, order);
    }

}
