// Stand-in for the DSQL language library (not served): the parser of whole DSQL scripts.
package org.talend.maplang.mql.parser;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.CustomOperators;
import org.talend.maplang.el.parser.DslToken;
import org.talend.maplang.el.parser.model.ELNodeFactory;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.mql.parser.model.ScriptNode;

public class MqlParser {

	private ExprLangFunctions dslFunctions;
	private CustomOperators customOperators;
	private ELNodeFactory elNodeFactory;

	public void setDslFunctions(ExprLangFunctions dslFunctions) {
		this.dslFunctions = dslFunctions;
	}

	public void setCustomOperators(CustomOperators customOperators) {
		this.customOperators = customOperators;
	}

	public void setELNodeFactory(ELNodeFactory elNodeFactory) {
		this.elNodeFactory = elNodeFactory;
	}

	protected DsqlParserCore createCore(String script) {
		return new DsqlParserCore(script, dslFunctions, customOperators, elNodeFactory, null);
	}

	/** Parses a script; a syntax error throws FragmentParserException with its range. */
	public ScriptNode parse(String script) {
		return createCore(script).parseScript();
	}

	/** The tokens of a script, each with the document token code that parsing gave it (up to an error, if any). */
	public List<Token> tokenize(String script) {
		DsqlParserCore core = createCore(script);
		try {
			core.parseScript();
		} catch (FragmentParserException e) {
			// the tokens keep the codes given before the error
		}
		return wrap(core.getTokens());
	}

	/** The tokens of field assignments (the inside of a block). */
	public List<Token> tokenizeAssignments(String assignments) {
		DsqlParserCore core = createCore(assignments);
		try {
			core.parseAssignments();
		} catch (FragmentParserException e) {
			// as in tokenize
		}
		return wrap(core.getTokens());
	}

	private static List<Token> wrap(List<DslToken> tokens) {
		List<Token> result = new ArrayList<>();
		for (DslToken token : tokens) {
			result.add(new Token(token));
		}
		return result;
	}
}
