package org.talend.transform.dsql.map.services.content;

import java.util.List;

/**
 * Generate a set of proposals for a given offset of a MapElem node (based on the current text of its
 * expression)
 */
public interface DsqlCompletionProposalProvider<T> {

    /**
     * Collect the completion proposals for the given holder.
     * 
     * @param holder
     *            the element whose expression is completed
     * @param offset
     *            the character position in the expression
     */
    List<DsqlCompletionProposal<T>> getCompletionProposals(T holder, int offset);

}
