/*
 * Turns an MQL query node into script text by wrapping it in a script node and exporting it with
 * an exporter that has the expression-language custom operators set. In pretty mode the exported
 * text is then re-indented: each line is split repeatedly at keyword boundaries (nested "(FROM ",
 * then FROM/UNNEST/SELECT/WHERE pairs) until a pass adds no line. Splits happen only where
 * parentheses between the two keywords are balanced, so keywords inside nested parts stay put
 * until that part is moved onto its own line. Tabs become four spaces so the space-counting indent
 * logic sees the exporter's indentation.
 */
package org.talend.transform.map.dsqlgen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.parser.CustomOperators;
import org.talend.maplang.mql.parser.model.MqlScriptExporter;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.ScriptNode;

public class DSQLQueryPrinter {

	public static String print(QueryNode query) {
		return print(query, false);
	}

	public static String print(QueryNode query, boolean pretty) {
		MqlScriptExporter exporter = new MqlScriptExporter(pretty);

		// A fresh expression context per call, initialized by the interpreter, backs the custom
		// operators the exporter uses.
		ExprLangContext ctx = new ExprLangContext();
		ExprInterpreterImpl.initContext(ctx);
		CustomOperators customOperators = new CustomOperatorsImpl(ctx);
		exporter.setCustomOperators(customOperators);

		ScriptNode scriptNode = new ScriptNode();
		scriptNode.setQueryNode(query);

		String script = exporter.exportAsString(scriptNode);
		script = script.replace("\t", "    ");

		return pretty ? fixIndent(script) : script;
	}

	/* Fix line indentation of the exported script */
	public static String fixIndent(String script) {
		// Each input line may expand to several output lines, all written with println, so the
		// result ends with a line separator; an IOException is rethrown as a RuntimeException.
		try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw); BufferedReader reader = new BufferedReader(new StringReader(script))) {
			String line;
			while((line = reader.readLine()) != null) {
				fixLineIndent(line).forEach(pw::println);
			}
			return sw.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static List<String> fixLineIndent(String line) {
		return fixLinesIndent(List.of(line));
	}

	/**
	 * Applies the six splitters in order to every line, then repeats the whole pass on the result.
	 */
	private static List<String> fixLinesIndent(List<String> lines){
		List<String> res = lines.stream()
				.flatMap(l -> fixNestedFROM(l).stream())
				.flatMap(l -> fixFROM_SELECT(l).stream())
				.flatMap(l -> fixFROM_UNNEST(l).stream())
				.flatMap(l -> fixUNNEST_UNNEST(l).stream())
				.flatMap(l -> fixUNNEST_SELECT(l).stream())
				.flatMap(l -> fixSELECT_WHERE(l).stream())
				.collect(Collectors.toList());

		// Growth in line count is the only stop test: a pass that splits nothing returns its lines
		// unchanged, which ends the recursion.
		if(res.size() > lines.size()) {
			return fixLinesIndent(res);
		} else {
			return res;
		}
	}

	/**
	 * Splits at the first "(FROM " and then reprocesses each resulting piece, so several nested
	 * FROM blocks on one line are all pulled out in one call.
	 */
	private static List<String> fixNestedFROM(String line) {
		List<String> res = fixNested(line, "(FROM ");
		if(res.size() > 1) {
			return res.stream()
				.flatMap(l -> fixNestedFROM(l).stream())
				.collect(Collectors.toList());
		} else {
			return res;
		}
	}

	private static List<String> fixFROM_SELECT(String line) {
		return fixIndent(line, "FROM ", " SELECT ");
	}

	private static List<String> fixFROM_UNNEST(String line) {
		return fixIndent(line, "FROM ", " UNNEST ");
	}

	private static List<String> fixUNNEST_UNNEST(String line) {
		return fixIndent(line, "UNNEST ", " UNNEST ");
	}

	private static List<String> fixUNNEST_SELECT(String line) {
		return fixIndent(line, "UNNEST ", " SELECT ");
	}

	private static List<String> fixSELECT_WHERE(String line) {
		return fixIndent(line, "SELECT ", " WHERE ");
	}

	/**
	 * Traced on "a(FROM b) c" at indent 0: kwPos is 1, giving "a(", then "    FROM b" at indent+4,
	 * then ") c" at the original indent. If the opening parenthesis is never closed, the rest goes
	 * on one indented line.
	 */
	private static List<String> fixNested(String line, String kw) {
		List<String> res = new ArrayList<>();
		int indent = getIndent(line);
		String text = line.trim();
		int kwPos = text.indexOf(kw);
		if(kwPos > -1) {

			res.add(indent(indent) + text.substring(0, kwPos + 1));

			String kwText = text.substring(kwPos);
			int cpEnd = cpPos(kwText);

			if(cpEnd == -1) {
				res.add(indent(indent + 4) + text.substring(kwPos + 1));
			} else {
				res.add(indent(indent + 4) + text.substring(kwPos + 1, kwPos + cpEnd));
				res.add(indent(indent)  + text.substring(kwPos + cpEnd));
			}
		} else {
			res.add(indent(indent) + text);
		}
		return res;
	}

	/**
	 * Splits once, at the space before kw2, keeping both parts at the original indent: "FROM x
	 * SELECT y" becomes "FROM x" and "SELECT y". Only the first balanced kw2 after kw1 is used;
	 * later ones are split in later passes.
	 */
	private static List<String> fixIndent(String line, String kw1, String kw2) {
		List<String> res = new ArrayList<>();
		int indent = getIndent(line);
		String text = line.trim();
		int kw1Pos = text.indexOf(kw1);
		if(kw1Pos > -1) {
			int kw2Pos = nextKeyword(kw2, text, kw1Pos + kw1.length());
			if(kw2Pos > -1) {
				res.add(indent(indent) + text.substring(0, kw2Pos));
				res.add(indent(indent) + text.substring(kw2Pos + 1));
			} else {
				res.add(indent(indent) + text);
			}
		} else {
			res.add(indent(indent) + text);
		}
		return res;
	}

	/**
	 * Skips any occurrence of kw preceded, since start, by more '(' than ')', i.e. one sitting
	 * inside a parenthesis opened after kw1; returns -1 when no such balanced occurrence exists.
	 */
	public static int nextKeyword(String kw, String text, int start){
		int pos = text.indexOf(kw, start);
		if(pos > -1) {
			int opCount = opCount(text.substring(start, pos));
			if(opCount > 0) {
				return nextKeyword(kw, text, pos + 1) ;
			} else {
				return pos;
			}
		}
		return -1;
	}

	/**
	 * Net count of '(' minus ')'; negative when more parentheses close than open.
	 */
	public static int opCount(String text) {
		int opened = 0;
		for(int i = 0; i < text.length(); i++) {
			if(text.charAt(i) == ')') {
				opened --;
			} else if(text.charAt(i) == '(') {
				opened ++;
			}
		}
		return opened;
	}

	/**
	 * Returns the position of the ')' that closes the first '(' of text, which callers pass
	 * starting with '('; -1 if it is never closed.
	 */
	private static int cpPos(String text) {
		int opened = 0;
		for(int i = 0; i<text.length(); i++) {
			if (text.charAt(i) == ')') {
				if (opened == 1) {
					return i;
				} else if (opened == 0) {
					throw new IllegalArgumentException("unbalanced closing parenthesis at " + i + " in " + text);
				} else {
					opened--;
				}
			} else if(text.charAt(i) == '('){
				opened++;
			}
		}
		return -1;
	}

	/**
	 * Negative counts give the empty string.
	 */
	private static String indent(int count){
		count = Math.max(0, count);
		StringBuilder sb = new StringBuilder(count);

		for(int i = 0; i < count; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Counts leading spaces only.
	 */
	private static int getIndent(String line) {
		int res = 0;
		for(int i=0; i<line.length() && line.charAt(i) == ' '; i++) {
			res += 1;
		}
		return res;
	}
}
