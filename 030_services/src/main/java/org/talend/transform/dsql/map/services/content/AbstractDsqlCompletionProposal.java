package org.talend.transform.dsql.map.services.content;

import org.eclipse.core.runtime.Assert;

/**
 * Super class for most of the contents of auto-complete proposals, including
 * 
 * <ul>
 * <li>paths (attributes, variables, ...)</li>
 * <li>aliases (table aliases, external aliases, ...)</li>
 * <li>variables (CTE query definitions, set variables, ...)</li>
 * <li>keywords</li>
 * <li>clauses</li>
 * <li>functions</li>
 * </ul>
 * 
 * A proposal is usable in a popup, i.e. provides useful information to display ({@link #getDisplayString()}) - a short
 * description of the item ({@link #getAdditionalInfo()}) - Its kind ({@link #getKind()})
 * 
 * A proposal is a replacement instruction in an expression. This is needed, cause popup selection MUST perform a
 * replacement of the previous word (or sub-expression). The "word" is specified by an offset and a length (character
 * positions).
 * 
 * A proposal may also have an holder, which provides information about the definition behind the proposal
 *
 */
public abstract class AbstractDsqlCompletionProposal<T> implements DsqlCompletionProposal<T> {

    /** Holder of the (potential) metadata associated to the proposal */
    private T holder;

    /** Kind of the proposal */
    private Kind kind;

    /** The label for the popup */
    private String displayString;

    /** The replacement string for the completion */
    private String replacementString;

    /** Offset of the text to replace */
    private int replacementOffset;

    /** Length of the text to replace */
    private int replacementLength;

    /** The cursor position after applying the proposal (offset in the document) */
    private int cursorPosition;

    /** The optional text shown underneath the label */
    private String additionalProposalInfo;

    /** Extra text shown next to the label */
    private String extraDisplayString;

    /** Relative order in the list of proposals of the same semantic class */
    private int order;

    /** Current DSQL clause, can be null */
    private String clauseKeyword;

    /**
     * The replacement string replaces replacementLength characters starting at replacementOffset.
     * The holder, labels and additional info may be null.
     */
    protected AbstractDsqlCompletionProposal(Kind kind, T holder, String replacementString, int replacementOffset,
            int replacementLength, int cursorPosition, String displayString,
            String extraDisplayString, String additionalProposalInfo, int order) {
        // Only kind and replacement string are mandatory. Offsets and cursor must be non-negative,
        // but the cursor is not checked against offset plus length.
        Assert.isNotNull(kind);
        Assert.isNotNull(replacementString);
        Assert.isTrue(replacementOffset >= 0);
        Assert.isTrue(replacementLength >= 0);
        Assert.isTrue(cursorPosition >= 0);

        this.kind = kind;
        this.holder = holder;
        this.replacementString = replacementString;
        this.replacementOffset = replacementOffset;
        this.replacementLength = replacementLength;
        this.cursorPosition = cursorPosition;
        this.displayString = displayString;
        this.extraDisplayString = extraDisplayString;
        this.additionalProposalInfo = additionalProposalInfo;
        this.order = order;
    }

    @Override
    public Kind getKind() {
        return kind;
    }

    @Override
    public void setClauseKeyword(String clauseKeyword) {
        // The clause keyword is not a constructor argument. It stays null until this is called,
        // and it is the only mutable field.
        this.clauseKeyword = clauseKeyword;
    }

    // ==> Comparable<DsqlCompletionProposal<T>>

    /**
     * This compare the relative order. This makes sense only for proposals in the same content assist popup
     */
    @Override
    public int compareTo(DsqlCompletionProposal<T> dcp) {
        // A lower order sorts first. Equal orders compare as equal, so their relative position
        // depends on the stability of the sort used.
        return order - dcp.getOrder();
    }

    // <== Comparable<DsqlCompletionProposal>

    // ==> DsqlCompletionProposal<T>

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public boolean hasHolder() {
        // The holder is optional; null means there is no metadata behind the proposal.
        if (holder != null) {
            return true;
        }
        return false;
    }

    @Override
    public T getHolder() {
        return holder;
    }

    @Override
    public String getDisplayString() {
        return displayString;
    }

    @Override
    public String getExtraDisplayString() {
        return extraDisplayString;
    }

    @Override
    public String getClauseKeyword() {
        return clauseKeyword;
    }

    @Override
    public int getReplacementOffset() {
        return replacementOffset;
    }

    @Override
    public int getReplacementLength() {
        return replacementLength;
    }

    @Override
    public String getReplacementString() {
        return replacementString;
    }

    @Override
    public int getCursorPosition() {
        return cursorPosition;
    }

    @Override
    public String getAdditionalInfo() {
        return additionalProposalInfo;
    }

    // <== DsqlCompletionProposal<T>

    @Override
    public String toString() {
        // Only kind, display string and replacement string are printed; offsets, cursor and order
        // are left out.
        return new StringBuilder()
                .append("DsqlCompletionProposal [kind=") //$NON-NLS-1$
                .append(kind)
                .append(", displayString=") //$NON-NLS-1$
                .append(displayString)
                .append(", replacementString=") //$NON-NLS-1$
                .append(replacementString)
                .append("]") //$NON-NLS-1$
                .toString();
    }

}
