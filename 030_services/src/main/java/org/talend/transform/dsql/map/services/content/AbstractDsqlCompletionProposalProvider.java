/*
 * Works out, from the document tokens around the caret, whether content assist can run in a DSQL
 * map script and which kinds of proposal fit, then builds those proposals. Subclasses supply the
 * script, the proposal objects and the rule for other token types. getProposalInfo walks tokens
 * backward from the caret, skipping comments, and returns a ProposalInfo with the typed partial
 * path and context flags. The add* helpers compute replacement text and ranges and pass through
 * the addProposal overloads to createDsqlCompletionProposal, which appends to a list the caller
 * owns. A fragment parser is built lazily from the services' expression-language context and kept
 * until clearParser drops it.
 */
package org.talend.transform.dsql.map.services.content;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.text.BadLocationException;
import org.talend.maplang.el.interpreter.api.CustomOpFunction;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.DSELConstants;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentConstants.TokenType;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.FragmentParserInfo;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal.Kind;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.doc.DsqlTokenUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariables.VariableNature;

/**
 * T is the holder type attached to proposals; this class only passes it through and compares it by
 * identity.
 */
public abstract class AbstractDsqlCompletionProposalProvider<T> implements DsqlCompletionProposalProvider<T> {

	protected static final char NEW_LINE_CHAR = '\n';
	protected static final char SLASH = '/';
	protected static final char STAR = '*';

	private DsqlMapServices dsqlMapServices;
	/**
	 * Cached parser: null until getParser first builds it, and reset to null by clearParser.
	 */
	private DsqlFragmentParser parser;

	protected AbstractDsqlCompletionProposalProvider(DsqlMapServices dsqlMapServices) {
		this.dsqlMapServices = dsqlMapServices;
	}

	protected abstract DsqlScript getDsqlScript();

	protected void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
		this.dsqlMapServices = dsqlMapServices;
	}

	protected DsqlMapServices getDsqlMapServices() {
		return dsqlMapServices;
	}

	/**
	 * Wires a fresh parser to the function set and custom operators of the current services'
	 * expression context. getParser caches the result, so a later setDsqlMapServices has no effect
	 * on the parser until clearParser is called.
	 */
	protected DsqlFragmentParser initFragmentParser() {
		DsqlFragmentParser parser = new DsqlFragmentParser();
		ExprLangContext dselCtx = dsqlMapServices.getExprLangContext();
		parser.setDslFunctions(new ExprLangFunctions(dselCtx));
		parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
		parser.setELNodeFactory(new MqlELNodeFactory());
		return parser;
	}

	protected void clearParser() {
		this.parser = null;
	}

	/**
	 * Read from the preferences on every call, so a change to the preference applies to the next
	 * proposal without rebuilding anything.
	 */
	protected boolean isCaseSensitive() {
		return dsqlMapServices.getPreferences().isDsqlMapCompletionProposalsCaseSensitive();
	}

	protected DsqlFragmentParser getParser() {
		if (this.parser == null) {
			this.parser = initFragmentParser();
		}
		return this.parser;
	}

	/**
	 * Moves back from the caret token by token to find the start of the path being typed. For a
	 * caret after "a.b[1].c", where a, b and c are type 1 tokens, the trailing c becomes pathEnd,
	 * the dot is skipped to reach "]", the bracket walk finds "a", and the partial path is
	 * "a.b[1].c".
	 */
	protected ProposalInfo getProposalInfo(InputDsqlMapContext inputContext, DsqlScript dsqlScript, int position) {
		int offset = position;
		// Text inside a line or block comment never gets proposals, so every flag is false and
		// there is no partial path.
		if (insideComments(dsqlScript, offset)) {
			return new ProposalInfo(inputContext, false, false, false, false, null, null);
		}
		boolean expectingGroupAs = false;
		boolean aliased = false;
		DocToken token = dsqlScript.getTokenAtOffset(offset);
		// With no token at the caret, or a type 9 one, the caret is taken to sit just past a
		// token, so the token one character back is used.
		if (token == null || token.getType() == 9) {
			offset--;
			token = dsqlScript.getTokenAtOffset(offset);
		}
		String pathEnd = null;
		// A type 1 token right after a dot is the end of a path being typed; it is kept as pathEnd
		// and the walk resumes from the dot.
		if (token != null && token.getType() == 1) {
			DocToken previousToken = dsqlScript.getPreviousToken(token);
			if (previousToken != null && isDot(previousToken)) {
				pathEnd = token.getImage();
				token = previousToken;
				offset = previousToken.getBeginOffset();
			}
		}
		boolean dot = false;
		// After a dot the proposal completes a path, so the token that owns the dot is the one
		// just before it.
		if (token != null && isDot(token)) {
			dot = true;
			offset--;
			token = dsqlScript.getTokenAtOffset(offset);
		}
		// A dot that follows nothing, or follows anything but a type 0, 1 or 2 token or "]",
		// cannot start a path segment.
		if (dot && (token == null || (token.getType() != 1
				&& token.getType() != 0
				&& token.getType() != 2
				&& !isRightSquareBracket(token)))) {
			return new ProposalInfo(inputContext, false, false, false, false, null, null);
		}
		// The caret must be past the token's first character. A caret sitting exactly at a token's
		// start goes to the else branch, which treats it as between tokens.
		if (token != null && position > token.getBeginOffset()) {
			// valid proposal contexts
			if (token.getType() == 1
					|| token.getType() == 0
					|| token.getType() == 2
					|| isRightSquareBracket(token)
					|| isLeftSquareBracket(token)) {
				String image = token.getImage();
				DocToken firstToken = token;
				// For a bracket, the image is rebuilt from the document so that it spans from the
				// path's first token to the bracket, predicates included. If the span cannot be
				// read, the bracket's own image is kept.
				if (isRightSquareBracket(token) || isLeftSquareBracket(token)) {
					if (isRightSquareBracket(token)) {
						firstToken = getHPathWithPredicatesFirstToken(dsqlScript, token);
					} else {
						firstToken = dsqlScript.getPreviousToken(token);
					}
					if(firstToken!=null) {
						try {
							image = dsqlScript.get(firstToken.getBeginOffset(), token.getEndOffset() - firstToken.getBeginOffset());
						} catch (BadLocationException e) {
						}
					} else {
						firstToken = token;
					}
				}
				if (dot) {
					image += DSELConstants.DOT;
				}
				if (pathEnd != null) {
					image += pathEnd;
				}
				// Only the text before the caret counts: with the caret at "ab|c" in a token
				// starting at 10 and position 12, the partial path is "ab".
				String partialPath = image.substring(0, position - firstToken.getBeginOffset());
				// The segment before the first dot is checked against aliases only when some
				// context in the parent chain has one; "x.na" with alias x gives aliased = true.
				if (dot && hasAlias(inputContext)) {
					String segment = partialPath;
					int firstDotIndex = partialPath.indexOf(".");
					if (firstDotIndex >= 0) {
						segment = partialPath.substring(0, firstDotIndex);
					}
					aliased = isAlias(segment, inputContext);
				}
				// Variables are offered only for a type 2 token not after a dot. After let or with
				// a new name is being defined, so no variable is offered; after set only mutable
				// variables are wanted.
				boolean canProposeVariable = !dot && token.getType() == 2;
				VariableNature variableNature = null;
				if (canProposeVariable) {
					DocToken previousToken = dsqlScript.getPreviousToken(token);
					if (previousToken != null) {
						if (isLetOrWith(previousToken)) {
							canProposeVariable = false;
						} else if (isSet(previousToken)) {
							variableNature = VariableNature.MUTABLE;
						}
					}
				} else if (partialPath.indexOf(".") < 0 && partialPath.indexOf("[") < 0 && partialPath.indexOf("]") < 0) {
					// No point in performing this test if we are proposing path's end,
					// variable definition or a group-as identifier.
					token = dsqlScript.getPreviousToken(firstToken);
					// A bare name typed right after GROUP BY is marked as expecting a group key.
					if (token != null && isGroupByToken(token, dsqlScript)) {
						expectingGroupAs = true;
					}
				}
				return new ProposalInfo(inputContext, true, canProposeVariable, expectingGroupAs, aliased, variableNature, partialPath);
			}
			// Other token types are left to the subclass: a false answer blocks proposals, a true
			// one falls through to a generic proposal without a partial path.
			if (!canProposeAfterTokenType(token.getType())) {
				return new ProposalInfo(inputContext, false, false, false, aliased, null, null);
			}
		} else {
			// Between tokens, the GROUP BY check uses the token before the caret offset.
			token = dsqlScript.getPreviousToken(offset);
			if (token != null && isGroupByToken(token, dsqlScript)) {
				expectingGroupAs = true;
			}
		}
		return new ProposalInfo(inputContext, true, false, expectingGroupAs, aliased, null, null);
	}

	/**
	 * Steps back one character at a time to the nearest token at or before the caret; if none is
	 * found the scan starts at 0. Text between that token's end and the caret that is empty or
	 * only whitespace cannot hold a comment opener, so it returns false without scanning.
	 */
	protected boolean insideComments(DsqlScript dsqlScript, int caretOffset) {
		try {
			int offset = caretOffset;
			DocToken token = dsqlScript.getTokenAtOffset(offset);
			while (token == null && offset > 0) {
				offset--;
				token = dsqlScript.getTokenAtOffset(offset);
			}
			int lastOffset = token != null ? token.getEndOffset() : 0;
			String comments = dsqlScript.get(lastOffset, caretOffset - lastOffset);
			if (comments == null || comments.trim().isEmpty()) {
				return false;
			}
			return insideComments(dsqlScript, lastOffset, caretOffset);
		} catch (BadLocationException e) {
			return false;
		}
	}

	protected boolean insideComments(DsqlScript dsqlScript, int offset1, int offset2)
			throws BadLocationException {
		int offset = offset1;
		boolean lineComment = false;
		boolean blockComment = false;
		char previousCharacter = 0;
		while (offset < offset2) {
			char character = dsqlScript.getChar(offset);
			boolean storePrevChar = true;
			if (character == NEW_LINE_CHAR) {
				if (lineComment) {
					lineComment = false;
				}
			} else if (character == SLASH) {
				if (previousCharacter == STAR
						&& blockComment) {
					blockComment = false;
					storePrevChar = false;
				} else if (previousCharacter == SLASH
						&& !lineComment && !blockComment) {
					lineComment = true;
					storePrevChar = false;
				}
			} else if (character == STAR
					&& previousCharacter == SLASH
					&& !lineComment
					&& !blockComment) {
				blockComment = true;
				storePrevChar = false;
			}
			offset++;
			if (storePrevChar) {
				previousCharacter = character;
			} else {
				previousCharacter = 0;
			}
		}
		return lineComment || blockComment;
	}

	/**
	 * Walks back from the given ']' with a count of unmatched brackets that starts at 1. An extra
	 * '[' drives the count negative and the result is null. The walk stops once the count is back
	 * to 0 and the token just passed is type 1 or 2 with no dot before it. That token is
	 * returned.
	 */
	protected DocToken getHPathWithPredicatesFirstToken(DsqlScript dsqlScript, DocToken token) {
		// For "a.b[1]" the walk passes "1", then "[" (count 0), then "b", which has a dot before
		// it, then the dot, and returns "a".
		int sqBrCount = 1;
		DocToken firstToken = dsqlScript.getPreviousToken(token);
		DocToken prevToken = token;
		while (firstToken != null) {
			if (isLeftSquareBracket(firstToken)) {
				sqBrCount--;
			} else if (isRightSquareBracket(firstToken)) {
				sqBrCount++;
			}
			if (sqBrCount < 0) {
				firstToken = null;
				break;
			}
			prevToken = firstToken;
			firstToken = dsqlScript.getPreviousToken(firstToken);
			// The check runs after stepping back, so firstToken here is the token before prevToken
			// and decides whether a dot continues the path.
			if (sqBrCount == 0 && (prevToken.getType() == 1 || prevToken.getType() == 2)
					&& (firstToken == null || !isDot(firstToken))) {
				firstToken = prevToken;
				break;
			}
		}
		return firstToken;
	}

	protected boolean isDot(DocToken token) {
		return DsqlTokenUtils.isDot(token);
	}

	protected boolean isLeftParenthesis(DocToken token) {
		return DsqlTokenUtils.isLeftParenthesis(token);
	}

	protected boolean isLeftSquareBracket(DocToken token) {
		return DsqlTokenUtils.isLeftSquareBracket(token);
	}

	protected boolean isRightSquareBracket(DocToken token) {
		return DsqlTokenUtils.isRightSquareBracket(token);
	}

	protected boolean isGroupByToken(DocToken token, DsqlScript dsqlScript) {
		// Both words are compared case-insensitively and must be type 0 tokens, with "group"
		// directly before "by".
		if (token.getType() == 0 && token.getImage().toLowerCase().equals("by")) {
			token = dsqlScript.getPreviousToken(token);
			if (token != null && token.getType() == 0
					&& token.getImage().toLowerCase().equals("group")) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True when the context itself or any ancestor in the getParent chain declares an alias.
	 */
	protected boolean hasAlias(InputDsqlMapContext context) {
		while (context != null && !context.hasAlias()) {
			context = context.getParent();
		}
		if (context != null && context.hasAlias()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks every context up the parent chain, nearest first, with an exact String.equals on each
	 * alias; any match returns true.
	 */
	protected boolean isAlias(String segment, InputDsqlMapContext context) {
		while (context != null) {
			if (context.hasAlias() && context.getAlias().equals(segment)) { // FIXME - ignoring case sensitive flag here
				return true;
			}
			context = context.getParent();
		}
		return false;
	}

	protected boolean isLetOrWith(DocToken token) {
		return DsqlTokenUtils.isLetOrWith(token);
	}

	protected boolean isSet(DocToken token) {
		return DsqlTokenUtils.isSet(token);
	}

	/**
	 * Dots become underscores before a leading "$" is dropped, so "$a.b" gives "a_b".
	 */
	protected String cleanPath(String path) {
		String cleanedPath = path;
		cleanedPath = cleanedPath.replace('.', '_');
		if (cleanedPath.startsWith("$")) {
			cleanedPath = cleanedPath.substring(1);
		}
		return cleanedPath;
	}

	/**
	 * Returns the script text from its start up to the caret, or null when the position is outside
	 * the document.
	 */
	protected String getPartialScript(DsqlScript dsqlScript, int position) {
		try {
			return dsqlScript.get(0, position);
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * An empty string passes only when uppercase is not required, since isUpperCase rejects blank
	 * text. "AB" passes either way; "Ab" passes only without the uppercase requirement.
	 */
	protected boolean isValidPartialName(String partialName, boolean uppercase) {
		if (partialName != null && partialName.indexOf('.') < 0 && (!uppercase || isUpperCase(partialName))) {
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive prefix test, so "sel" matches "SELECT"; a null partial text matches every
	 * proposal.
	 */
	protected boolean canPropose(String partialText, String proposal) {
		if (partialText != null && !proposal.toLowerCase().startsWith(partialText.toLowerCase())) {
			return false;
		}
		return true;
	}

	/**
	 * Follows the case-sensitivity preference, so "Na" matches "name" only when proposals are
	 * case-insensitive.
	 */
	protected boolean startsWith(String str, String str2) {
		if (isCaseSensitive()) {
			return str.startsWith(str2);
		}
		return str.toLowerCase().startsWith(str2.toLowerCase());
	}

	/**
	 * Only segments after the first dot are tested: "a.bc.de" with "d" matches through "de", while
	 * a path with no dot never matches.
	 */
	protected boolean segmentStartsWith(String path, String str) {
		String[] subPaths = path.split("\\.");
		// Ignoring first path segment
		for (int i = 1; i < subPaths.length; i++) {
			String subPath = subPaths[i];
			if (startsWith(subPath, str)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isUpperCase(String value) {
		if (value != null && !value.trim().isEmpty()) {
			for (Character c : value.trim().toCharArray()) {
				if (!Character.isUpperCase(c)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	protected boolean isIterToken(String tokenImage) {
		// Exact, case-sensitive comparison against the FROM, UNNEST and JOIN constants.
		if (!MqlConstants.FROM.equals(tokenImage) && !MqlConstants.UNNEST.equals(tokenImage)
				&& !MqlConstants.JOIN.equals(tokenImage)) {
			return false;
		}
		return true;
	}

	protected boolean isHPathToken(String type) {
		return TokenType.HPATH.toString().equals(type);
	}

	protected boolean isComplexClauseContext(ParsingInfo parsingInfo) {
		// Requires both a query-block context and the parser expecting the ON keyword.
		if (   parsingInfo.hasQueryBlockContext()
			&& areExpectedKeywords(parsingInfo, MqlConstants.ON)) {
				return true;
		}
		return false;
	}

	/**
	 * True if any one of the given keywords is expected; an empty keyword list gives false.
	 */
	protected boolean areExpectedKeywords(ParsingInfo parsingInfo, String... keywords) {
		List<String> expectedKeywords = parsingInfo.getExpectedKeywords();
		for (String keyword : keywords) {
			if (expectedKeywords.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isValidSubQueryContext(ParsingInfo parsingInfo, int offset) {
		// The parser must be in a subquery context with "(" as its last token. The "(" is then
		// found in the script as the token before the offset, or the one before that when one
		// token has been typed after the paren. The token before "(" must be absent or be neither
		// type 3 nor type 6.
		if (   parsingInfo.hasSubQueryContext()
			&& parsingInfo.hasLastTokenInfo()
			&& TokenType.LEFT_PAREN.toString().equals(parsingInfo.getLastTokenType())) {
			DocToken token = getDsqlScript().getPreviousToken(offset);
			if (!isLeftParenthesis(token)) {
				token = getDsqlScript().getPreviousToken(token);
			}
			if (isLeftParenthesis(token)) {
				token = getDsqlScript().getPreviousToken(token);
				if (token == null || (token.getType() != 3
					&& token.getType() != 6)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only an unconditional assignment counts: its expression must be an HPATH node, or a root
	 * whose single child is an HPATH node.
	 */
	protected boolean isSinglePath(AbstractConditionalAssignHolder assignHolder) {
		if (   !assignHolder.hasConditionalAssignContentNodes()) {
			AssignContentNode assignContentNode = assignHolder.getAssignContentNode();
			if (assignContentNode.hasExpressionNode()) {
				ELNode exprNode = assignContentNode.getExpressionNode().getELNode();
				if (   exprNode.getType() == ELNodeType.HPATH
					|| (   exprNode.isRoot()
						&& exprNode.hasSingleChild()
						&& exprNode.getFirstChild().getType() == ELNodeType.HPATH)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Duplicate checks compare display strings only among proposals of one kind, so a variable and
	 * an alias with the same name do not block each other.
	 */
	protected boolean hasVariableProposal(List<DsqlCompletionProposal<T>> proposals, String variable) {
		return proposals.stream()
				.filter(p -> p.isVariableProposal())
				.anyMatch(p -> p.getDisplayString().equals(variable));
	}

	protected boolean hasAliasProposal(List<DsqlCompletionProposal<T>> proposals, String alias) {
		return proposals.stream()
				.filter(p -> p.isAliasProposal())
				.anyMatch(p -> p.getDisplayString().equals(alias));
	}

	protected boolean hasGroupProposal(List<DsqlCompletionProposal<T>> proposals, String group) {
		return proposals.stream()
				.filter(p -> p.isGroupProposal())
				.anyMatch(p -> p.getDisplayString().equals(group));
	}

	protected boolean hasElemPathProposal(List<DsqlCompletionProposal<T>> proposals, String label) {
		return proposals.stream()
				.filter(p -> p.isPathProposal())
				.anyMatch(p -> p.getDisplayString().equals(label));
	}

	/**
	 * Holders are compared by reference, not equals, so an equal but distinct holder counts as a
	 * different one.
	 */
	protected boolean hasHolderProposal(List<DsqlCompletionProposal<T>> proposals, T holder, String label) {
		return proposals.stream()
				.anyMatch(p -> p.getHolder() == holder && p.getDisplayString().equals(label));
	}

	/**
	 * Adds every keyword whose prefix matches, all with the same order, and reports whether at
	 * least one was added.
	 */
	protected boolean populateProposalsWithKeywords(int offset, String partialName,
			List<DsqlCompletionProposal<T>> proposals, int order, String... keywords) {
		boolean added = false;
		for (String keyword : keywords) {
			if (canPropose(partialName, keyword)) {
				addKeywordProposal(keyword, offset, partialName, proposals, order);
				added = true;
			}
		}
		return added;
	}

	/**
	 * When case-sensitive, only the untyped suffix is inserted: variable "count" with partial "co"
	 * inserts "unt", so the partial must not be null. Otherwise the typed text is replaced: the
	 * range starts partialName.length() before the offset, so "CO" becomes "count".
	 */
	protected void addVariableProposal(String variable, int offset, String partialName, List<DsqlCompletionProposal<T>> proposals, int order) {
		if (isCaseSensitive()) {
			String replacementString = variable.substring(partialName.length());
			addProposal(proposals, Kind.VARIABLE, null, replacementString, offset, variable, null, null, order);
			
		} else {
			addProposal(proposals, Kind.VARIABLE, null, variable, offset, partialName, variable, null, null, order);
		}
	}

	protected void addClauseProposal(String clause, String keyword, int offset, String partialName, List<DsqlCompletionProposal<T>> proposals, int order) {
		// The cursor goes to the end of the inserted suffix, and the keyword is stored on the
		// returned proposal for later use.
		String replacementString = partialName == null ? clause : clause.substring(partialName.length()); // FIXME - Ignoring case sensitive flag
		String description = DsqlContentAssistUtils.getKeywordDescription(keyword);
		DsqlCompletionProposal<T> clauseProposal = addProposal(proposals, Kind.CLAUSE, null, replacementString, offset, replacementString.length(), clause, null, description, order);
		clauseProposal.setClauseKeyword(keyword);
	}

	protected void addKeywordProposal(String keyword, int offset, String partialName, List<DsqlCompletionProposal<T>> proposals, int order) {
		// Keywords are always proposed in upper case: partial "sel" inserts "ECT" from "SELECT",
		// with the full "SELECT" as the label.
		String name = keyword.toUpperCase();
		String replacementString = partialName == null ? name : name.substring(partialName.length());
		String description = DsqlContentAssistUtils.getKeywordDescription(keyword);
		addProposal(proposals, Kind.KEYWORD, null, replacementString, offset, name, null, description, order);
	}

	protected void populateProposalsWithParameterizedExpressions(T targetHolder, int offset, String partialName,
			List<DsqlCompletionProposal<T>> proposals) {
		String[] paramExprNames = getDsqlMapServices().getDsqlMap().getAllParameterizedExprNames();
		if (paramExprNames != null) {
			for (String paramExprName : paramExprNames) {
				// Uses a case-insensitive prefix test, and partialName must not be null here.
				if (paramExprName.toLowerCase().startsWith(partialName.toLowerCase())) { // FIXME - ignoring case sensitive flag
					addParameterizedExpressionProposal(paramExprName, offset, partialName, proposals);
				}
			}
		}
	}

	protected void addParameterizedExpressionProposal(String paramExprName,
			int offset, String partialName, List<DsqlCompletionProposal<T>> proposals) {
		DSQLParamExprDefinition paramExprDef = getDsqlMapServices().getDsqlMap().getParameterizedExprDefinition(paramExprName);
		String name = DsqlContentAssistUtils.getParamExprFullLabel(paramExprDef, true);
		String content = DsqlContentAssistUtils.getParamExprFullLabel(paramExprDef, false);
		String replacementString =  content.substring(partialName.length());
		// The cursor goes back one position per parameter from the end of the insertion: a
		// 10-character replacement with 2 parameters puts it at 8.
		int newPos = replacementString.length() - paramExprDef.getNbrOfParameters();
		addProposal(proposals, Kind.PARAM_EXPR, null, replacementString, offset, newPos, name, null, paramExprDef.getDescription(), 0);
	}

	protected void populateProposalsWithFunctions(T targetHolder, int offset, String partialName,
			List<DsqlCompletionProposal<T>> proposals) {
		Map<String, ExprLangFunction> functions = getDsqlMapServices().getExprLangContext().getFunctions();
		// Function names are matched on the map key with a case-insensitive prefix test; custom
		// operators marked invisible are skipped.
		for (Entry<String, ExprLangFunction> entry : functions.entrySet()) {
			ExprLangFunction function = entry.getValue();
			if (canProposeFunction(function)) {
				if (entry.getKey().toLowerCase().startsWith(partialName.toLowerCase())) { // FIXME - ignoring case sensitive flag
					addFunctionProposals(function, offset, partialName, proposals);
				}
			}
		}
	}

	protected boolean canProposeFunction(ExprLangFunction function) {
		if (function instanceof CustomOpFunction) {
			return ((CustomOpFunction) function).isVisible();
		}
		return true;
	}

	protected void addFunctionProposals(ExprLangFunction function,
			int offset, String partialName,	List<DsqlCompletionProposal<T>> proposals) {
		int[] argsNbrs = DsqlContentAssistUtils.getArgsNbrs(function);
		// One proposal is added per argument count given by getArgsNbrs, so a function accepting
		// several arities yields several entries.
		for (int nbrOfArgs : argsNbrs) {
			addFunctionProposal(function, nbrOfArgs, offset, partialName, proposals);
		}
	}

	protected void addFunctionProposal(ExprLangFunction function,
			int nbrOfArgs, int offset, String partialName, List<DsqlCompletionProposal<T>> proposals) {
		String name = DsqlContentAssistUtils.getFunctionFullLabel(function, nbrOfArgs, true, true);
		String content = DsqlContentAssistUtils.getFunctionFullLabel(function, nbrOfArgs, false, false);
		String replacementString =  content.substring(partialName.length());
		// As with parameterized expressions, the cursor goes back one position per argument from
		// the end of the replacement.
		int newPos = replacementString.length() - nbrOfArgs;
		addProposal(proposals, Kind.FUNCTION, null, replacementString, offset, newPos, name, null, function.getDescription(), 0);
	}

	/**
	 * With a targetName only that alias may be proposed. An alias already proposed is skipped, and
	 * the prefix test follows the case preference; it returns true only when a proposal was added.
	 */
	protected boolean addAliasProposal(String alias, int offset, String partialName,  String targetName, List<DsqlCompletionProposal<T>> proposals) {
		if (targetName != null && !targetName.equals(alias)) {
			return false;
		}
		if (hasAliasProposal(proposals, alias)) {
			// Alias has already been proposed
			return false;
		}
		if (alias != null) {
			if (partialName == null || startsWith(alias, partialName)) {
				if (isCaseSensitive()) {
					String replacementString = partialName == null ? alias : alias.substring(partialName.length());
					addProposal(proposals, Kind.ALIAS, null, replacementString, offset, alias, null, null, 0);
				} else {
					addProposal(proposals, Kind.ALIAS, null, alias, offset, partialName, alias, null, null, 0);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Both short overloads put the cursor at the end of the replacement text.
	 */
	protected void addProposal(List<DsqlCompletionProposal<T>> proposals, Kind kind, T holder, String replacementString,
			int offset, String label, String extraLabel, int order) {
		addProposal(proposals, kind, holder,
				replacementString, offset, replacementString.length(), label, extraLabel, null, order);
	}

	protected void addProposal(List<DsqlCompletionProposal<T>> proposals, Kind kind, T holder, String replacementString,
			int offset, String label, String extraLabel, String info, int order) {
		addProposal(proposals, kind, holder, replacementString, offset, replacementString.length(), label, extraLabel, info, order);
	}

	/**
	 * With a typed partial name, the replacement starts where that text begins and covers it:
	 * offset 20 with partial "co" gives replacement offset 18 and length 2. With null it is a
	 * plain insertion at the offset.
	 */
	protected void addProposal(List<DsqlCompletionProposal<T>> proposals, Kind kind, T holder, String replacementString,
			int offset, String partialName, String label, String extraLabel, String info, int order) {
		int replacementOffset = partialName == null ? offset : offset - partialName.length(); // Replacing the full label
		int replacementLength = partialName == null ? 0 : partialName.length(); // Replacing the full label
		addProposal(proposals, kind, holder, replacementString, replacementOffset, replacementLength, replacementString.length(), label, extraLabel, info, order);
	}

	/**
	 * Text that already matches is replaced rather than duplicated: if the document already holds
	 * "ECT" at the offset when "ECT" is proposed, the replacement length becomes 3. An unreadable
	 * range keeps the plain insertion.
	 */
	protected DsqlCompletionProposal<T> addProposal(List<DsqlCompletionProposal<T>> proposals, Kind kind, T holder,
			String replacementString,
			int offset, int cursorPosition,
			String label, String extraLabel, String info, int order) {
		int replacementLength = 0; // By default, inserting the replacement string rather than replacing a string
		int replacedLength = replacementString.length();
		try {
			String replacedString = getDsqlScript().get(offset, replacedLength);
			if (replacementString.equals(replacedString)) {
				replacementLength = replacedLength;
			}
		} catch (BadLocationException e) {
			replacementLength = 0;
		}
		return addProposal(proposals, kind, holder, replacementString, offset, replacementLength, cursorPosition,
				label, extraLabel, info, order);
	}

	/**
	 * Matches on the replacement string across every kind of proposal.
	 */
	protected boolean hasBeenProposed(String replacementString, List<DsqlCompletionProposal<T>> proposals) {
		return proposals.stream().anyMatch(proposal -> proposal.getReplacementString().equals(replacementString));
	}

	/**
	 * Every overload ends here; the proposal is appended to the caller's list and returned so the
	 * caller can set more fields, as addClauseProposal does.
	 */
	protected DsqlCompletionProposal<T> addProposal(List<DsqlCompletionProposal<T>> proposals, Kind kind, T holder,
			String replacementString, int offset, int replacementLength, int cursorPosition, String label,
			String extraLabel, String info, int order) {
		DsqlCompletionProposal<T> proposal = createDsqlCompletionProposal(kind, holder,
				replacementString, offset, replacementLength, cursorPosition,
				label, extraLabel, info, order);
		proposals.add(proposal);
		return proposal;
	}

	protected abstract DsqlCompletionProposal<T> createDsqlCompletionProposal(Kind kind, T holder, String replacementString, int offset,
			int replacementLength, int cursorPosition, String label, String extraLabel, String info, int order);

	/**
	 * Consulted by getProposalInfo only for tokens that are not path, bracket or type 0, 1 and 2
	 * tokens.
	 */
	protected abstract boolean canProposeAfterTokenType(int tokenType);

	/**
	 * Read-only result of getProposalInfo. The constructor takes expectingGroupKey and aliased
	 * before variableNature and partialPath, an order that differs from the field order.
	 */
	protected static class ProposalInfo {

		private InputDsqlMapContext inputContext;
		private boolean canPropose;
		private boolean canProposeVariable;
		private VariableNature variableNature;
		private String partialPath;
		private boolean expectingGroupKey;
		private boolean aliased;

		public ProposalInfo(InputDsqlMapContext inputContext, boolean canPropose, boolean canProposeVariable, boolean expectingGroupKey, boolean aliased, VariableNature variableNature, String partialPath) {
			this.inputContext = inputContext;
			this.canPropose = canPropose;
			this.canProposeVariable = canProposeVariable;
			this.expectingGroupKey = expectingGroupKey;
			this.aliased = aliased;
			this.variableNature = variableNature;
			this.partialPath = partialPath;
		}

		public InputDsqlMapContext getInputContext() {
			return inputContext;
		}

		public boolean canPropose() {
			return canPropose;
		}

		public boolean canProposeVariable() {
			return canProposeVariable;
		}

		public VariableNature getVariableNature() {
			return variableNature;
		}

		public String getPartialPath() {
			return partialPath;
		}

		public boolean isExpectingGroupKey() {
			return expectingGroupKey;
		}

		public boolean isAliased() {
			return aliased;
		}
	}

	/**
	 * Wraps parser results together with the tokens parsed. The exception constructor takes the
	 * info carried by a FragmentParserException, so a failed parse can still be inspected for
	 * expected keywords and context.
	 */
	protected static class ParsingInfo implements FragmentParserInfo {

		private FragmentParserInfo parserInfo;
		private List<Token> tokens;

		public ParsingInfo(List<Token> tokens, FragmentParserInfo parserInfo) {
			this.tokens = tokens;
			this.parserInfo = parserInfo;
		}

		public ParsingInfo(List<Token> tokens, FragmentParserException exception) {
			this.tokens = tokens;
			this.parserInfo = exception.getParserInfo();
		}

		protected FragmentParserInfo getParserInfo() {
			return parserInfo;
		}

		@Override
		public List<String> getExpectedKeywords() {
			return parserInfo.getExpectedKeywords();
		}

		@Override
		public boolean hasExprContext() {
			return parserInfo.hasExprContext();
		}

		@Override
		public boolean hasSubQueryContext() {
			return parserInfo.hasSubQueryContext();
		}

		@Override
		public boolean hasQueryBlockContext() {
			return parserInfo.hasQueryBlockContext();
		}

		@Override
		public boolean hasLastTokenInfo() {
			return parserInfo.hasLastTokenInfo();
		}

		@Override
		public boolean isLastTokenInvalid() {
			return parserInfo.isLastTokenInvalid();
		}

		@Override
		public String getLastTokenImage() {
			return parserInfo.getLastTokenImage();
		}

		@Override
		public String getLastTokenType() {
			return parserInfo.getLastTokenType();
		}

		/**
		 * Treats a null token list as empty; getNbrOfTokens and getToken do not check for null.
		 */
		public boolean hasTokens() {
			if (tokens != null && !tokens.isEmpty()) {
				return true;
			}
			return false;
		}

		public int getNbrOfTokens() {
			return tokens.size();
		}

		public Token getToken(int index) {
			return tokens.get(index);
		}

		/**
		 * Counts back from the end: position 0 is the last token, 1 the one before it.
		 */
		public Token getPreviousToken(int position) {
			return getToken(getNbrOfTokens() - 1 - position);
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ParsingInfo [parserInfo=");
			builder.append(parserInfo);
			builder.append("]");
			return builder.toString();
		}
	}
}
