/*
 * Describes one DSQL auto-complete entry: its kind, an order used by compareTo to sort entries
 * within the same popup, an optional holder giving the semantic context, popup labels, and the
 * replacement instruction made of offset, length and replacement string plus the resulting cursor
 * position. The default is* helpers only test getKind(), so implementations supply just the data
 * getters and the clause keyword setter.
 */
package org.talend.transform.dsql.map.services.content;

/**
 * Abstract information for a DSQL proposition
 */
public interface DsqlCompletionProposal<T> extends Comparable<DsqlCompletionProposal<T>> {

    public enum Kind {
        CLAUSE, PATH, KEYWORD, FUNCTION, PARAM_EXPR, VARIABLE, ALIAS, GROUP, ANNOTATION, ANNOTATION_PARAMETER
    };

    Kind getKind();

    /**
     * Get the initial order
     *
     */
    int getOrder();

    boolean hasHolder();

    /**
     * Give the semantic context related to the proposal
     * 
     */
    T getHolder();

    /**
     * Each is* helper compares getKind() with one constant; CLAUSE, KEYWORD, ANNOTATION and
     * ANNOTATION_PARAMETER have no such helper.
     */
    default boolean isPathProposal() {
        if (getKind() == Kind.PATH) {
            return true;
        }
        return false;
    }

    default boolean isVariableProposal() {
        if (getKind() == Kind.VARIABLE) {
            return true;
        }
        return false;
    }

    default boolean isAliasProposal() {
        if (getKind() == Kind.ALIAS) {
            return true;
        }
        return false;
    }

    default boolean isGroupProposal() {
        if (getKind() == Kind.GROUP) {
            return true;
        }
        return false;
    }

    default boolean isFunctionProposal() {
        if (getKind() == Kind.FUNCTION) {
            return true;
        }
        return false;
    }

    default boolean isParamExprProposal() {
        if (getKind() == Kind.PARAM_EXPR) {
            return true;
        }
        return false;
    }

    /**
     * The only mutator here; the clause keyword may stay unset, so getClauseKeyword can return
     * null.
     */
    void setClauseKeyword(String clauseKeyword);

    /**
     * Return the label shown in the popup
     */
    String getDisplayString();

    String getExtraDisplayString();

    String getClauseKeyword();

    // ==> ICompletionProposal

    int getReplacementOffset();

    /**
     * Together with getReplacementOffset, marks the span of existing text that
     * getReplacementString replaces.
     */
    int getReplacementLength();

    String getReplacementString();

    int getCursorPosition();

    String getAdditionalInfo();

    // <== ICompletionProposal

}
