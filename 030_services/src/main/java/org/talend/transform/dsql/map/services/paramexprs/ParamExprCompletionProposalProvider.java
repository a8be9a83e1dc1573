/*
 * Computes content-assist proposals for a parameterized expression definition at a caret offset.
 * getCompletionProposals fills a list through populateProposals and then sorts it.
 * populateProposals tokenizes and parses the partial script into a ParamExprParsingInfo, and the
 * canPopulate... checks read that state to decide whether to add the definition's parameters and
 * input paths, and then functions and other parameterized expressions. Input paths come from
 * walking the input element tree of the map reached through the services object given to the
 * constructor, which also supplies the edited script and the registered errors. The parser is
 * released by dispose or by setting null map services.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.content.AbstractDsqlCompletionProposalProvider;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;
import org.talend.transform.dsql.viewer.DsqlScript;

/**
 * A completion proposal provider for parameterized expressions.
 * 
 */
public class ParamExprCompletionProposalProvider extends AbstractDsqlCompletionProposalProvider<DSQLParamExprDefinition> {

    /**
     * Supplies the edited script, the DSQL map whose input tree gives path proposals, and the
     * registered errors looked up by expression name.
     */
    private DsqlParamExprServices paramExprApi;

    /**
     * Constructor for ParamExprCompletionProposalProvider
     */
    public ParamExprCompletionProposalProvider(DsqlParamExprServices paramExprApi) {
        super(null);
        this.paramExprApi = paramExprApi;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<DsqlCompletionProposal<DSQLParamExprDefinition>> getCompletionProposals(
            DSQLParamExprDefinition paramExprDef, int offset) {
        List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals =
                new ArrayList<DsqlCompletionProposal<DSQLParamExprDefinition>>();

        // Every populate step appends to this one list, so entries added by several steps end up
        // in a single result.
        populateProposals(paramExprDef, offset, proposals);

        // Sorting uses the proposals' natural ordering, so the order in which they were added does
        // not matter.
        Collections.sort(proposals);
        return proposals;
    }

    /**
     * Populates the proposals list for the specified offset.
     * 
     * @param paramExprDef
     * @param offset
     * @param proposals
     */
    protected void populateProposals(DSQLParamExprDefinition paramExprDef, int offset,
            List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals) {

        DsqlScript dsqlScript = getDsqlScript();
        // When the base class reports that nothing can be proposed at this offset, the method
        // returns and leaves the list empty.
        ProposalInfo proposalInfo = getProposalInfo(null, dsqlScript, offset);
        if (!proposalInfo.canPropose()) {
            return;
        }

        String partialPath = proposalInfo.getPartialPath();
        // When the partial script is null or blank, parsingInfo stays null, and the checks below
        // treat null as an empty expression that still accepts paths, functions and parameterized
        // expressions.
        String partialScript = getPartialScript(getDsqlScript(), offset);
        ParameterizedWithContentNode contentNode = null;
        List<Token> tokens = null;
        ParamExprParsingInfo parsingInfo = null;

        // tokenize and Parse the script
        if (partialScript != null && !partialScript.trim().isEmpty()) {
            // force parsing partial script so that we are able to check the parsing state
            try {
                // Tokens are computed before parsing so that a parse failure still records them;
                // if tokenizing itself throws, the info is built with null tokens.
                tokens = getParser().tokenize(partialScript);
                contentNode = getParser().parseParameterizedWithContent(partialScript);
            } catch (FragmentParserException e) {
                // deal with unknown situation
                contentNode = null;
                // The failure info carries the parser info from the exception and no content node,
                // so hasParsingError returns true for it.
                parsingInfo = new ParamExprParsingInfo(tokens, e);
            }
            if (contentNode != null) {
                parsingInfo = new ParamExprParsingInfo(tokens, contentNode);
            }

            // if last token is invalid means that ability to parse should have produced a parsing error ...
            if (parsingInfo.isLastTokenInvalid()) {
                // we cannot intelligently offer completions
                return;
            }
        }

        // Path proposals are the definition's parameters plus elements of the map's input tree.
        if (canPopulateProposalsWithPathsOrFunctions(paramExprDef, offset, partialPath, parsingInfo)) {
            populateProposalsWithInputPaths(paramExprDef, offset, partialPath, parsingInfo, proposalInfo, proposals);
        }
        // Functions and parameterized expressions are added only together, under one shared
        // condition, after any path proposals.
        if (isValidPartialName(partialPath, false)
                && canPopulateProposalsWithFunctions(paramExprDef, offset, partialPath, parsingInfo, proposals)) {
            populateProposalsWithFunctions(paramExprDef, offset, partialPath, proposals);

            populateProposalsWithParameterizedExpressions(paramExprDef, offset, partialPath, proposals);
        }

    }

    /**
     * @param paramExprDef
     *            the paramExprDef being edited
     * @param offset
     *            caret offset
     * @param partialName
     *            the current token
     * @param parsingInfo
     *            parsingInfo
     * @param proposals
     *            list of proposals
     * 
     * @return {@code true} when {@code proposals} content being built, {@code false} otherwise
     */
    protected boolean canPopulateProposalsWithFunctions(DSQLParamExprDefinition paramExprDef, int offset,
            String partialName, ParamExprParsingInfo parsingInfo,
            List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals) {
        // The default rule matches the path rule; because the method is protected, a subclass can
        // make it narrower.
        return canPopulateProposalsWithPathsOrFunctions(paramExprDef, offset, partialName, parsingInfo);
    }

    /**
     * @param paramExprDef
     *            the paramExprDef being edited
     * @param offset
     *            caret offset
     * @param partialName
     *            the current token
     * 
     * @param parsingInfo
     *            parsingInfo
     * @return {@code true} when {@code proposals} content can be built with keywords, {@code false} otherwise
     */
    protected boolean canPopulateProposalsWithKeywords(DSQLParamExprDefinition paramExprDef, int offset, String partialName,
            ParamExprParsingInfo parsingInfo) {
        // Null info means a blank script, which accepts queries. In an expression context keywords
        // are allowed only for a valid subquery. Outside a query block they are allowed only after
        // a successful parse of a single path with text typed. Inside a query block they are
        // allowed unless text is typed, parsing succeeded and the clause is not complex.
        if (parsingInfo != null) {
            if (parsingInfo.hasExprContext()) {
                if (isValidSubQueryContext(parsingInfo, offset)) {
                    return true;
                }
                return false;
            }
            if (!parsingInfo.hasQueryBlockContext()) {
                if (parsingInfo.hasContentNode()) {
                    // parsing succeeded, we may be at the end of a path : propose keywords
                    if (partialName != null && isSinglePath(parsingInfo.getContentNode())) {
                        return true;
                    }
                    return false;
                }
            } else {
                // propose keywords in Query clause context or if parsing error
                if (partialName != null && !parsingInfo.hasParsingError()) {
                    if (!isComplexClauseContext(parsingInfo)) {
                        // do not propose 'simple' keywords when parsing succeeded and a partial name is typed
                        return false;
                    }
                }
                return true;
            }
        } else {
            // The result for a blank script is true here, because acceptQuery returns true.
            return acceptQuery(paramExprDef);
        }
        return false;
    }

    protected boolean canPopulateProposalsWithPathsOrFunctions(DSQLParamExprDefinition paramExprDef, int offset,
            String partialPath, ParamExprParsingInfo parsingInfo) {
        // Paths are normally the opposite of keywords. Where keywords are allowed, paths are still
        // allowed for a blank script, for a typed name in a complex clause that failed to parse,
        // and after a single parsed path. Where keywords are not allowed, paths are refused only
        // when parsing succeeded, nothing is typed and no errors are registered for this
        // definition's name.
        boolean result = !canPopulateProposalsWithKeywords(paramExprDef, offset, partialPath, parsingInfo);
        if (!result) {
            if (parsingInfo == null) {
                return acceptExpression(paramExprDef);
            }
            if (parsingInfo.hasParsingError()) {
                // do not propose paths or functions in 'simple' clauses if there is a parsing error
                if (partialPath != null && isComplexClauseContext(parsingInfo)) {
                    return true;
                }
                return false;
            }
            if (parsingInfo.hasContentNode() && partialPath != null && isSinglePath(parsingInfo.getContentNode())) {
                return acceptExpression(paramExprDef);
            }

            return false;
        } else if (parsingInfo != null && partialPath == null && parsingInfo.hasContentNode()
                && !paramExprApi.getDsqlParameterizedExpressions().hasParamExprErrors(paramExprDef.getName())) {
            // return false only when parsing succeeded without errors and the current value is empty.
            return false;
        }
        return result;
    }

    protected boolean acceptQuery(DSQLParamExprDefinition paramExprDef) {
        return true; // always Query for parameterized expressions
    }

    protected boolean acceptExpression(DSQLParamExprDefinition paramExprDef) {
        return true; // always Expression for parameterized expressions
    }

    @Override
    protected boolean canProposeAfterTokenType(int tokenType) {
        // Token type 4 blocks proposals right after such a token; every other type allows them.
        switch (tokenType) {
        case 4:
            return false;
        default:
        }
        return true;
    }

    /**
     * @param paramExprDef
     * @param offset
     * @param partialPathParam
     * @param parsingInfo
     * @param proposalInfo
     * @param proposals
     */
    protected void populateProposalsWithInputPaths(DSQLParamExprDefinition paramExprDef, int offset, String partialPathParam,
            ParamExprParsingInfo parsingInfo, ProposalInfo proposalInfo,
            List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals) {
        // A dot at index 0 or no dot sends the text to the flat search; for example "cust" gives
        // -1, while "customer.na" gives 8 and goes to the prefix-based search.
        int lastDotIndex = partialPathParam != null ? partialPathParam.lastIndexOf('.') : -1;
        if (lastDotIndex <= 0) {
            populateProposalsWithParameters(paramExprDef, offset, partialPathParam, proposalInfo, proposals);
            if (partialPathParam != null && !partialPathParam.isEmpty()) {
                // The input tree is searched with a null prefix, which matches elements at every
                // depth; this happens only when some text was typed.
                populateProposalsWithInputPaths(paramExprDef, paramExprApi.getDsqlMapServices().getDsqlMap()
                        .getInputMapElem(),
                        null, partialPathParam, offset, proposals);
            }
        } else {
            populateProposalsWithInputPaths(paramExprDef, offset, partialPathParam, proposalInfo, proposals);
        }
    }

    protected void populateProposalsWithParameters(DSQLParamExprDefinition paramExprDef, int offset,
            String partialName,
            ProposalInfo proposalInfo, List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals) {
        // Every declared parameter is tried, and addParameterProposal drops those that do not
        // start with the typed text.
        for (int i = 0; i < paramExprDef.getNbrOfParameters(); i++) {
            String paramName = paramExprDef.getParameter(i);
            addParameterProposal(paramExprDef, paramName, offset, partialName, proposalInfo, proposals);
        }

    }

    private void populateProposalsWithInputPaths(DSQLParamExprDefinition paramExprDef, int offset,
            String partialPathParam,
            ProposalInfo proposalInfo, List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals) {
        if (partialPathParam != null) {
            int lastDotIndex = partialPathParam != null ? partialPathParam.lastIndexOf('.') : -1;
            // The text before the last dot is the parent path and the text after it is the name to
            // match; for example "customer.na" gives prefix "customer" and pathToMatch "na".
            String prefixPathParam = partialPathParam.substring(0, lastDotIndex);
            String pathToMatch =
                    lastDotIndex < partialPathParam.length() ? partialPathParam.substring(lastDotIndex + 1) : null;
            populateProposalsWithInputPaths(paramExprDef, paramExprApi.getDsqlMapServices().getDsqlMap().getInputMapElem(),
                    prefixPathParam, pathToMatch, offset, proposals);
        }

    }

    private void populateProposalsWithInputPaths(DSQLParamExprDefinition paramExprDef, DSQLMapElem dsqlMapElem, String prefix,
            String pathToMatch, int offset,
            List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals) {
        if (dsqlMapElem == null) {
            return;
        }
        // A null prefix proposes matching children at all depths. Otherwise only the direct
        // children of the first elements whose path fits the prefix are proposed, and the search
        // does not go below those elements.
        boolean checkAllChildren = prefix == null;
        boolean populateWithDirectChildren = checkAllChildren ? true : isCompatibleElemPath(dsqlMapElem, prefix);
        // For an array, the children come from its item element rather than from the array itself.
        List<DSQLMapElem> children =
                DSQLMapModelUtils.getChildren(DSQLMapElemType.ARRAY.equals(dsqlMapElem.getElemType()) ?
                        ((DSQLMapArray) dsqlMapElem).getItem() : dsqlMapElem);
        for (DSQLMapElem child : children) {
            if (populateWithDirectChildren) {
                boolean matched = true;
                String replacementString = getDsqlMapElemIdentifyingName(dsqlMapElem, child);
                int replacementOffset = offset;
                int replacementLength = 0;
                int newPos = replacementString.length();
                if (pathToMatch == null || pathToMatch.isEmpty()) {
                    // no needs to compare
                } else {
                    if (replacementString.startsWith(pathToMatch)) {
                        // The typed fragment is overwritten rather than appended to; for example,
                        // at offset 20 with pathToMatch "na" and child "name", the replacement
                        // starts at 18, covers 2 characters and puts the cursor 4 characters in.
                        replacementOffset = offset - pathToMatch.length();
                        replacementLength = pathToMatch.length(); // overwrite previous path expression
                        newPos = replacementString.length();
                    } else {
                        matched = false;
                    }

                }
                if (matched) {
                    // The same name can appear under several parents, so a name already in the
                    // list is skipped.
                    if (!hasBeenProposed(replacementString, (List) proposals)) {
                        addProposal(proposals, DsqlCompletionProposal.Kind.PATH, paramExprDef, replacementString,
                                replacementOffset,
                                replacementLength, newPos, replacementString, replacementString, child.getDescription(),
                                0);
                    }
                }
                // Once a fitting parent has given its direct children, its subtree is not searched
                // any further.
                if (!checkAllChildren) {
                    // check only direct children for level ...
                    continue;
                }
            }
            // Reached for every child in the null-prefix search, and for children of parents that
            // do not fit the prefix, so the walk goes down until it finds a fitting parent.
            populateProposalsWithInputPaths(paramExprDef, child, prefix, pathToMatch, offset, proposals);
        }
    }

    private String getDsqlMapElemIdentifyingName(DSQLMapElem parent, DSQLMapElem child) {
        String mapElemIdentifyingName = child.getName();
        // Children of a choice are named "@" plus their base alternative index, children of a map
        // are named "entry", and all other children use their own name.
        switch (parent.getElemType()) {
        case CHOICE:
            mapElemIdentifyingName = new StringBuilder("@")
                    .append(DSQLMapModelUtils.getBaseAlternativeIndex((DSQLMapChoice) parent,
                            child)).toString();
            break;
        case MAP:
            mapElemIdentifyingName = "entry"; //$NON-NLS-1$
            break;
        default:
            break;
        }
        return mapElemIdentifyingName;
    }

    private boolean isCompatibleElemPath(DSQLMapElem dsqlMapElem, String pathParam) {
        return isCompatibleElemPath(DSQLMapModelUtils.getIdentifyingPath(dsqlMapElem), pathParam);
    }

    private boolean isCompatibleElemPath(String dsqlMapElemPath, String pathParam) {
        // The prefix tokens must appear in the element's path in order, with gaps allowed; for
        // example, "root.a.b" fits "a.b", but it does not fit "b.a", because only "b" is matched
        // before the tokens run out.
        String[] identifyingPathTokens = dsqlMapElemPath.split("\\."); //$NON-NLS-1$
        String[] elemPathTokens = pathParam.split("\\."); //$NON-NLS-1$
        int j = 0;
        for (int i = 0; i < identifyingPathTokens.length && j < elemPathTokens.length; i++) {
            if (identifyingPathTokens[i].equals(elemPathTokens[j])) {
                j++;
            }
        }
        if (j == elemPathTokens.length) {
            return true;
        }
        return false;
    }

    protected boolean addParameterProposal(DSQLParamExprDefinition paramExprDef, String parameter,
            int offset, String partialName, ProposalInfo completionInfo,
            List<DsqlCompletionProposal<DSQLParamExprDefinition>> proposals) {
        // A null partial name lets every parameter through; otherwise the parameter must start
        // with the typed text.
        if (partialName != null && !startsWith(parameter, partialName)) {
            return false;
        }
        // In the case-sensitive branch only the untyped remainder is inserted, for example "ount"
        // for parameter "amount" after "am". The other branch passes the full name and the typed
        // text to a different addProposal overload.
        String replacementString = partialName == null ? parameter : parameter.substring(partialName.length());
        if (isCaseSensitive()) {
            addProposal(proposals, DsqlCompletionProposal.Kind.PATH, paramExprDef, replacementString, offset, parameter,
                    (String) null, null, 0);
        } else {
            addProposal(proposals, DsqlCompletionProposal.Kind.PATH, paramExprDef, parameter, offset, partialName,
                    parameter, null, null, 0);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DsqlScript getDsqlScript() {
        // The script comes from the parameterized expression services rather than from the map
        // services kept in the base class.
        return paramExprApi.getParamExprScript();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
        super.setDsqlMapServices(dsqlMapServices);
        // Detaching the map services also releases the parser, so the next use has to obtain a
        // parser again.
        if (dsqlMapServices == null) {
            clearParser();
        }
    }

    @Override
    protected DsqlCompletionProposal<DSQLParamExprDefinition> createDsqlCompletionProposal(
            DsqlCompletionProposal.Kind kind, DSQLParamExprDefinition holder, String replacementString, int offset,
            int replacementLength, int cursorPosition, String label, String extraLabel, String info, int order) {
        return new ParamExprCompletionProposal(kind, holder, replacementString, offset, replacementLength, cursorPosition,
                label,
                extraLabel, info, order);
    }

    /**
     * Dispose resources held by this controller.
     */
    public void dispose() {
        clearParser();
    }

    /**
     * Parsing state for one completion request. The first constructor records a successful parse
     * and keeps the content node; the second records a failure and leaves the node null.
     */
    private static class ParamExprParsingInfo extends ParsingInfo {

        private ParameterizedWithContentNode paramExprContentNode;

        /**
         * Constructor for ParamExprParsingInfo
         * 
         * @param tokens
         * @param paramExprContentNode
         */
        public ParamExprParsingInfo(List<Token> tokens,
                ParameterizedWithContentNode paramExprContentNode) {
            // The node must not be null, because its parser info is read before anything else.
            super(tokens, paramExprContentNode.getParserInfo());
            this.paramExprContentNode = paramExprContentNode;
        }

        public ParamExprParsingInfo(List<Token> tokens, FragmentParserException exception) {
            super(tokens, exception.getParserInfo());
        }

        public boolean hasContentNode() {
            if (paramExprContentNode != null) {
                return true;
            }
            return false;
        }

        public ParameterizedWithContentNode getContentNode() {
            return paramExprContentNode;
        }

        /**
         * Always the inverse of hasContentNode, because a failure is recorded only by a missing
         * content node.
         */
        public boolean hasParsingError() {
            if (paramExprContentNode == null) {
                return true;
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return new StringBuilder("ParamExprParsingInfo [parserInfo=").append(getParserInfo()) //$NON-NLS-1$
                    .append(", parsingError=").append(hasParsingError()) //$NON-NLS-1$
                    .append("]").toString(); //$NON-NLS-1$
        }

    }

}
