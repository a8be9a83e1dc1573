/*
 * Parses the DSQL fragment text of map elements into FragmentNode trees as a DsqlJob. Results are
 * reported only through callbacks on the caller's DsqlFragGenInput, so the returned output is
 * always empty. doRun chooses among three modes: a recursive walk from one element, a given list
 * of elements, or a single element. Each element goes through parseFragment. When parsing fails,
 * that method either hands off to a partial-query recovery or reports or throws the error. It also
 * registers variable references from the token stream, whether or not parsing succeeded.
 */
package org.talend.transform.dsql.map.editor.fragments;

import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.editor.variables.DsqlVariableUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DsqlFragGenExecutor extends DsqlJobExecutor<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException> {
	
	private class DsqlFragGenJob extends DsqlJob {
		
		/**
		 * Each job gets its own parser, configured once in the constructor.
		 */
		private DsqlFragmentParser parser;

		public DsqlFragGenJob(Object key, DsqlFragGenInput input) {
			super(DsqlFragGenExecutor.DSQL_FRAG_GEN_JOB_NAME, key, input);
			initDsqlFragmentParser();
		}

		/**
		 * Functions and custom operators come from the DsqlMapApi expression context as it stands
		 * when the job is created.
		 */
		private void initDsqlFragmentParser() {
			parser = new DsqlFragmentParser();
			ExprLangContext dselCtx = dsqlMapApi.getExprLangContext();
			parser.setDslFunctions(new ExprLangFunctions(dselCtx));
			parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
			parser.setELNodeFactory(new MqlELNodeFactory());
		}

		@Override
		protected DsqlFragGenOutput doRun(DsqlFragGenInput input, ProgressMonitor monitor) {
			// The all-fragments flag is checked before the element list, so it wins when both are
			// set. A non-null but empty list still takes the multiple-element path and parses
			// nothing.
			if (input.isGenerateAllFragments()) {
				return generateAllFragments(input, monitor);
			} else if (input.hasMapElements()) {
				return generateMultipleFragments(input, monitor);
			} else {
				return generateOneFragment(input, monitor);						
			}
		}

		protected DsqlFragGenOutput generateOneFragment(DsqlFragGenInput input, ProgressMonitor monitor) {
			parseFragment(input, input.getMapElem(), monitor);
			return new DsqlFragGenOutput();
		}

		protected DsqlFragGenOutput generateMultipleFragments(DsqlFragGenInput input, ProgressMonitor monitor) {
			List<DSQLMapElem> mapElements = input.getMapElements();
			// One work unit is reported per listed element, even when an element is skipped
			// because it is deleted or the job is cancelled.
			monitor.beginTask(DsqlFragGenExecutor.DSQL_FRAG_GEN_JOB_NAME, mapElements.size());
			try {
				for (DSQLMapElem mapElem: mapElements) {
					parseFragment(input, mapElem, monitor);
					monitor.worked(1);
				}
			} finally {
				monitor.done();
			}
			return new DsqlFragGenOutput();
		}

		protected DsqlFragGenOutput generateAllFragments(DsqlFragGenInput input, ProgressMonitor monitor) {
			monitor.beginTask(DsqlFragGenExecutor.DSQL_FRAG_GEN_JOB_NAME, ProgressMonitor.UNKNOWN);
			try {
				parseAllFragments(input, input.getMapElem(), monitor);
			} finally {
				monitor.done();
			}
			return new DsqlFragGenOutput();
		}

		/**
		 * Deleted elements, cancelled jobs and null fragments produce no callback at all. For a
		 * blank fragment the tokenizing step is skipped, but the text is still parsed.
		 */
		protected void parseFragment(DsqlFragGenInput input, DSQLMapElem mapElem, ProgressMonitor monitor) {
			if (mapElem.isDeleted() || monitor.isCanceled()) {
				return;
			}
			String dsqlFragment = mapElem.getDsqlFragment();
			if (dsqlFragment != null) {
				FragmentNode fragmentNode = null;
				List<Token> tokens = null;
				try {
					//tokenize also if expression is invalid in order to identify variable references
					// and update variables structure
					if (!dsqlFragment.trim().isEmpty()) {
						// Tokens are collected before parsing so that a parse failure still leaves
						// them available. If tokenizing itself throws, tokens stay null, so no
						// variables are registered and the partial recovery gives up.
						tokens = parser.tokenize(dsqlFragment);
					}
					fragmentNode = parser.parse(dsqlFragment);
					if (!monitor.isCanceled()) {
						// A fragment parsed after cancellation is dropped without a callback.
						input.onFragmentGenOk(mapElem, fragmentNode);
					}
				} catch (FragmentParserException e) {
					// Elements that expect a query get a recovery attempt. For the others,
					// handleFragmentError decides between a callback and propagating the exception
					// out of the job.
					if (isQueryExpected(mapElem)) {
						tryToParseReducedPartialQuery(input, mapElem, tokens, e);
					} else if (input.handleFragmentError()) {
						if (!monitor.isCanceled()) {
							input.onFragmentError(mapElem, new DsqlFragmentJobException(mapElem, e.getMessage(), e));
						}
					} else {
						throw new DsqlFragmentJobException(mapElem, e.getMessage(), e);
					}
				} finally {
					if (tokens != null) {
						// This runs in finally, so variable references are registered on success,
						// after recovery, and even when a DsqlFragmentJobException is thrown.
						registerVariableReferences(mapElem, tokens);
					}
				}
			}
		}

		/**
		 * Returns true for primitive elements, the root element and array elements, and false for
		 * every other element.
		 */
		protected boolean isQueryExpected(DSQLMapElem targetMapElem) {
			if (!DSQLMapModelUtils.isPrimitive(targetMapElem, dsqlMapApi.getDsqlMapIdResolver())
					&& !DSQLMapModelUtils.isRoot(targetMapElem)
					&& targetMapElem.getElemType() != DSQLMapElemType.ARRAY) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Needs more than two tokens. Prefixes are tried from the longest down, each one cut just
		 * before a token's start. With five tokens, the text is cut before tokens 4, 3, 2 and then
		 * 1.
		 */
		protected void tryToParseReducedPartialQuery(DsqlFragGenInput input, DSQLMapElem mapElem, List<Token> tokens, FragmentParserException ex) {
			if (tokens != null && tokens.size() > 2) {
				String dsqlFragment = mapElem.getDsqlFragment();
				DsqlScript dsqlScript = new DsqlScript();
				dsqlScript.setScript(dsqlFragment);
				FragmentNode partialFragmentNode = null;
				// Token 0 is never a cut point, so the shortest prefix tried still holds the first
				// token.
				for (int i = tokens.size() - 1; i>= 1; i--) { // do not use token 0
					Token token = tokens.get(i);
					int beginOffset = getBeginOffset(dsqlScript, token);
					String fragment = dsqlFragment.substring(0, beginOffset);
					try {
						partialFragmentNode = parser.parse(fragment);
						// The first prefix that parses is the longest valid one, and it is kept.
						break; // resulting fragment is OK
					} catch (FragmentParserException e) {
						partialFragmentNode = null;
					}
				}
				// On success, the original exception goes along with the partial node. When no
				// prefix parses, the element falls back to the normal error handling below. Unlike
				// parseFragment, that path does not check for cancellation.
				if (partialFragmentNode != null) {
					input.onFragmentPartialGen(mapElem, partialFragmentNode, ex);
					return;
				}
			}
			if (input.handleFragmentError()) {
				input.onFragmentError(mapElem, new DsqlFragmentJobException(mapElem, ex.getMessage(), ex));
			} else {
				throw new DsqlFragmentJobException(mapElem, ex.getMessage(), ex);
			}
		}

		/**
		 * Token line and column are each reduced by one before being looked up in the script. This
		 * converts the tokens' one-based positions to the offset lookup's coordinates.
		 */
		protected int getBeginOffset(DsqlScript dsqlScript, Token token) {
			return dsqlScript.getOffset(token.getBeginLine() - 1, token.getBeginColumn() - 1);
		}

		/**
		 * Only tokens that DsqlVariableUtils recognises as variable references are registered,
		 * each against this map element.
		 */
		protected void registerVariableReferences(DSQLMapElem mapElem, List<Token> tokens) {
			for (Token token: tokens) {
				if (DsqlVariableUtils.isVariableReference(token)) {
					dsqlMapApi.getDsqlVariables().registerVariableReference(mapElem, token);
				}
			}
		}

		/**
		 * Generate fragment node and fragment errors for <code>mapElem</code>
		 * and all its descendants
		 */
		protected void parseAllFragments(DsqlFragGenInput input, DSQLMapElem mapElem, ProgressMonitor monitor) {
			// The walk is depth-first and visits the parent before its children. It stops
			// descending below deleted elements and leaves, and it stops completely once the job
			// is cancelled.
			parseFragment(input, mapElem, monitor);
			if (mapElem.isDeleted() || monitor.isCanceled() || !DSQLMapModelUtils.hasChildren(mapElem)) {
				return;
			}
			// Children are taken with splits unrolled, so those entries are walked as separate
			// elements.
			List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
			for (DSQLMapElem child : children) {
				parseAllFragments(input, child, monitor);
			}
		}

	}
	
	/**
	 * Carries the starting element and an optional element list, and receives every outcome of a
	 * job through its abstract callbacks. mapElem is the start of a recursive walk or the single
	 * element to parse. It is ignored when a list is given.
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
		 * Only checks for null. An empty list still counts as present.
		 */
		public boolean hasMapElements() {
			if (mapElements != null) {
				return true;
			} else {
				return false;
			}
		}
		
		public List<DSQLMapElem> getMapElements() {
			return mapElements;
		}
		
		public abstract boolean isGenerateAllFragments();

		public abstract void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode);

		/**
		 * Returning false makes parse errors propagate out of the job as a
		 * DsqlFragmentJobException instead of arriving through onFragmentError.
		 */
		public abstract boolean handleFragmentError();

		public abstract void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException e);

		public abstract void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode partialFragmentNode, FragmentParserException e);

	}
	
	/**
	 * Always empty. Fragment results are delivered only through the input's callbacks.
	 */
	public static class DsqlFragGenOutput {
		
	}
	
	private static final String DSQL_FRAG_GEN_JOB_NAME = Messages.getMessage("DsqlFragments.genJobName"); //$NON-NLS-1$

	
	private DsqlMapApi dsqlMapApi;
	
	
	public DsqlFragGenExecutor(DsqlMapApi dsqlMapApi) {
		this(dsqlMapApi, false);
	}

	public DsqlFragGenExecutor(DsqlMapApi dsqlMapApi, boolean noSchedule) {
		super(noSchedule);
		this.dsqlMapApi = dsqlMapApi;
	}

	@Override
	protected DsqlJob createDsqlJob(Object key, DsqlFragGenInput input) {
		return new DsqlFragGenJob(key, input);
	}

}
