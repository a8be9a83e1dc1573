// Stand-in for the DSQL language library (not served): the parser of the DSQL fragment of one output element (and of parameterized expression contents).
package org.talend.maplang.fragment.parser;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.CustomOperators;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.DslToken;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeFactory;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.FragmentNodeVisitor;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.parser.DsqlParserCore;

public class DsqlFragmentParser {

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

	/** Hook: registers what a parse may refer to beyond the text (parameterized expression names). */
	protected void initDsqlFragmentParsingContext(DsqlFragmentParsingContext context) {
	}

	/** Hook: a visitor run over each parsed fragment, that may reject it by throwing FragmentParserException. */
	protected FragmentNodeVisitor createFragmentNodeVisitorForScript(DslContent dslContent) {
		return null;
	}

	/** Hook: checks one expression of a parsed fragment. */
	protected void validateExprModel(ELNode elNode) {
	}

	private DsqlParserCore createCore(String text) {
		DsqlFragmentParsingContext context = new DsqlFragmentParsingContext();
		initDsqlFragmentParsingContext(context);
		return new DsqlParserCore(text, dslFunctions, customOperators, elNodeFactory, context);
	}

	/** Parses a fragment; a syntax error throws FragmentParserException with its range and parser info. */
	public FragmentNode parse(String fragment) {
		DsqlParserCore core = createCore(fragment);
		FragmentNode node = core.parseFragment();
		FragmentNodeVisitor visitor = createFragmentNodeVisitorForScript(node.getDslContent());
		if (visitor != null) {
			node.accept(visitor);
		}
		return node;
	}

	public ParameterizedWithContentNode parseParameterizedWithContent(String content) {
		return createCore(content).parseParameterizedWithContent();
	}

	/** The tokens of a fragment, with the document token codes that parsing gave them (up to an error, if any). */
	public List<Token> tokenize(String fragment) {
		DsqlParserCore core = createCore(fragment);
		try {
			core.parseFragment();
		} catch (FragmentParserException e) {
			// the tokens keep the codes given before the error
		}
		List<Token> result = new ArrayList<>();
		for (DslToken token : core.getTokens()) {
			result.add(new Token(token));
		}
		return result;
	}
}
