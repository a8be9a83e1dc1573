// Stand-in for the DSQL language library (not served): the hand-written recursive-descent parser of DSQL scripts,
// fragments and expressions, shared by MqlParser and DsqlFragmentParser. It gives every node the exact range
// (1-based line and column, end inclusive) of its text, marks each token with its document token code, and
// records where the parse went farthest (the end of the text, or the token that stopped it) which keywords could
// stand there (FragmentParserInfo).
package org.talend.maplang.mql.parser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.el.interpreter.impl.function.JavaFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.CustomOperators;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.DslLexer;
import org.talend.maplang.el.parser.DslToken;
import org.talend.maplang.el.parser.DslTokenKind;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.ParserExceptionType;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeFactory;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.DsqlFragmentParsingContext;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.FragmentParserInfo;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.parser.model.*;

public class DsqlParserCore {

	/** Document token codes, as the editors colour them. */
	public static final int KEYWORD = 0, HPATH = 1, VARIABLE = 2, FUNCTION = 3, LITERAL = 4, OPERATOR = 5,
			PARAM_EXPR = 6, OTHER = 9;

	/** Keywords that end an expression; the first word of one of two words is a name without its second (Order). */
	private static final String[] CLAUSE_KEYWORDS = { "FROM", "SELECT", "UNNEST", "JOIN", "INNER JOIN", "LEFT OUTER",
			"WHERE", "GROUP BY", "GROUP AS", "ORDER BY", "LIMIT", "OFFSET", "LET", "SET", "WITH", "UNION ALL", "HAVING",
			"AS", "INDEX", "ON", "RECURSIVE ON", "ASC", "DESC", "TO", "ELSE", "ELSEIF", "THEN", "END", "CASE", "DEFAULT",
			"DEPTH", "PARENT" };

	private final List<DslToken> tokens = new ArrayList<>();
	private final DslContent dslContent;
	private final ExprLangFunctions functions;
	private final CustomOperators customOperators;
	private final ELNodeFactory factory;
	private final DsqlFragmentParsingContext context;
	private int p;

	// what is known where the parse went farthest
	private final Set<String> expected = new LinkedHashSet<>();
	private int farthest = -1;
	private int exprDepth;
	private int queryBlockDepth;
	private boolean subQueryContext;
	private boolean eofExpr;
	private boolean eofQueryBlock;
	private boolean eofSubQuery;

	public DsqlParserCore(String text, ExprLangFunctions functions, CustomOperators customOperators,
			ELNodeFactory factory, DsqlFragmentParsingContext context) {
		this.dslContent = new DslContent(text);
		this.functions = functions;
		this.customOperators = customOperators;
		this.factory = factory != null ? factory : new MqlELNodeFactory();
		this.context = context != null ? context : new DsqlFragmentParsingContext();
		DslLexer lexer = new DslLexer(text);
		DslToken token;
		do {
			token = lexer.getNextToken();
			token.setDslTokenType(defaultCode(token.getKind()));
			tokens.add(token);
		} while (token.getKind() != DslTokenKind.EOF);
	}

	private static int defaultCode(DslTokenKind kind) {
		switch (kind) {
		case HPATH:
			return HPATH;
		case VARIABLE:
			return VARIABLE;
		case INTEGER_LITERAL:
		case LONG_LITERAL:
		case DECIMAL_LITERAL:
		case DOUBLE_LITERAL:
		case FLOAT_LITERAL:
		case BYTES_LITERAL:
		case STRING_LITERAL:
			return LITERAL;
		case SLASH:
		case MINUS:
		case STAR:
		case PLUS:
		case MOD:
		case LT:
		case GT:
		case LE:
		case GE:
		case EQ_1:
		case EQ_2:
		case NE:
		case NOT:
		case OR:
		case AND:
		case ASSIGN:
			return OPERATOR;
		default:
			return OTHER;
		}
	}

	public DslContent getDslContent() {
		return dslContent;
	}

	/** The tokens of the text, EOF excluded, with their document token codes (after a parse). */
	public List<DslToken> getTokens() {
		return tokens.subList(0, tokens.size() - 1);
	}

	// ---------------------------------------------------------------- tokens

	private DslToken cur() {
		return tokens.get(p);
	}

	private DslToken peekAt(int ahead) {
		return tokens.get(Math.min(p + ahead, tokens.size() - 1));
	}

	private boolean atEof() {
		return cur().getKind() == DslTokenKind.EOF;
	}

	private DslToken next() {
		DslToken token = cur();
		if (token.getKind() == DslTokenKind.INVALID) {
			throw error(ParserExceptionType.LEXICAL_ERROR, "invalid token '" + token.getImage() + "'", token.getRange());
		}
		if (p < tokens.size() - 1) {
			p++;
		}
		return token;
	}

	private void noteEof(String keyword) {
		if (p >= farthest) {
			if (p > farthest) {
				farthest = p;
				expected.clear();
			}
			if (keyword != null) {
				expected.add(keyword);
			}
			eofExpr = exprDepth > 0;
			eofQueryBlock = queryBlockDepth > 0;
			eofSubQuery = subQueryContext;
		}
	}

	private boolean isKind(DslTokenKind kind) {
		noteEof(null);
		return cur().getKind() == kind;
	}

	private boolean isKeywordAt(int ahead, String word) {
		return peekAt(ahead).isKeyword(word);
	}

	/** True when the next tokens are the words of the keyword (e.g. "ORDER BY"); else it is noted as expected there. */
	private boolean at(String keyword) {
		String[] words = keyword.split(" ");
		for (int i = 0; i < words.length; i++) {
			if (peekAt(i).getKind() == DslTokenKind.EOF || !isKeywordAt(i, words[i])) {
				int save = p;
				p = Math.min(p + i, tokens.size() - 1);
				noteEof(keyword.replace(' ', '_'));
				p = save;
				return false;
			}
		}
		return true;
	}

	private Range keyword(String keyword) {
		int n = keyword.split(" ").length;
		Range range = null;
		for (int i = 0; i < n; i++) {
			DslToken token = next();
			token.setDslTokenType(KEYWORD);
			range = Range.merge(range, token.getRange());
		}
		return range;
	}

	private boolean accept(String keyword) {
		if (at(keyword)) {
			keyword(keyword);
			return true;
		}
		return false;
	}

	private Range expectKeyword(String keyword) {
		if (!at(keyword)) {
			throw unexpected(keyword.replace(' ', '_'));
		}
		return keyword(keyword);
	}

	private DslToken expect(DslTokenKind kind) {
		if (!isKind(kind)) {
			throw unexpected(kind.getImage() != null ? "'" + kind.getImage() + "'" : kind.name());
		}
		return next();
	}

	private boolean acceptKind(DslTokenKind kind) {
		if (isKind(kind)) {
			next();
			return true;
		}
		return false;
	}

	/** Whether the current token begins a clause keyword. */
	private boolean isClauseKeyword(DslToken token) {
		for (String keyword : CLAUSE_KEYWORDS) {
			String[] words = keyword.split(" ");
			if (token.isKeyword(words[0]) && (words.length == 1 || isKeywordAt(1, words[1]))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- errors and parser info

	public FragmentParserInfo getParserInfo() {
		final List<String> keywords = new ArrayList<>(expected);
		final boolean expr = eofExpr;
		final boolean queryBlock = eofQueryBlock;
		final boolean subQuery = eofSubQuery;
		final DslToken last = tokens.size() > 1 ? tokens.get(tokens.size() - 2) : null;
		return new FragmentParserInfo() {
			@Override
			public List<String> getExpectedKeywords() {
				return keywords;
			}

			@Override
			public boolean hasExprContext() {
				return expr;
			}

			@Override
			public boolean hasQueryBlockContext() {
				return queryBlock;
			}

			@Override
			public boolean hasSubQueryContext() {
				return subQuery;
			}

			@Override
			public boolean hasLastTokenInfo() {
				return last != null;
			}

			@Override
			public boolean isLastTokenInvalid() {
				return last != null && last.getKind() == DslTokenKind.INVALID;
			}

			@Override
			public String getLastTokenImage() {
				return last == null ? null : last.getImage();
			}

			@Override
			public String getLastTokenType() {
				return last == null ? null : last.getKind().name();
			}

			@Override
			public String toString() {
				return "expected " + keywords + (expr ? " expr" : "") + (queryBlock ? " query" : "")
						+ (subQuery ? " subquery" : "");
			}
		};
	}

	private FragmentParserException error(ParserExceptionType type, String message, Range range) {
		return new FragmentParserException(type, message, dslContent, range, getParserInfo());
	}

	private FragmentParserException unexpected(String what) {
		DslToken token = cur();
		if (p > farthest) {
			noteEof(null);
		}
		String found = token.getKind() == DslTokenKind.EOF ? "end of text" : "'" + token.getImage() + "'";
		String message = "unexpected " + found + (what != null ? ", expecting " + what : "");
		if (!expected.isEmpty() && p == farthest) {
			message += " (or one of " + String.join(", ", expected) + ")";
		}
		return error(token.getKind() == DslTokenKind.INVALID ? ParserExceptionType.LEXICAL_ERROR
				: ParserExceptionType.SYNTAX_ERROR, message, token.getRange());
	}

	private Range from(DslToken first) {
		DslToken last = tokens.get(Math.max(0, p - 1));
		return new Range(first.getBeginLocation(), last.getEndLocation());
	}

	private Range lastRange(Location begin) {
		DslToken last = tokens.get(Math.max(0, p - 1));
		return new Range(begin, last.getEndLocation());
	}

	// ---------------------------------------------------------------- entries

	/** A whole script: one query. */
	public ScriptNode parseScript() {
		ScriptNode script = new ScriptNode();
		script.setDslContent(dslContent);
		if (!atEof()) {
			DslToken first = cur();
			QueryNode query = parseQuery(true);
			script.setQueryNode(query);
			script.setRange(from(first));
		}
		if (!atEof()) {
			throw unexpected(null);
		}
		return script;
	}

	/** The text of one output element. */
	public FragmentNode parseFragment() {
		FragmentNode fragment = new FragmentNode();
		fragment.setDslContent(dslContent);
		DslToken first = cur();
		while (at("LET") || at("SET")) {
			fragment.getVariableNodes().add(parseVariable());
			acceptKind(DslTokenKind.COMMA);
		}
		if (atEof()) {
			noteEof(null);
			fragment.setType(fragment.hasVariableNodes() ? FragmentNode.Type.VARIABLES_DEFINITION : FragmentNode.Type.NONE);
		} else {
			DslToken contentFirst = cur();
			parseFragmentContent(fragment);
			fragment.setFragmentRange(from(contentFirst));
			if (!atEof()) {
				throw unexpected(null);
			}
		}
		if (first.getKind() != DslTokenKind.EOF) {
			fragment.setRange(from(first));
		}
		fragment.setParserInfo(getParserInfo());
		return fragment;
	}

	private void parseFragmentContent(FragmentNode fragment) {
		if (at("IF") || at("ELSEIF") || at("ELSE")) {
			int save = p;
			DslToken first = cur();
			boolean isElse = at("ELSE") && !isKeywordAt(1, "IF");
			ConditionalAssignContentNode branch = new ConditionalAssignContentNode();
			if (isElse) {
				branch.setConditionNode(null, keyword("ELSE"));
			} else {
				if (at("ELSE")) {
					keyword("ELSE");
				}
				keyword(at("IF") ? "IF" : "ELSEIF");
				ELNode condition = parseParenCondition();
				if (at("THEN")) {
					// an expression IF (c) THEN a ELSE b END
					p = save;
					parseFragmentExpression(fragment);
					return;
				}
				branch.setConditionNode(condition, from(first));
			}
			if (atEof()) {
				noteEof(null);
				branch.setRange(from(first));
				fragment.setType(FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION);
				fragment.setConditionalContentNode(branch);
				return;
			}
			if (isQueryStart() && !isSelectAhead()) {
				ConditionalPartialQueryNode node = new ConditionalPartialQueryNode();
				node.setCondition(branch.getConditionNode(), branch.getConditionType(), branch.getConditionRange());
				DslToken queryFirst = cur();
				parsePartialQuery(node);
				node.setPartialQueryRange(from(queryFirst));
				node.setRange(from(first));
				node.setDslContent(dslContent);
				fragment.setType(FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY);
				fragment.setConditionalPartialQueryNode(node);
				return;
			}
			p = save;
		}
		if (isQueryStart() && !isSelectAhead()) {
			PartialQueryNode node = new PartialQueryNode();
			DslToken first = cur();
			parsePartialQuery(node);
			node.setRange(from(first));
			node.setDslContent(dslContent);
			fragment.setType(FragmentNode.Type.PARTIAL_QUERY);
			fragment.setPartialQueryNode(node);
			return;
		}
		if (isQueryStart()) {
			QueryNode query = parseQuery(true);
			fragment.setType(FragmentNode.Type.FULL_QUERY);
			fragment.setQueryNode(query);
			return;
		}
		parseFragmentExpression(fragment);
	}

	private void parseFragmentExpression(FragmentNode fragment) {
		FragmentExpressionNode node = new FragmentExpressionNode();
		DslToken first = cur();
		parseHolderContent(node);
		node.setRange(from(first));
		node.setDslContent(dslContent);
		fragment.setType(FragmentNode.Type.FULL_EXPRESSION);
		fragment.setFragmentExpressionNode(node);
	}

	/** The content of a parameterized expression definition. */
	public ParameterizedWithContentNode parseParameterizedWithContent() {
		ParameterizedWithContentNode node = new ParameterizedWithContentNode();
		node.setDslContent(dslContent);
		if (!atEof()) {
			DslToken first = cur();
			parseHolderContent(node);
			node.setRange(from(first));
		}
		if (!atEof()) {
			throw unexpected(null);
		}
		node.setParserInfo(getParserInfo());
		return node;
	}

	/** Field assignments of a block, without the braces (name = content, ...). */
	public BlockNode parseAssignments() {
		BlockNode block = new BlockNode();
		DslToken first = cur();
		parseBlockEntries(block, DslTokenKind.EOF);
		if (first.getKind() != DslTokenKind.EOF) {
			block.setRange(from(first));
		}
		expect(DslTokenKind.EOF);
		return block;
	}

	/** One expression. */
	public ELNode parseExpressionOnly() {
		ELNode node = parseRootExpression();
		expect(DslTokenKind.EOF);
		return node;
	}

	// ---------------------------------------------------------------- queries

	private boolean isQueryStart() {
		return at("FROM") || at("SELECT") || at("WITH") || at("LET") || at("SET");
	}

	/** True when a SELECT of this query level follows (before the end of the current parentheses level). */
	private boolean isSelectAhead() {
		int depth = 0;
		for (int i = p; i < tokens.size(); i++) {
			DslToken token = tokens.get(i);
			switch (token.getKind()) {
			case LEFT_PAREN:
			case LEFT_SQ_BRACKET:
			case LEFT_CURLY_BRACKET:
				depth++;
				break;
			case RIGHT_PAREN:
			case RIGHT_SQ_BRACKET:
			case RIGHT_CURLY_BRACKET:
				depth--;
				if (depth < 0) {
					return false;
				}
				break;
			default:
				if (depth == 0 && token.isKeyword("SELECT")) {
					return true;
				}
			}
		}
		return false;
	}

	private void parseDeclarations(AbstractQueryNode query) {
		while (true) {
			if (at("LET") || at("SET")) {
				query.addVarNode(parseVariable());
			} else if (at("WITH")) {
				if (peekAt(1).getKind() == DslTokenKind.HPATH && peekAt(2).getKind() == DslTokenKind.LEFT_PAREN) {
					query.addParameterizedWithNode(parseParameterizedWith());
				} else {
					query.addVarNode(parseWith());
				}
			} else {
				return;
			}
			acceptKind(DslTokenKind.COMMA);
		}
	}

	/** decl* part (UNION ALL [ENTRY] part)*, a part being [FROM ...] SELECT [ENTRY] content. */
	public QueryNode parseQuery(boolean allowUnion) {
		QueryNode query = new QueryNode();
		query.setDslContent(dslContent);
		DslToken first = cur();
		queryBlockDepth++;
		int savedExpr = exprDepth;
		exprDepth = 0;
		try {
			parseDeclarations(query);
			query.addSelectNode(parseSelectPart(false));
			while (allowUnion && at("UNION ALL")) {
				keyword("UNION ALL");
				boolean entry = accept("ENTRY");
				query.addSelectNode(parseSelectPart(entry));
			}
		} finally {
			queryBlockDepth--;
			exprDepth = savedExpr;
		}
		query.setRange(from(first));
		return query;
	}

	private SelectNode parseSelectPart(boolean entry) {
		SelectNode select = new SelectNode();
		select.setDslContent(dslContent);
		DslToken first = cur();
		if (at("FROM")) {
			select.setFromNode(parseFrom());
			parseOrderLimitOffset(select.getOrderByNodes(), select::setLimitNode, select::setOffsetNode);
		}
		DslToken selectToken = cur();
		expectKeyword("SELECT");
		if (accept("ENTRY") || entry) {
			select.setMapEntry(true);
		}
		select.setSelectRange(from(selectToken));
		queryBlockDepth--;
		try {
			parseHolderContent(select);
		} finally {
			queryBlockDepth++;
		}
		select.setRange(from(first));
		return select;
	}

	private void parsePartialQuery(PartialQueryNode node) {
		queryBlockDepth++;
		try {
			parseDeclarations(node);
			if (at("FROM")) {
				node.setFromNode(parseFrom());
				parseOrderLimitOffset(node.getOrderByNodes(), node::setLimitNode, node::setOffsetNode);
			}
			// nothing may follow but SELECT, which this level does not have
			noteEof("SELECT");
		} finally {
			queryBlockDepth--;
		}
	}

	private void parseOrderLimitOffset(List<OrderByNode> orderBys, java.util.function.Consumer<LimitNode> limit,
			java.util.function.Consumer<OffsetNode> offset) {
		if (at("ORDER BY")) {
			keyword("ORDER BY");
			do {
				OrderByNode orderBy = new OrderByNode();
				DslToken first = cur();
				orderBy.setELNode(parseRootExpression());
				if (at("ASC") || at("DESC")) {
					orderBy.setReversed(at("DESC"));
					orderBy.setDirectionRange(keyword(at("DESC") ? "DESC" : "ASC"));
				}
				orderBy.setRange(from(first));
				orderBys.add(orderBy);
			} while (acceptKind(DslTokenKind.COMMA));
		}
		if (at("LIMIT")) {
			LimitNode node = new LimitNode();
			DslToken first = cur();
			keyword("LIMIT");
			node.setELNode(parseRootExpression());
			node.setRange(from(first));
			limit.accept(node);
		}
		if (at("OFFSET")) {
			OffsetNode node = new OffsetNode();
			DslToken first = cur();
			keyword("OFFSET");
			node.setELNode(parseRootExpression());
			node.setRange(from(first));
			offset.accept(node);
		}
	}

	private IterParam parseIterParams() {
		IterParam firstParam = null;
		IterParam previous = null;
		do {
			IterParam param = new IterParam();
			DslToken first = cur();
			ELNode source = parseRootExpression();
			if (at("TO")) {
				keyword("TO");
				ELNode to = parseExpression();
				ELNode toBy = new ELNode(ELNodeType.FUNCTION_CALL, "toBy");
				toBy.addTag("to");
				ELNode value = source.getFirstChild();
				toBy.addChild(value);
				toBy.addChild(to);
				toBy.setRange(Range.merge(value.getFullRange(), to.getFullRange()));
				source = root(toBy);
			}
			param.setSourceNode(source);
			if (at("AS")) {
				keyword("AS");
				DslToken alias = expect(DslTokenKind.HPATH);
				param.setAlias(unquote(alias.getImage()), alias.getRange());
			}
			param.setRange(from(first));
			if (previous == null) {
				firstParam = param;
			} else {
				previous.setNext(param);
			}
			previous = param;
		} while (acceptKind(DslTokenKind.COMMA));
		return firstParam;
	}

	private IndexVariableNode parseIndex() {
		IndexVariableNode index = new IndexVariableNode();
		DslToken first = cur();
		keyword("INDEX");
		DslToken variable = expect(DslTokenKind.VARIABLE);
		index.setVariable(variable.getImage(), variable.getRange());
		if (at("FROM")) {
			keyword("FROM");
			index.setELNode(parseRootExpression());
		}
		index.setRange(from(first));
		return index;
	}

	private void parseIterationHead(NestedIterationNode node) {
		node.setIterParam(parseIterParams());
		if (at("INDEX")) {
			node.setIndexVariableNode(parseIndex());
		}
		if (at("RECURSIVE ON")) {
			RecursionNode recursion = new RecursionNode();
			DslToken first = cur();
			keyword("RECURSIVE ON");
			DslToken path = expect(DslTokenKind.HPATH);
			recursion.setSourceHPath(path.getImage(), path.getRange());
			if (at("DEPTH")) {
				keyword("DEPTH");
				DslToken v = expect(DslTokenKind.VARIABLE);
				recursion.setDepthVariable(v.getImage(), v.getRange());
			}
			if (at("PARENT")) {
				keyword("PARENT");
				DslToken v = expect(DslTokenKind.VARIABLE);
				recursion.setParentVariable(v.getImage(), v.getRange());
			}
			recursion.setRange(from(first));
			node.setRecursionNode(recursion);
		}
	}

	private void parseIterationTail(IterationNode node) {
		while (at("LET") || at("SET")) {
			AbstractVariableNode variable = parseVariable();
			if (variable instanceof LetNode) {
				node.addLetNode((LetNode) variable);
			} else {
				node.addSetNode((SetNode) variable);
			}
			acceptKind(DslTokenKind.COMMA);
		}
		if (at("WHERE")) {
			WhereNode where = new WhereNode();
			DslToken first = cur();
			keyword("WHERE");
			where.setELNode(parseRootExpression());
			where.setRange(from(first));
			node.setWhereNode(where);
		}
	}

	private FromNode parseFrom() {
		FromNode from = new FromNode();
		from.setDslContent(dslContent);
		DslToken first = cur();
		keyword("FROM");
		parseIterationHead(from);
		parseIterationTail(from);
		NestedIterationNode level = from;
		while (at("UNNEST")) {
			UnnestNode unnest = new UnnestNode();
			DslToken unnestFirst = cur();
			keyword("UNNEST");
			parseIterationHead(unnest);
			parseIterationTail(unnest);
			unnest.setRange(from(unnestFirst));
			level.setUnnestNode(unnest);
			level = unnest;
		}
		if (at("JOIN") || at("INNER JOIN") || at("LEFT OUTER JOIN")) {
			JoinNode join = new JoinNode();
			DslToken joinFirst = cur();
			join.setLeftOuter(at("LEFT OUTER JOIN"));
			keyword(at("JOIN") ? "JOIN" : join.isLeftOuter() ? "LEFT OUTER JOIN" : "INNER JOIN");
			join.setIterParam(parseIterParams());
			if (at("INDEX")) {
				join.setIndexVariableNode(parseIndex());
			}
			JoinConditionNode on = new JoinConditionNode();
			DslToken onFirst = cur();
			expectKeyword("ON");
			on.setELNode(parseRootExpression());
			on.setRange(from(onFirst));
			join.setJoinConditionNode(on);
			parseIterationTail(join);
			join.setRange(from(joinFirst));
			from.setJoinNode(join);
		}
		if (at("GROUP BY")) {
			from.setGroupByNode(parseGroupBy());
		}
		from.setRange(from(first));
		return from;
	}

	private GroupByNode parseGroupBy() {
		GroupByNode groupBy = new GroupByNode();
		DslToken first = cur();
		keyword("GROUP BY");
		do {
			GroupByKeyNode key = new GroupByKeyNode();
			DslToken keyFirst = cur();
			key.setELNode(parseRootExpression());
			if (at("AS")) {
				keyword("AS");
				DslToken alias = expect(DslTokenKind.HPATH);
				key.setAlias(unquote(alias.getImage()), alias.getRange());
			}
			key.setRange(from(keyFirst));
			groupBy.addGroupByKey(key);
		} while (acceptKind(DslTokenKind.COMMA));
		if (at("GROUP AS")) {
			keyword("GROUP AS");
			DslToken alias = expect(DslTokenKind.HPATH);
			groupBy.setGroupAs(unquote(alias.getImage()), alias.getRange());
		}
		while (at("LET") || at("SET")) {
			AbstractVariableNode variable = parseVariable();
			if (variable instanceof LetNode) {
				groupBy.addLetNode((LetNode) variable);
			} else {
				groupBy.addSetNode((SetNode) variable);
			}
			acceptKind(DslTokenKind.COMMA);
		}
		if (at("HAVING")) {
			HavingNode having = new HavingNode();
			DslToken havingFirst = cur();
			keyword("HAVING");
			having.setELNode(parseRootExpression());
			having.setRange(from(havingFirst));
			groupBy.setHavingNode(having);
		}
		groupBy.setRange(from(first));
		return groupBy;
	}

	// ---------------------------------------------------------------- declarations

	private AbstractVariableNode parseVariable() {
		DslToken first = cur();
		boolean let = at("LET");
		keyword(let ? "LET" : "SET");
		AbstractVariableNode node = let ? new LetNode() : new SetNode();
		if (!let && isKind(DslTokenKind.HPATH) && cur().getImage().startsWith("$")
				|| !let && isKind(DslTokenKind.VARIABLE) && peekAt(1).getKind() == DslTokenKind.LEFT_SQ_BRACKET) {
			DslToken target = cur();
			ELNode path = parsePrimary();
			node.setVariable(target.getImage(), path.getFullRange());
			if (path instanceof HPathNodeWithPredicates) {
				((SetNode) node).setHpathNodeWithPredicates((HPathNodeWithPredicates) path);
				node.setVariable(((HPathNodeWithPredicates) path).getPath(), path.getFullRange());
			} else {
				node.setVariable(path.getImage(), path.getFullRange());
			}
		} else {
			DslToken variable = expect(DslTokenKind.VARIABLE);
			node.setVariable(variable.getImage(), variable.getRange());
		}
		expect(DslTokenKind.EQ_1);
		node.setELNode(parseRootExpression());
		node.setRange(from(first));
		node.setDslContent(dslContent);
		return node;
	}

	private WithNode parseWith() {
		WithNode with = new WithNode();
		DslToken first = cur();
		keyword("WITH");
		DslToken variable = expect(DslTokenKind.VARIABLE);
		with.setVariable(variable.getImage(), variable.getRange());
		expect(DslTokenKind.EQ_1);
		parseHolderContent(with);
		with.setRange(from(first));
		with.setDslContent(dslContent);
		return with;
	}

	private ParameterizedWithNode parseParameterizedWith() {
		ParameterizedWithNode with = new ParameterizedWithNode();
		DslToken first = cur();
		keyword("WITH");
		DslToken name = next();
		name.setDslTokenType(PARAM_EXPR);
		with.setName(name.getImage(), name.getRange());
		context.registerParameterizedWith(name.getImage());
		expect(DslTokenKind.LEFT_PAREN);
		if (!isKind(DslTokenKind.RIGHT_PAREN)) {
			do {
				with.addParameter(leaf(ELNodeType.HPATH, expect(DslTokenKind.HPATH), HPATH));
			} while (acceptKind(DslTokenKind.COMMA));
		}
		expect(DslTokenKind.RIGHT_PAREN);
		expect(DslTokenKind.EQ_1);
		parseHolderContent(with);
		with.setRange(from(first));
		with.setDslContent(dslContent);
		return with;
	}

	// ---------------------------------------------------------------- assignment contents

	private ELNode parseParenCondition() {
		expect(DslTokenKind.LEFT_PAREN);
		ELNode condition = parseRootExpression();
		expect(DslTokenKind.RIGHT_PAREN);
		return condition;
	}

	/** Content, or IF (c) content [ELSEIF (c) content]* [ELSE content]. */
	private void parseHolderContent(AbstractConditionalAssignHolder holder) {
		DslToken first = cur();
		if (at("IF")) {
			int save = p;
			keyword("IF");
			parseParenCondition();
			boolean expression = at("THEN");
			p = save;
			if (!expression) {
				parseBranches(holder);
				holder.setRange(from(first));
				return;
			}
		}
		holder.setAssignContentNode(parseContent());
		if (holder.getRange() == null) {
			holder.setRange(from(first));
		}
	}

	private void parseBranches(AbstractConditionalAssignHolder holder) {
		boolean firstBranch = true;
		while (firstBranch ? at("IF") : at("ELSEIF") || at("ELSE") && isKeywordAt(1, "IF")) {
			ConditionalAssignContentNode branch = new ConditionalAssignContentNode();
			DslToken first = cur();
			if (at("ELSE")) {
				keyword("ELSE");
			}
			keyword(firstBranch ? "IF" : at("IF") ? "IF" : "ELSEIF");
			ELNode condition = parseParenCondition();
			branch.setConditionNode(condition, from(first));
			DslToken contentFirst = cur();
			fillContent(branch);
			branch.setAssignContentRange(from(contentFirst));
			branch.setRange(from(first));
			holder.addConditionalAssignContentNode(branch);
			firstBranch = false;
		}
		if (at("ELSE")) {
			keyword("ELSE");
			holder.setAssignContentNode(parseContent());
		}
	}

	private AssignContentNode parseContent() {
		AssignContentNode content = new AssignContentNode();
		DslToken first = cur();
		fillContent(content);
		content.setRange(from(first));
		return content;
	}

	private void fillContent(AssignContentNode content) {
		if (isKind(DslTokenKind.LEFT_CURLY_BRACKET)) {
			DslToken first = next();
			if (at("IF")) {
				MultiConditionAssignContentNode multi = new MultiConditionAssignContentNode();
				parseBranches(multi);
				expect(DslTokenKind.RIGHT_CURLY_BRACKET);
				multi.setRange(from(first));
				content.setMultiCondAssignContentNode(multi);
				return;
			}
			BlockNode block = new BlockNode();
			parseBlockEntries(block, DslTokenKind.RIGHT_CURLY_BRACKET);
			expect(DslTokenKind.RIGHT_CURLY_BRACKET);
			block.setRange(from(first));
			content.setBlockNode(block);
		} else if (isKind(DslTokenKind.LEFT_SQ_BRACKET) && isArrayOfContents()) {
			content.setArrayNode(parseArray());
		} else if (isKind(DslTokenKind.LEFT_PAREN) && isQueryAfterParen()) {
			DslToken first = next();
			QueryNode query = parseQuery(true);
			expect(DslTokenKind.RIGHT_PAREN);
			query.setRange(from(first));
			content.setSubQueryNode(query);
		} else if (at("FROM") || at("SELECT")) {
			content.setSubQueryNode(parseQuery(true));
		} else {
			ExpressionNode expression = new ExpressionNode();
			DslToken first = cur();
			expression.setELNode(parseRootExpression());
			expression.setRange(from(first));
			content.setExpressionNode(expression);
		}
	}

	private boolean isQueryAfterParen() {
		DslToken next = peekAt(1);
		if (next.getKind() == DslTokenKind.EOF) {
			subQueryContext = true;
			int save = p;
			p++;
			noteEof("FROM");
			p = save;
			return false;
		}
		return next.isKeyword("FROM") || next.isKeyword("SELECT") || next.isKeyword("LET") || next.isKeyword("WITH")
				|| next.isKeyword("SET");
	}

	/** An array of contents holds blocks, queries or UNION ALL; a plain [a, b] is an expression. */
	private boolean isArrayOfContents() {
		int depth = 0;
		for (int i = p; i < tokens.size(); i++) {
			DslToken token = tokens.get(i);
			switch (token.getKind()) {
			case LEFT_SQ_BRACKET:
			case LEFT_PAREN:
				depth++;
				break;
			case LEFT_CURLY_BRACKET:
				if (depth == 1) {
					return true;
				}
				depth++;
				break;
			case RIGHT_SQ_BRACKET:
			case RIGHT_PAREN:
			case RIGHT_CURLY_BRACKET:
				depth--;
				if (depth == 0) {
					return false;
				}
				break;
			case EOF:
				return true;
			default:
				if (depth == 1 && (token.isKeyword("FROM") || token.isKeyword("SELECT") || token.isKeyword("UNION")
						|| token.isKeyword("IF"))) {
					return true;
				}
			}
		}
		return false;
	}

	private ArrayNode parseArray() {
		ArrayNode array = new ArrayNode();
		DslToken first = expect(DslTokenKind.LEFT_SQ_BRACKET);
		if (!isKind(DslTokenKind.RIGHT_SQ_BRACKET)) {
			do {
				ArrayItemNode item = new ArrayItemNode();
				DslToken itemFirst = cur();
				if (at("FROM") || at("SELECT")) {
					AssignContentNode content = new AssignContentNode();
					content.setSubQueryNode(parseQuery(false));
					content.setRange(from(itemFirst));
					item.setAssignContentNode(content);
				} else {
					parseHolderContent(item);
				}
				item.setRange(from(itemFirst));
				array.addItemNode(item);
				if (at("UNION ALL")) {
					keyword("UNION ALL");
					array.setMergeType(ArrayNode.MergeType.UNION_ALL);
					if (accept("ENTRY")) {
						array.setMergeType(ArrayNode.MergeType.UNION_ALL_ENTRY);
					}
					continue;
				}
				if (!acceptKind(DslTokenKind.COMMA)) {
					break;
				}
			} while (true);
		}
		expect(DslTokenKind.RIGHT_SQ_BRACKET);
		array.setRange(from(first));
		return array;
	}

	private void parseBlockEntries(BlockNode block, DslTokenKind end) {
		while (!isKind(end)) {
			boolean declaration = true;
			if ((at("LET") || at("SET")) && peekAt(1).getKind() != DslTokenKind.EQ_1) {
				block.addMqlNode(parseVariable());
			} else if (at("WITH") && peekAt(1).getKind() != DslTokenKind.EQ_1) {
				block.addMqlNode(parseWith());
			} else {
				declaration = false;
				block.addAssignNode(parseAssign());
			}
			if (!acceptKind(DslTokenKind.COMMA) && !declaration) {
				return;
			}
		}
	}

	private AssignNode parseAssign() {
		AssignNode assign = new AssignNode();
		assign.setDslContent(dslContent);
		DslToken first = cur();
		if ((isKind(DslTokenKind.HPATH) || isKind(DslTokenKind.STRING_LITERAL))
				&& peekAt(1).getKind() == DslTokenKind.EQ_1) {
			DslToken name = next();
			assign.setTargetFieldName(name.getKind() == DslTokenKind.STRING_LITERAL
					? org.talend.maplang.el.interpreter.impl.ExprValueUtils.unQuote(name.getImage())
					: unquote(name.getImage()));
			assign.setTargetFieldRange(name.getRange());
			next();
			parseHolderContent(assign);
		} else {
			// a path alone: the field takes the name of its last step
			parseHolderContent(assign);
			String path = getPlainPath(assign);
			if (path == null) {
				throw error(ParserExceptionType.SYNTAX_ERROR, "a field name is expected before this content",
						from(first));
			}
			assign.setTargetFieldName(unquote(path.substring(path.lastIndexOf('.') + 1)));
			assign.setImplicitTargetField(true);
		}
		assign.setRange(from(first));
		return assign;
	}

	private static String getPlainPath(AbstractConditionalAssignHolder holder) {
		if (holder.hasConditionalAssignContentNodes() || !holder.hasAssignContentNode()
				|| !holder.getAssignContentNode().hasExpressionNode()) {
			return null;
		}
		ELNode node = holder.getAssignContentNode().getExpressionNode().getELNode();
		while (node.isRoot() && node.hasSingleChild()) {
			node = node.getFirstChild();
		}
		return node.getType() == ELNodeType.HPATH ? node.getImage() : null;
	}

	static String unquote(String name) {
		return name.length() >= 2 && name.startsWith("`") && name.endsWith("`") ? name.substring(1, name.length() - 1)
				: name;
	}

	// ---------------------------------------------------------------- expressions

	private ELNode root(ELNode child) {
		ELNode root = new ELNode(ELNodeType.ROOT);
		root.addChild(child);
		root.setRange(child.getFullRange());
		root.setDslContent(dslContent);
		return root;
	}

	/** An expression below a ROOT node. */
	public ELNode parseRootExpression() {
		return root(parseExpression());
	}

	private ELNode parseExpression() {
		exprDepth++;
		try {
			return parseOr();
		} finally {
			exprDepth--;
		}
	}

	private ELNode binary(ELNodeType type, DslToken op, ELNode left, ELNode right) {
		ELNode node = new ELNode(type, op.getImage());
		node.setRange(op.getRange());
		node.addChild(left);
		node.addChild(right);
		return node;
	}

	private ELNode parseOr() {
		ELNode left = parseAnd();
		while (isKind(DslTokenKind.OR) || cur().isKeyword("OR")) {
			DslToken op = next();
			op.setDslTokenType(OPERATOR);
			left = binary(ELNodeType.OR, op, left, parseAnd());
		}
		return left;
	}

	private ELNode parseAnd() {
		ELNode left = parseEquality();
		while (isKind(DslTokenKind.AND) || cur().isKeyword("AND")) {
			DslToken op = next();
			op.setDslTokenType(OPERATOR);
			left = binary(ELNodeType.AND, op, left, parseEquality());
		}
		return left;
	}

	private ELNode parseEquality() {
		ELNode left = parseRelational();
		while (isKind(DslTokenKind.EQ_2) || isKind(DslTokenKind.NE) || isKind(DslTokenKind.EQ_1)) {
			DslToken op = next();
			left = binary(op.getKind() == DslTokenKind.NE ? ELNodeType.NOT_EQUAL : ELNodeType.EQUAL, op, left,
					parseRelational());
		}
		return left;
	}

	private ELNode parseRelational() {
		ELNode left = parseAdditive();
		while (isKind(DslTokenKind.LT) || isKind(DslTokenKind.LE) || isKind(DslTokenKind.GT) || isKind(DslTokenKind.GE)) {
			DslToken op = next();
			ELNodeType type = op.getKind() == DslTokenKind.LT ? ELNodeType.LOWER_THAN
					: op.getKind() == DslTokenKind.LE ? ELNodeType.LOWER_OR_EQUAL
							: op.getKind() == DslTokenKind.GT ? ELNodeType.GREATER_THAN : ELNodeType.GREATER_OR_EQUAL;
			left = binary(type, op, left, parseAdditive());
		}
		return left;
	}

	private ELNode parseAdditive() {
		ELNode left = parseMultiplicative();
		while (isKind(DslTokenKind.PLUS) || isKind(DslTokenKind.MINUS) || isCustomOperator()) {
			if (isCustomOperator()) {
				DslToken op = next();
				op.setDslTokenType(FUNCTION);
				ELNode call = new ELNode(ELNodeType.FUNCTION_CALL, customOperators.getFunctionName(op.getImage()));
				call.setRange(op.getRange());
				call.addChild(left);
				call.addChild(parseMultiplicative());
				left = call;
				continue;
			}
			DslToken op = next();
			left = binary(op.getKind() == DslTokenKind.PLUS ? ELNodeType.PLUS : ELNodeType.MINUS, op, left,
					parseMultiplicative());
		}
		return left;
	}

	private boolean isCustomOperator() {
		return customOperators != null && cur().getKind() == DslTokenKind.HPATH
				&& customOperators.isCustomOperator(cur().getImage());
	}

	private ELNode parseMultiplicative() {
		ELNode left = parseUnary();
		while (isKind(DslTokenKind.STAR) || isKind(DslTokenKind.SLASH) || isKind(DslTokenKind.MOD)) {
			DslToken op = next();
			ELNodeType type = op.getKind() == DslTokenKind.STAR ? ELNodeType.MULTIPLY
					: op.getKind() == DslTokenKind.SLASH ? ELNodeType.DIVIDE : ELNodeType.MODULO;
			left = binary(type, op, left, parseUnary());
		}
		return left;
	}

	private ELNode parseUnary() {
		if (isKind(DslTokenKind.NOT) || cur().isKeyword("NOT") && peekAt(1).getKind() != DslTokenKind.EOF) {
			DslToken op = next();
			op.setDslTokenType(OPERATOR);
			ELNode node = new ELNode(ELNodeType.NOT, op.getImage());
			node.setRange(op.getRange());
			node.addChild(parseUnary());
			return node;
		}
		if (isKind(DslTokenKind.MINUS) || isKind(DslTokenKind.PLUS)) {
			DslToken op = next();
			ELNode node = new ELNode(op.getKind() == DslTokenKind.MINUS ? ELNodeType.MINUS : ELNodeType.PLUS,
					op.getImage());
			node.setRange(op.getRange());
			node.addChild(parseUnary());
			return node;
		}
		return parsePrimary();
	}

	private ELNode leaf(ELNodeType type, DslToken token, int code) {
		token.setDslTokenType(code);
		ELNode node = type == ELNodeType.HPATH ? factory.createHPathNode(token.getImage())
				: new ELNode(type, token.getImage());
		node.setRange(token.getRange());
		return node;
	}

	private ELNode parsePrimary() {
		DslToken token = cur();
		noteEof(null);
		switch (token.getKind()) {
		case INTEGER_LITERAL:
			next();
			return leaf(ELNodeType.INTEGER_LITERAL, token, LITERAL);
		case LONG_LITERAL:
			next();
			return leaf(ELNodeType.LONG_LITERAL, token, LITERAL);
		case DECIMAL_LITERAL:
			next();
			return leaf(ELNodeType.DECIMAL_LITERAL, token, LITERAL);
		case DOUBLE_LITERAL:
			next();
			return leaf(ELNodeType.DOUBLE_LITERAL, token, LITERAL);
		case FLOAT_LITERAL:
			next();
			return leaf(ELNodeType.FLOAT_LITERAL, token, LITERAL);
		case BYTES_LITERAL:
			next();
			return leaf(ELNodeType.BYTES_LITERAL, token, LITERAL);
		case STRING_LITERAL:
			next();
			return leaf(ELNodeType.STRING_LITERAL, token, LITERAL);
		case VARIABLE:
			next();
			ELNode variable = leaf(ELNodeType.VARIABLE, token, VARIABLE);
			if (isKind(DslTokenKind.ASSIGN)) {
				DslToken op = next();
				return binary(ELNodeType.ASSIGN, op, variable, parseExpression());
			}
			if (isKind(DslTokenKind.LEFT_SQ_BRACKET)) {
				return parsePathWithPredicates(variable, token);
			}
			return variable;
		case LEFT_PAREN:
			return parseParenthesized();
		case LEFT_SQ_BRACKET: {
			DslToken first = next();
			ELNode array = new ELNode(ELNodeType.ARRAY);
			if (!isKind(DslTokenKind.RIGHT_SQ_BRACKET)) {
				do {
					array.addChild(parseExpression());
				} while (acceptKind(DslTokenKind.COMMA));
			}
			expect(DslTokenKind.RIGHT_SQ_BRACKET);
			array.setRange(from(first));
			return array;
		}
		case HPATH:
			return parseWord(token);
		default:
			throw unexpected("an expression");
		}
	}

	private ELNode parseParenthesized() {
		DslToken first = cur();
		if (isQueryAfterParen()) {
			next();
			boolean saved = subQueryContext;
			subQueryContext = true;
			QueryNode query;
			try {
				query = parseQuery(true);
			} finally {
				subQueryContext = saved;
			}
			expect(DslTokenKind.RIGHT_PAREN);
			BaseQueryELNode node = factory.createSubQueryNode();
			query.setRange(from(first));
			node.setQueryNode(query);
			node.setRange(from(first));
			return node;
		}
		next();
		ELNode value = parseExpression();
		if (isKind(DslTokenKind.SEMICOLON)) {
			ELNode block = new ELNode(ELNodeType.EXPR_BLOCK);
			block.addChild(value);
			while (acceptKind(DslTokenKind.SEMICOLON)) {
				block.addChild(parseExpression());
			}
			expect(DslTokenKind.RIGHT_PAREN);
			block.setRange(from(first));
			return block;
		}
		expect(DslTokenKind.RIGHT_PAREN);
		return value;
	}

	private ELNode parseWord(DslToken token) {
		String image = token.getImage();
		if (token.isKeyword("true") || token.isKeyword("false")) {
			next();
			return leaf(ELNodeType.BOOLEAN_LITERAL, token, LITERAL);
		}
		if (token.isKeyword("null")) {
			next();
			return leaf(ELNodeType.NULL_LITERAL, token, LITERAL);
		}
		if (token.isKeyword("IF") && peekAt(1).getKind() == DslTokenKind.LEFT_PAREN) {
			return parseIfThenElse();
		}
		if (token.isKeyword("SWITCH") && peekAt(1).getKind() == DslTokenKind.LEFT_PAREN) {
			return parseSwitch();
		}
		DslToken after = peekAt(1);
		// java:call(...) and other names with a namespace, written without blanks
		if (after.getKind() == DslTokenKind.COLON && adjacent(token, after) && peekAt(2).getKind() == DslTokenKind.HPATH
				&& adjacent(after, peekAt(2)) && peekAt(3).getKind() == DslTokenKind.LEFT_PAREN) {
			next();
			next();
			DslToken name = next();
			String fullName = image + ":" + name.getImage();
			token.setDslTokenType(FUNCTION);
			return parseCall(token, fullName, name);
		}
		if (after.getKind() == DslTokenKind.LEFT_PAREN && !image.contains(".")) {
			next();
			return parseCall(token, image, token);
		}
		if (isClauseKeyword(token) && exprDepth > 0 && !image.contains(".")) {
			throw unexpected("an expression");
		}
		next();
		ELNode path = leaf(ELNodeType.HPATH, token, HPATH);
		if (isKind(DslTokenKind.LEFT_SQ_BRACKET)) {
			return parsePathWithPredicates(path, token);
		}
		return path;
	}

	private static boolean adjacent(DslToken a, DslToken b) {
		return a.getOffset() + a.getImage().length() == b.getOffset();
	}

	private ELNode parseCall(DslToken first, String name, DslToken last) {
		boolean paramExpr = context.isParameterizedWith(name);
		boolean known = functions == null || functions.isFunction(name) || paramExpr;
		for (int i = tokens.indexOf(first); i <= tokens.indexOf(last); i++) {
			tokens.get(i).setDslTokenType(paramExpr ? PARAM_EXPR : FUNCTION);
		}
		if (!known) {
			FragmentParserException e = error(ParserExceptionType.UNKNOWN_FUNCTION, "unknown function '" + name + "'",
					new Range(first.getBeginLocation(), last.getEndLocation()));
			e.setUnknownFuncArgsCount(countArguments());
			throw e;
		}
		ELNode call;
		if (paramExpr) {
			ParameterizedWithCallNode paramCall = factory.createParameterizedWithCallNode();
			paramCall.setName(name, new Range(first.getBeginLocation(), last.getEndLocation()));
			call = paramCall;
		} else {
			call = new ELNode(ELNodeType.FUNCTION_CALL, name);
		}
		expect(DslTokenKind.LEFT_PAREN);
		if (!isKind(DslTokenKind.RIGHT_PAREN)) {
			do {
				call.addChild(parseExpression());
			} while (acceptKind(DslTokenKind.COMMA));
		}
		expect(DslTokenKind.RIGHT_PAREN);
		call.setRange(from(first));
		return call;
	}

	/** The number of arguments of the call whose '(' is the current token. */
	private int countArguments() {
		int depth = 0;
		int count = 0;
		for (int i = p; i < tokens.size(); i++) {
			DslTokenKind kind = tokens.get(i).getKind();
			if (kind == DslTokenKind.LEFT_PAREN || kind == DslTokenKind.LEFT_SQ_BRACKET || kind == DslTokenKind.LEFT_CURLY_BRACKET) {
				depth++;
			} else if (kind == DslTokenKind.RIGHT_PAREN || kind == DslTokenKind.RIGHT_SQ_BRACKET
					|| kind == DslTokenKind.RIGHT_CURLY_BRACKET || kind == DslTokenKind.EOF) {
				depth--;
				if (depth <= 0) {
					return count;
				}
			} else if (depth == 1 && count == 0) {
				count = 1;
			} else if (depth == 1 && kind == DslTokenKind.COMMA) {
				count++;
			}
		}
		return count;
	}

	private ELNode parsePathWithPredicates(ELNode start, DslToken first) {
		HPathNodeWithPredicates node = factory.createHPathNodeWithPredicates();
		node.addPathPart(start.getImage());
		while (isKind(DslTokenKind.LEFT_SQ_BRACKET)) {
			next();
			node.addPredicate(parseExpression());
			expect(DslTokenKind.RIGHT_SQ_BRACKET);
			StringBuilder part = new StringBuilder();
			while (isKind(DslTokenKind.DOT) && peekAt(1).getKind() == DslTokenKind.HPATH) {
				next();
				DslToken segment = next();
				segment.setDslTokenType(HPATH);
				part.append('.').append(segment.getImage());
			}
			node.addPathPart(part.toString());
		}
		node.setRange(from(first));
		return node;
	}

	private ELNode parseIfThenElse() {
		DslToken first = cur();
		keyword("IF");
		ELNode node = new ELNode(ELNodeType.IF_THEN_ELSE, "ifThenElse");
		ELNode condition = new ELNode(ELNodeType.CONDITION, "if");
		expect(DslTokenKind.LEFT_PAREN);
		condition.addChild(parseExpression());
		expect(DslTokenKind.RIGHT_PAREN);
		condition.setRange(from(first));
		node.addChild(condition);
		DslToken thenFirst = cur();
		expectKeyword("THEN");
		ELNode then = new ELNode(ELNodeType.THEN, "then");
		then.addChild(parseExpression());
		then.setRange(from(thenFirst));
		node.addChild(then);
		if (at("ELSE")) {
			DslToken elseFirst = cur();
			keyword("ELSE");
			ELNode elseNode = new ELNode(ELNodeType.ELSE, "else");
			elseNode.addChild(parseExpression());
			elseNode.setRange(from(elseFirst));
			node.addChild(elseNode);
		}
		expectKeyword("END");
		node.setRange(from(first));
		return node;
	}

	private ELNode parseSwitch() {
		DslToken first = cur();
		keyword("SWITCH");
		ELNode node = new ELNode(ELNodeType.SWITCH, "switch");
		ELNode condition = new ELNode(ELNodeType.CONDITION, "if");
		expect(DslTokenKind.LEFT_PAREN);
		condition.addChild(parseExpression());
		expect(DslTokenKind.RIGHT_PAREN);
		condition.setRange(from(first));
		node.addChild(condition);
		expect(DslTokenKind.LEFT_CURLY_BRACKET);
		while (at("CASE")) {
			DslToken caseFirst = cur();
			keyword("CASE");
			ELNode caseNode = new ELNode(ELNodeType.CASE, "case");
			caseNode.addChild(parseExpression());
			expect(DslTokenKind.COLON);
			caseNode.addChild(parseExpression());
			caseNode.setRange(from(caseFirst));
			node.addChild(caseNode);
			acceptKind(DslTokenKind.COMMA);
		}
		if (at("DEFAULT")) {
			DslToken defaultFirst = cur();
			keyword("DEFAULT");
			expect(DslTokenKind.COLON);
			ELNode defaultNode = new ELNode(ELNodeType.DEFAULT, "default");
			defaultNode.addChild(parseExpression());
			defaultNode.setRange(from(defaultFirst));
			node.addChild(defaultNode);
		}
		expect(DslTokenKind.RIGHT_CURLY_BRACKET);
		node.setRange(from(first));
		return node;
	}
}
