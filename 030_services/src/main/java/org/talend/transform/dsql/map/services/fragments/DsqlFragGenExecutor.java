/*
 * Parses the DSQL fragment text of map elements into fragment models inside a job and reports each
 * outcome through callbacks on the input. doRun chooses between the whole subtree of the input
 * element, an explicit element list, or a single element. For each element, parseFragment
 * tokenizes and parses the text and scans it for parameterized expression calls; when one is found
 * and no arity error was recorded, it generates and parses a virtual fragment. Elements that
 * expect a query get a retry on shortened text to find a partial fragment. Variable references
 * from the tokens are registered whether parsing succeeds or fails.
 */
package org.talend.transform.dsql.map.services.fragments;

import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.virtual.RootVirtualFragment;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentGenerator;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.services.utils.DsqlModelVisitor;
import org.talend.transform.dsql.map.services.variables.DsqlVariableUtils;

public class DsqlFragGenExecutor extends DsqlJobExecutor<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException> {

	/**
	 * Supplies the elements to parse and receives the results. For each element that is not
	 * deleted and has non-null text, the job calls one of the ok, partial or error callbacks,
	 * unless handleFragmentError returns false, in which case the error is thrown instead.
	 */
	public static abstract class DsqlFragGenInput {
		private DSQLMapIdResolver mapIdResolver;
		private DSQLMapElem mapElem;
		private List<DSQLMapElem> mapElements;
		
		public DsqlFragGenInput(DSQLMapIdResolver mapIdResolver, DSQLMapElem mapElem) {
			this.mapIdResolver = mapIdResolver;
			this.mapElem = mapElem;
		}
		
		public DsqlFragGenInput(DSQLMapIdResolver mapIdResolver, DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
			this.mapIdResolver = mapIdResolver;
			this.mapElem = mapElem;
			this.mapElements = mapElements;
		}

		public DSQLMapIdResolver getMapIdResolver() {
			return mapIdResolver;
		}
		
		public DSQLMapElem getMapElem() {
			return mapElem;
		}
		
		/**
		 * Only the three-argument constructor sets the list, so null selects single mode; an empty
		 * list still counts as present and parses nothing.
		 */
		public boolean hasMapElements() {
			if (mapElements != null) {
				return true;
			}
			return false;
		}
		
		public List<DSQLMapElem> getMapElements() {
			return mapElements;
		}
		
		public abstract boolean isGenerateAllFragments();
		public abstract void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragment);
		public abstract void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragment, RootVirtualFragment virtualFragment);
		public abstract boolean handleFragmentError();
		public abstract void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException exception);
		public abstract void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode partialFragment, FragmentParserException exception);
	}

	/**
	 * Carries no data; all results reach the caller through the input callbacks.
	 */
	public static class DsqlFragGenOutput {
	}

	private class DsqlFragGenJob extends DsqlJobExecutor<DsqlFragGenInput, DsqlFragGenOutput, DsqlFragmentJobException>.DsqlJob {

		private DsqlMapFragmentParser parser;

		public DsqlFragGenJob(final Object key, final DsqlFragGenInput input) {
			super(DSQL_FRAG_GEN_JOB_NAME, key, input, false);
			// Each job gets its own parser, configured with functions and operators built from the
			// services' expression context.
			initDsqlFragmentParser();
		}

		private void initDsqlFragmentParser() {
			parser = new DsqlMapFragmentParser(dsqlMapServices);
			ExprLangContext dselCtx = dsqlMapServices.getExprLangContext();
			parser.setDslFunctions(new ExprLangFunctions(dselCtx));
			parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
			parser.setELNodeFactory(new MqlELNodeFactory());
		}

		@Override
		protected DsqlFragGenOutput doRun(DsqlFragGenInput input, ProgressMonitor monitor) {
			// The all-fragments mode takes precedence over an element list given on the same
			// input.
			if (input.isGenerateAllFragments()) {
				return generateAllFragments(input, monitor);
			} else if (input.hasMapElements()) {
				return generateMultipleFragments(input, monitor);
			} else {
				return generateOneFragment(input, monitor);
			}
		}

		/**
		 * Unlike the other two modes, this one does not begin or end a task on the monitor.
		 */
		protected DsqlFragGenOutput generateOneFragment(DsqlFragGenInput input, ProgressMonitor monitor) {
			DSQLMapElem mapElem = input.getMapElem();
			parseFragment(input, mapElem, monitor);
			return new DsqlFragGenOutput();
		}

		protected DsqlFragGenOutput generateMultipleFragments(DsqlFragGenInput input, ProgressMonitor monitor) {
			List<DSQLMapElem> mapElements = input.getMapElements();
			// One unit per element; deleted elements still count one unit because worked is called
			// after every parseFragment.
			monitor.beginTask(DSQL_FRAG_GEN_JOB_NAME, mapElements.size());
			try {
				for (DSQLMapElem mapElem : mapElements) {
					parseFragment(input, mapElem, monitor);
					monitor.worked(1);
				}
			} finally {
				monitor.done();
			}
			return new DsqlFragGenOutput();
		}

		protected DsqlFragGenOutput generateAllFragments(DsqlFragGenInput input, ProgressMonitor monitor) {
			monitor.beginTask(DSQL_FRAG_GEN_JOB_NAME, ProgressMonitor.UNKNOWN);
			try {
				parseAllFragments(input, input.getMapElem(), monitor);
			} finally {
				monitor.done();
			}
			return new DsqlFragGenOutput();
		}

		protected void parseFragment(DsqlFragGenInput input, DSQLMapElem mapElem, ProgressMonitor monitor) {
			// Deleted elements get no callback and register no variable references.
			if (mapElem.isDeleted()) {
				return;
			}

			String dsqlFragment = mapElem.getDsqlFragment();
			// Null text is skipped entirely, while empty or blank text is still parsed.
			if (dsqlFragment != null) {
				FragmentNode modelFragmentNode = null;
				List<Token> modelTokens = null;
				FragmentNode virtualFragmentNode = null;
				List<Token> virtualTokens = null;
				RootVirtualFragment rootVirtualFragment = null;
				try {
					// Blank text is not tokenized, so modelTokens stays null: no variables are
					// registered and a failure goes straight to error handling without a partial
					// retry.
					if (!dsqlFragment.trim().isEmpty()) {
						modelTokens = parser.tokenize(dsqlFragment);
					}
					// parse model fragment
					modelFragmentNode = parser.parse(dsqlFragment);
					// retrieve parameterized expression calls that need a virtual fragment
					ParamExprCallInfo paramExprCallInfo = new ParamExprCallInfo();
					// A recorded arity error is never thrown; it only prevents the virtual
					// fragment from being built.
					checkParamExprCallRefs(modelFragmentNode, paramExprCallInfo);
					// A virtual fragment is built only when a parameterized call was found and no
					// arity error was recorded, and the services compute virtual fragments.
					if (paramExprCallInfo.error == null && paramExprCallInfo.hasParamExprCallRef
							&& dsqlMapServices.isVirtualFragmentEnabled()) {
						rootVirtualFragment = generateVirtualFragment(dsqlFragment, modelFragmentNode);
						if (rootVirtualFragment != null && rootVirtualFragment.hasValidFragment()) {
							String rootVirtualFrag = rootVirtualFragment.getFragment();
							try {
								virtualTokens = parser.tokenize(rootVirtualFrag);
								// parse virtual fragment
								virtualFragmentNode = parser.parse(rootVirtualFrag);
								rootVirtualFragment.setVirtualModel(virtualFragmentNode);
							} catch (FragmentParserException fragmentExc) {
								// A virtual fragment that fails to parse is dropped and the
								// model-only callback is used; its tokens are cleared so they are
								// not registered.
								virtualTokens = null;
								virtualFragmentNode = null;
								rootVirtualFragment = null;
							}
						}
					}
					if (rootVirtualFragment != null) {
						input.onFragmentGenOk(mapElem, modelFragmentNode, rootVirtualFragment);
					} else {
						input.onFragmentGenOk(mapElem, modelFragmentNode);
					}
				} catch (FragmentParserException e) {
					// Primitive, root and array elements expect a query, so their failures first
					// get a partial-query retry.
					if (isQueryExpected(mapElem)) {
						tryToParseReducedPartialQuery(input, mapElem, modelTokens, e);
					} else if (input.handleFragmentError()) {
						input.onFragmentError(mapElem, new DsqlFragmentJobException(mapElem, e.getMessage(), e));
					} else {
						// When the input does not handle errors, the exception leaves the job, but
						// the finally block still registers the tokens collected so far.
						throw new DsqlFragmentJobException(mapElem, e.getMessage(), e);
					}
				} finally {
					// register fragment variable references
					if (virtualTokens != null) {
						// Virtual-root references are registered before the model references.
						registerVariableReferences(mapElem, virtualTokens, DsqlFragments.FragmentType.VIRTUAL_ROOT);
					}
					if (modelTokens != null) {
						registerVariableReferences(mapElem, modelTokens, DsqlFragments.FragmentType.MODEL);
					}
				}
			}
		}

		/**
		 * Walks the fragment, including nested sub-queries, and sets hasParamExprCallRef when a
		 * parameterized call is seen; the first call whose argument count mismatches its
		 * definition is stored in info.error.
		 */
		protected void checkParamExprCallRefs(FragmentNode fragmentNode, ParamExprCallInfo info) {
			DsqlModelVisitor visitor = getDsqlModelVisitor(fragmentNode, info);
			visitor.visitFragmentNode(fragmentNode);
		}

		protected DsqlModelVisitor getDsqlModelVisitor(FragmentNode fragmentNode, ParamExprCallInfo info) {
			return new DsqlModelVisitor() {
				@Override
				public void visitElNode(ELNode node) {
					BaseBooleanExprModelVisitor subQueryVisitor = new BaseBooleanExprModelVisitor(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {
						@Override
						public Boolean visitExternal(ELNode externalNode) {
							// Once an error is stored, every further external node is answered
							// false and no longer inspected.
							if (info.error != null) {
								return false;
							} else if (externalNode instanceof MqlParameterizedWithCallNode) {
								info.hasParamExprCallRef = true;
								MqlParameterizedWithCallNode paramWithCallNode = (MqlParameterizedWithCallNode) externalNode;
								String paramName = paramWithCallNode.getName();
								DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap()
										.getParameterizedExprDefinition(paramName);
								// A name with no definition is not treated as an error here; e.g.
								// a definition with 2 parameters called with 3 arguments records
								// an error.
								if (paramExprDef != null && paramWithCallNode.getNbrOfChildren() != paramExprDef.getNbrOfParameters()) {
									String errorMsg = Messages.getMessage("DsqlParamExprCall.invalidNbrOfArgs", paramName,
											paramExprDef.getNbrOfParameters());
									FragmentParserException error = new FragmentParserException(errorMsg, fragmentNode.getDslContent(),
											paramWithCallNode.getFullRange());
									error.setFragmentError(errorMsg);
									info.error = error;
									return false;
								}
							} else if (externalNode instanceof SubQueryELNode) {
								SubQueryELNode subQueryNode = (SubQueryELNode) externalNode;
								QueryNode queryNode = subQueryNode.getQueryNode();
								// The sub-query is walked with a fresh visitor that shares the
								// same info and outer fragment node, so its errors are ranged
								// against the outer fragment text.
								DsqlModelVisitor visitor = getDsqlModelVisitor(fragmentNode, info);
								queryNode.accept(visitor);
								return true;
							}
							return super.visitExternal(externalNode);
						}
					};
					node.accept(subQueryVisitor);
				}
			};
		}

		protected RootVirtualFragment generateVirtualFragment(String fragment, FragmentNode model) {
			// Created on first need and kept on the executor, so later jobs reuse it.
			if (virtualFragmentGenerator == null) {
				virtualFragmentGenerator = new VirtualFragmentGenerator(dsqlMapServices);
			}
			return virtualFragmentGenerator.generate(fragment, model);
		}

		protected boolean isQueryExpected(DSQLMapElem targetMapElem) {
			if (DSQLMapModelUtils.isPrimitive(targetMapElem, dsqlMapServices.getDsqlMapIdResolver())) {
				return true;
			} else if (DSQLMapModelUtils.isRoot(targetMapElem)) {
				return true;
			} else if (targetMapElem.getElemType() == DSQLMapElemType.ARRAY) {
				return true;
			}
			return false;
		}

		protected boolean isPartialFragment(FragmentNode fragmentNode) {
			switch (fragmentNode.getType()) {
			case PARTIAL_QUERY:
			case CONDITIONAL_PARTIAL_QUERY:
			case PARTIAL_CONDITIONAL_EXPRESSION:
				return true;
			}
			return false;
		}

		protected void tryToParseReducedPartialQuery(DsqlFragGenInput input, DSQLMapElem mapElem, List<Token> tokens,
				FragmentParserException ex) {
			// Fewer than three tokens skip the retry. The loop cuts the text before token i, from
			// the last token down to index 1, and keeps the first prefix that parses; with tokens
			// a b c d it tries the text before d, then before c, then before b, never the empty
			// prefix.
			if (tokens != null && tokens.size() > 2) {
				// reduces the fragment
				String dsqlFragment = mapElem.getDsqlFragment();
				DsqlScript dsqlScript = new DsqlScript();
				dsqlScript.setScript(dsqlFragment);
				FragmentNode partialFragmentNode = null;
				for (int i = tokens.size() - 1; i >= 1; i--) {
					Token token = tokens.get(i);
					int beginOffset = getBeginOffset(dsqlScript, token);
					String fragment = dsqlFragment.substring(0, beginOffset);
					try {
						partialFragmentNode = parser.parse(fragment);
					} catch (FragmentParserException e) {
						partialFragmentNode = null;
						continue;
					}
					break;
				}
				// A prefix that parses but is not a partial kind falls through and the original
				// exception is reported.
				if (partialFragmentNode != null) {
					if (isPartialFragment(partialFragmentNode)) {
						input.onFragmentPartialGen(mapElem, partialFragmentNode, ex);
						return;
					}
				}
			}
			if (input.handleFragmentError()) {
				input.onFragmentError(mapElem, new DsqlFragmentJobException(mapElem, ex.getMessage(), ex));
			} else {
				throw new DsqlFragmentJobException(mapElem, ex.getMessage(), ex);
			}
		}

		protected int getBeginOffset(DsqlScript dsqlScript, Token token) {
			// Token positions are 1-based, while the script offset lookup takes 0-based line and
			// column.
			return dsqlScript.getOffset(token.getBeginLine() - 1, token.getBeginColumn() - 1);
		}

		protected void registerVariableReferences(DSQLMapElem mapElem, List<Token> tokens, DsqlFragments.FragmentType type) {
			for (Token token : tokens) {
				if (DsqlVariableUtils.isVariableReference(token)) {
					dsqlMapServices.getDsqlVariables().registerVariableReference(mapElem, token, type);
				}
			}
		}

		protected void parseAllFragments(DsqlFragGenInput input, DSQLMapElem mapElem, ProgressMonitor monitor) {
			parseFragment(input, mapElem, monitor);
			// Children of a deleted element are not visited; split children are included through
			// the unrolled child list.
			if (!mapElem.isDeleted() && DSQLMapModelUtils.hasChildren(mapElem)) {
				List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
				for (DSQLMapElem child : children) {
					parseAllFragments(input, child, monitor);
				}
			}
		}

		/**
		 * One instance is shared by the outer visitor and every nested sub-query visitor for a
		 * fragment.
		 */
		private class ParamExprCallInfo {
			public boolean hasParamExprCallRef;
			public FragmentParserException error;
		}

	}

	private static final String DSQL_FRAG_GEN_JOB_NAME = Messages.getMessage("DsqlFragments.genJobName");

	private DsqlMapServices dsqlMapServices;

	/**
	 * Null until generateVirtualFragment first needs it.
	 */
	private VirtualFragmentGenerator virtualFragmentGenerator;

	public DsqlFragGenExecutor(final DsqlMapServices dsqlMapServices) {
		this(dsqlMapServices, false);
	}

	public DsqlFragGenExecutor(final DsqlMapServices dsqlMapServices, boolean noSchedule) {
		super(noSchedule);
		this.dsqlMapServices = dsqlMapServices;
	}

	@Override
	protected DsqlJob createDsqlJob(final Object key, final DsqlFragGenInput input) {
		return new DsqlFragGenJob(key, input);
	}

}
