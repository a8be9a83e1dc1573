/*
 * Caches parse trees for the main output fragment of a DSQL map and for each of its parameterized
 * expressions, so that views can ask for them often without re-parsing. The constructor builds one
 * parser, which is shared by every parse. Each getter reads the current text from the map,
 * compares it with the text stored at the last parse, and parses again only when the two differ.
 * Parse failures and blank text both give null.
 */
package org.talend.transform.views.dsql.controller;

import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.external.functions.GetContextVariableFunction;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.DsqlFragmentParsingContext;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

/**
 * This class is a cache that stores the parsed fragments of the main map and all parameterized expressions, for
 * DSQL-related views.
 */
public class DsqlModelCache {

	private DSQLMap dsqlMap;

	/**
	 * Holds the fragment text of the last call, including blank or unparsable text, so the same
	 * text is never parsed twice in a row.
	 */
	private String mainFragment;

	private FragmentNode mainFragmentNode;

	/**
	 * Keyed by the lower-cased expression name, so names that differ only in case share one entry.
	 */
	private Map<String, ParamExprModel> paramExprModelCache;

	private DsqlFragmentParser parser;

	public DsqlModelCache(DSQLMap dsqlMap) {
		super();
		this.paramExprModelCache = new HashMap<String, ParamExprModel>();
		this.dsqlMap = dsqlMap;
		initDsqlFragmentParser();
	}

	private void initDsqlFragmentParser() {

		// Each time the parser initializes its parsing context, this override reads the names from
		// the map. Expressions added to the map after construction are therefore registered on
		// later parses.
		this.parser = new DsqlFragmentParser() {
			@Override
			protected void initDsqlFragmentParsingContext(DsqlFragmentParsingContext context) {
				super.initDsqlFragmentParsingContext(context);

				// Register the names of the known parameterized expressions
				if (dsqlMap.hasParameterizedExprDefinitions()) {
					String[] paramExprNames = dsqlMap.getAllParameterizedExprNames();
					if (paramExprNames != null) {
						for (String paramExprName : paramExprNames) {
							context.registerParameterizedWith(paramExprName);
						}
					}
				}
			}
		};

		ExprLangContext dselCtx = new ExprLangContext();
		ExprInterpreterImpl.initContext(dselCtx);
		// Adds the getContextVariable function under its lower-cased name, next to the functions
		// that initContext installs.
		dselCtx.getFunctions()
				.put("getContextVariable".toLowerCase(), new GetContextVariableFunction());
		parser.setDslFunctions(new ExprLangFunctions(dselCtx));
		parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
		parser.setELNodeFactory(new MqlELNodeFactory());
	}

	/**
	 * Maps a parse error to null, so callers see the same result for a failed parse and for no
	 * fragment.
	 */
	private FragmentNode parseFragment(String dsqlFragment) {
		try {
			return this.parser.parse(dsqlFragment);
		} catch (FragmentParserException e) {
			return null;
		}
	}

	private ParameterizedWithContentNode parseParamExpr(String paramExprName) {
		DSQLParamExprDefinition paramExprDef = dsqlMap.getParameterizedExprDefinition(paramExprName);
		String content = paramExprDef.getContent();
		if ((content != null) && (!content.trim().isEmpty())) {
			content = content.trim();
			try {
				return this.parser.parseParameterizedWithContent(content);
			} catch (FragmentParserException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * With fragment "A", the first call parses and stores it. A second call with "A" returns the
	 * stored node, or a stored null if parsing failed. A later blank fragment clears the node.
	 */
	public FragmentNode getMainFragmentNode() {

		String currentFragment = this.dsqlMap.getOutputMapElem().getDsqlFragment();

		if ((currentFragment == null) || (currentFragment.trim().isEmpty())) {
			this.mainFragmentNode = null;
			this.mainFragment = currentFragment;
		} else if (!currentFragment.equals(this.mainFragment)) {
			this.mainFragmentNode = parseFragment(currentFragment);
			this.mainFragment = currentFragment;
		}

		return this.mainFragmentNode;
	}

	public ParameterizedWithContentNode getParamExprContentNode(String paramExprName) {

		// The cached entry is read first, and the map's current content then decides whether that
		// entry is still valid.
		ParamExprModel paramExprModel = this.paramExprModelCache.get(paramExprName.toLowerCase());

		DSQLParamExprDefinition paramExprDef = dsqlMap.getParameterizedExprDefinition(paramExprName);
		String currentContent = paramExprDef.getContent();
		if ((currentContent == null) || (currentContent.trim().isEmpty())) {
			this.paramExprModelCache.remove(paramExprName.toLowerCase());
			paramExprModel = null;
		} else if ((paramExprModel == null) || (!currentContent.equals(paramExprModel.getContent()))) {
			ParameterizedWithContentNode paramExprContentNode = parseParamExpr(paramExprName);
			if (paramExprContentNode != null) {
				paramExprModel = new ParamExprModel(currentContent, paramExprContentNode);
				this.paramExprModelCache.put(paramExprName.toLowerCase(), paramExprModel);
			} else {
				this.paramExprModelCache.remove(paramExprName.toLowerCase());
				paramExprModel = null;
			}
		}

		return (paramExprModel != null) ? paramExprModel.getModel() : null;
	}

	/**
	 * Releases the cached texts and trees. The map and the parser are kept.
	 */
	public void dispose() {
		this.mainFragment = null;
		this.mainFragmentNode = null;
		this.paramExprModelCache.clear();
		this.paramExprModelCache = null;
	}

	/**
	 * Pairs a content string with its parse tree, so a stale tree is detected by string equality.
	 */
	private static class ParamExprModel {

		private String content;

		private ParameterizedWithContentNode model;

		public ParamExprModel(String content, ParameterizedWithContentNode model) {
			super();
			this.content = content;
			this.model = model;
		}

		public String getContent() {
			return this.content;
		}

		public ParameterizedWithContentNode getModel() {
			return this.model;
		}
	}

}
