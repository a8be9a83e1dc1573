/*
 * Checks the query language's parsers and lexers. MqlParser parses whole scripts, and
 * MqlScriptExporter prints them back. DsqlFragmentParser classifies partial input and reports the
 * keywords that may come next, and the two lexers' token streams are checked as well. Each helper
 * builds a parser from a newly initialized expression language context plus the MQL node factory,
 * so each parser has its own function list. Many asserts compare Range values, given as begin
 * line, begin column, end line and end column, all 1-based with the end column included.
 */
package org.talend.maplang.mql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.ParserExceptionType;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.FragmentLexer;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.FragmentPrinter;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.MqlScriptExporter;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.mql.parser.model.SelectNode;

class DsqlLanguageParserTest {

	/**
	 * The script is only parsed, never evaluated, so o.status needs no matching data. It combines
	 * UNNEST, LET, WHERE, GROUP BY with GROUP AS, ORDER BY DESC, IF and SWITCH in one query.
	 */
	private static final String SCRIPT = "FROM in.orders AS o\n"
			+ "UNNEST o.items AS i\n"
			+ "LET $total = i.qty * i.price\n"
			+ "WHERE i.qty > 0 && o.status == 'open'\n"
			+ "GROUP BY o.customer AS c GROUP AS g\n"
			+ "ORDER BY c DESC\n"
			+ "SELECT {\n"
			+ "  customer = c,\n"
			+ "  total = IF (count(g) > 1) sum(g.i.qty) ELSE 0,\n"
			+ "  kind = SWITCH (c) {\n   CASE 'a' : 1\n   DEFAULT : 2\n}\n"
			+ "}";

	private static ExprLangContext context() {
		ExprLangContext ctx = new ExprLangContext();
		ExprInterpreterImpl.initContext(ctx);
		return ctx;
	}

	/**
	 * The parser is given the function list and the custom operators; tokenize later marks
	 * upperCase as a FUNCTION token, and this parser has that function list.
	 */
	private static MqlParser scriptParser() {
		MqlParser parser = new MqlParser();
		parser.setDslFunctions(new ExprLangFunctions(context()));
		parser.setCustomOperators(new CustomOperatorsImpl(context()));
		parser.setELNodeFactory(new MqlELNodeFactory());
		return parser;
	}

	/**
	 * Unlike the script parser, this one gets no custom operators, only functions and the node
	 * factory.
	 */
	private static DsqlFragmentParser fragmentParser() {
		DsqlFragmentParser parser = new DsqlFragmentParser();
		parser.setDslFunctions(new ExprLangFunctions(context()));
		parser.setELNodeFactory(new MqlELNodeFactory());
		return parser;
	}

	@Test
	void scriptParsesPrintsBackAndKeepsRanges() {
		ScriptNode script = scriptParser().parse(SCRIPT);
		String printed = new MqlScriptExporter(true).exportAsString(script);
		// Printing is a fixed point: reparsing the printed text and printing it again must give
		// the same text.
		assertEquals(printed, new MqlScriptExporter(true).exportAsString(scriptParser().parse(printed)));
		// With the other exporter flag, the original tree and the reparsed tree must also print
		// identically.
		assertEquals(new MqlScriptExporter(false).exportAsString(script),
				new MqlScriptExporter(false).exportAsString(scriptParser().parse(printed)));

		SelectNode select = script.getQueryNode().getFirstSelectNode();
		FromNode from = select.getFromNode();
		assertEquals("o", from.getAlias());
		// The alias o sits at column 19 of "FROM in.orders AS o", and in.orders spans columns 6 to
		// 14. Begin equals end for a one-character token, which shows the end column is included.
		assertEquals(new Range(1, 19, 1, 19), from.getAliasRange());
		assertEquals(new Range(1, 6, 1, 14), from.getSourceHPathRange());
		assertEquals("i", from.getUnnestNode().getAlias());
		// The LET follows the UNNEST, so its variable is attached to the unnest node.
		assertEquals("$total", from.getUnnestNode().getVarNodes().get(0).getVariable());
		assertEquals("g", from.getGroupByNode().getGroupAs());
		assertTrue(select.getOrderByNodes().get(0).isReversed());
		// Assignment index 1 is total; its single IF condition yields one conditional content
		// node.
		assertEquals(1, select.getAssignContentNode().getBlockNode().getAssignNodes().get(1)
				.getConditionalAssignContentNodes().size());
	}

	@Test
	void scriptsTheProjectWritesParse() {
		MqlParser parser = scriptParser();
		// shapes of the map script generator: unions, FROM 1 TO 1, map entries, sub-queries
		String union = "FROM in.a AS a\nSELECT {\n\tlist = [\n\t\tFROM 1 TO 1\n\t\tSELECT a.x\n\t\tUNION ALL\n"
				+ "\t\tFROM a.items AS it SELECT it.y\n\t],\n\tm = (FROM a.kv AS e SELECT ENTRY { key = e.k, value = e.v })\n}";
		ScriptNode node = parser.parse(union);
		// The array under list has two items, the FROM 1 TO 1 query and the FROM a.items query
		// joined by UNION ALL.
		assertEquals(2, node.getQueryNode().getFirstSelectNode().getAssignContentNode().getBlockNode().getAssignNodes()
				.get(0).getAssignContentNode().getArrayNode().getItemNodes().size());
		String printed = new MqlScriptExporter(false).exportAsString(node);
		assertEquals(printed, new MqlScriptExporter(false).exportAsString(parser.parse(printed)));
	}

	@Test
	void fragmentsOfEachType() {
		DsqlFragmentParser parser = fragmentParser();
		// Each pair holds a fragment text and the name of the FragmentNode.Type it must parse to.
		// The empty text maps to NONE.
		String[][] cases = { { "", "NONE" }, { "LET $x = 1", "VARIABLES_DEFINITION" },
				{ "FROM in.a AS a SELECT a.b", "FULL_QUERY" }, { "FROM in.a AS a WHERE a.b > 1", "PARTIAL_QUERY" },
				{ "IF (x > 1) FROM in.a AS a", "CONDITIONAL_PARTIAL_QUERY" },
				{ "IF (a.x) a.y ELSEIF (a.z) 'q' ELSE 3", "FULL_EXPRESSION" },
				{ "IF (a.x == 1)", "PARTIAL_CONDITIONAL_EXPRESSION" } };
		for (String[] c : cases) {
			FragmentNode node = parser.parse(c[0]);
			assertEquals(FragmentNode.Type.valueOf(c[1]), node.getType(), c[0]);
			// Printing without the exporter flag must reproduce each input exactly.
			assertEquals(c[0], new FragmentPrinter(false).exportAsString(node));
		}
		FragmentNode withVariable = parser.parse("LET $v = a.b\n$v + 1");
		assertEquals(new Range(2, 1, 2, 6), withVariable.getFragmentRange());
		FragmentNode conditional = parser.parse("IF (x > 1) FROM in.a AS a");
		assertEquals(new Range(1, 1, 1, 10), conditional.getConditionalPartialQueryNode().getConditionRange());
		// "IF (x > 1)" takes columns 1 to 10. The 14-character partial query starts after the
		// space at column 12 and ends at 12 + 14 - 1 = 25.
		assertEquals(new Range(1, 12, 1, 25), conditional.getConditionalPartialQueryNode().getPartialQueryRange());
	}

	@Test
	void syntaxErrorsGiveRangeAndExpectedKeywords() {
		DsqlFragmentParser parser = fragmentParser();
		FragmentParserException e = assertThrows(FragmentParserException.class,
				() -> parser.parse("FROM in.a AS a WHERE a.b >"));
		// The input is 26 characters long, so the missing operand is reported at column 27, one
		// past the end.
		assertEquals(new Range(1, 27, 1, 27), e.getRange());
		assertTrue(e.getParserInfo().hasExprContext());

		// This text parses without throwing, and its parser info lists the keywords that may
		// follow. Two-word keywords are named with an underscore, as in GROUP_BY.
		List<String> expected = parser.parse("FROM in.a AS a ").getParserInfo().getExpectedKeywords();
		assertTrue(expected.containsAll(List.of("UNNEST", "WHERE", "GROUP_BY", "ORDER_BY", "SELECT")), expected.toString());
		// a word the parser cannot take gives the keywords that may stand there (completion of a partial keyword)
		FragmentParserException partial = assertThrows(FragmentParserException.class,
				() -> parser.parse("FROM in.a AS a WHERE a.b > 1 GR"));
		// "GR" occupies columns 30 to 31, and the range covers the whole unfinished word.
		assertEquals(new Range(1, 30, 1, 31), partial.getRange());
		assertTrue(partial.getParserInfo().hasQueryBlockContext());
		assertTrue(partial.getParserInfo().getExpectedKeywords().containsAll(List.of("GROUP_BY", "ORDER_BY", "SELECT")));

		FragmentParserException unknown = assertThrows(FragmentParserException.class,
				() -> parser.parse("noSuchFunction(a, b)"));
		assertEquals(ParserExceptionType.UNKNOWN_FUNCTION, unknown.getType());
		// The exception carries the number of arguments the unknown call was given, here 2.
		assertEquals(2, unknown.getUnknownFuncArgsCount());
	}

	@Test
	void lexersTokenize() {
		FragmentLexer fragmentLexer = new FragmentLexer(new StringReader("concat(a.b, 'x')"));
		List<FragmentConstants.TokenType> types = new ArrayList<>();
		org.talend.maplang.fragment.parser.Token token;
		// The loop stops at EOF without adding it, so the list holds only real tokens.
		while ((token = fragmentLexer.getNextToken()).getType() != FragmentConstants.TokenType.EOF) {
			types.add(token.getType());
		}
		// The function name concat is lexed as HPATH, the same type as the path a.b.
		assertEquals(List.of(FragmentConstants.TokenType.HPATH, FragmentConstants.TokenType.LEFT_PAREN,
				FragmentConstants.TokenType.HPATH, FragmentConstants.TokenType.COMMA,
				FragmentConstants.TokenType.STRING_LITERAL, FragmentConstants.TokenType.RIGHT_PAREN), types);

		MapLangLexer lexer = new MapLangLexer(new StringReader("FROM in.a\n  SELECT $v // note"));
		Token from = lexer.getNextToken();
		Token path = lexer.getNextToken();
		Token select = lexer.getNextToken();
		Token variable = lexer.getNextToken();
		assertEquals("in.a", path.getImage());
		assertEquals(2, select.getBeginLine());
		assertEquals(3, select.getBeginColumn());
		assertEquals(MapLangConstants.TokenType.VARIABLE, variable.getType());
		// The trailing "// note" produces no token, since EOF comes straight after the variable.
		assertEquals(MapLangConstants.TokenType.EOF, lexer.getNextToken().getType());
		assertEquals("FROM", from.getImage());

		List<Token> classified = scriptParser().tokenize("FROM in.a AS a SELECT upperCase(a.b)");
		// The tokenize list holds no whitespace tokens: index 0 is FROM and index 5 is upperCase,
		// counting FROM, in.a, AS, a and SELECT before it.
		assertEquals(DsqlParserCore.KEYWORD, classified.get(0).getDslTokenType());
		assertEquals(DsqlParserCore.FUNCTION, classified.get(5).getDslTokenType());
	}
}
