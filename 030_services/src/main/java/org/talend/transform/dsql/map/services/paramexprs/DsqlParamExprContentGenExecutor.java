/*
 * Parses the content of named parameterized expression definitions in background jobs and reports
 * every result through callbacks on the input object. The executor creates one job per request,
 * and each job has its own fragment parser. The job parses each definition's trimmed content and
 * reports success or a parse error, then hands the model back to the executor, which walks every
 * conditional branch. That walk checks each function call's argument count, its argument types and
 * that it is not an aggregation. It also checks argument counts of calls to other parameterized
 * expressions and reports those calls, and paths starting with a parameter name, each with a
 * source range. The returned output object carries nothing.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import java.util.List;
import java.util.Set;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.MqlNodeVisitor;
import org.talend.maplang.mql.parser.MqlNodeVisitorImpl;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;
import org.talend.transform.dsql.map.services.fragments.DsqlMapFragmentParser;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.services.utils.HPathNodeCollector;

public class DsqlParamExprContentGenExecutor extends
		DsqlJobExecutor<DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput, 
		                DsqlParamExprContentGenExecutor.DsqlParamExprContentGenOutput, 
		                DsqlParamExprContentJobException> {

	/**
	 * Carries the request and receives all results; subclasses implement the callbacks. The
	 * constructor chosen decides whether it holds a single name or an array of names, never both.
	 */
	public static abstract class DsqlParamExprContentGenInput {
		private String name;
		private String[] names;

		public DsqlParamExprContentGenInput(String name) {
			this.name = name;
		}

		public DsqlParamExprContentGenInput(String[] names) {
			this.names = names;
		}
		
		/**
		 * Multi mode is chosen only by a non-null names array; an input built from a single name,
		 * or from a null array, runs in single-name mode.
		 */
		public boolean isMultiGen() {
			if (names != null) {
				return true;
			} else {
				return false;
			}
		}

		public String getName() {
			return name;
		}

		public String[] getNames() {
			return names;
		}

		/**
		 * Called with the parsed model when parsing succeeds and the monitor is not canceled;
		 * parse failures go to onContentParseError under the same cancel check. The other three
		 * callbacks come from the model walk and can fire many times per definition.
		 */
		public abstract void onContentGenOk(String name, ParameterizedWithContentNode model);

		public abstract void onContentParseError(String name, DsqlParamExprContentJobException error);

		public abstract void onContentError(String name, ParamExprContentException error);

		public abstract void onRefParam(String paramExprName, String paramName, Range range);

		public abstract void onParamExprCallRef(String paramExprName, String name, Range range);

	}

	/**
	 * Empty result type: each run returns a new instance, and all findings travel through the
	 * input callbacks.
	 */
	public static class DsqlParamExprContentGenOutput {
	}

	private class DsqlParamExprContentGenJob
			extends DsqlJobExecutor<DsqlParamExprContentGenInput, DsqlParamExprContentGenOutput, DsqlParamExprContentJobException>.DsqlJob {

   		/**
   		 * Each job owns its parser, built in the constructor from the map services' expression
   		 * language context, so jobs share no parser state.
   		 */
   		private DsqlMapFragmentParser parser;

		public DsqlParamExprContentGenJob(Object key, DsqlParamExprContentGenInput input) {
			super(DSQL_PARAM_EXPR_CONTENT_GEN_JOB_NAME, key, input);
			initDsqlFragmentParser();
		}
		
		private void initDsqlFragmentParser() {
			this.parser = new DsqlMapFragmentParser(dsqlMapServices);
			ExprLangContext dselCtx = dsqlMapServices.getExprLangContext();
			parser.setDslFunctions(new ExprLangFunctions(dselCtx));
			parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
			parser.setELNodeFactory(new MqlELNodeFactory());
		}

		@Override
		protected DsqlParamExprContentGenOutput doRun(DsqlParamExprContentGenInput input, ProgressMonitor monitor) {
			if (input.isMultiGen()) {
				return generateMultiParamExprContent(input, monitor);
			} else {
				return generateOneParamExprContent(input, monitor);
			}
		}
		
		protected DsqlParamExprContentGenOutput generateMultiParamExprContent(DsqlParamExprContentGenInput input, ProgressMonitor monitor) {
			String[] names = input.getNames();
			// One unit of work per name; done() sits in finally so the monitor completes even if
			// parsing one name throws something other than a parse error.
			monitor.beginTask(DSQL_PARAM_EXPR_CONTENT_GEN_JOB_NAME, names.length);
			try {
				for(String name : names) {
					// Cancellation is checked inside parseParamExprContent, so after a cancel the
					// remaining names return at once, but the loop still runs to the end.
					parseParamExprContent(input, name, monitor);
					monitor.worked(1);
				}
			} finally {
				monitor.done();
			}
			return new DsqlParamExprContentGenOutput();
		}
		
		protected DsqlParamExprContentGenOutput generateOneParamExprContent(DsqlParamExprContentGenInput input, ProgressMonitor monitor) {
			parseParamExprContent(input, input.getName(), monitor);
			return new DsqlParamExprContentGenOutput();
		}
		
		protected void parseParamExprContent(DsqlParamExprContentGenInput input, String name, ProgressMonitor monitor) {
			// A canceled monitor, a name with no definition, and null or whitespace-only content
			// all return without any callback.
			if (monitor.isCanceled()) {
				return;
			}
			DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(name);
			if (paramExprDef == null) {
				return;
			}
			String paramExprContent = paramExprDef.getContent();
			if (paramExprContent == null || paramExprContent.trim().isEmpty()) {
				return;
			}
			// content to parse
			String content = paramExprContent.trim();
			ParameterizedWithContentNode model = null;
			// parse content
			try {
				model = parser.parseParameterizedWithContent(content);
				// The cancel check guards only the callback; a model parsed after cancellation is
				// still walked below.
				if (!monitor.isCanceled()) {
					input.onContentGenOk(name, model);
				}
			} catch (FragmentParserException e) {
				if (!monitor.isCanceled()) {
					// The parser exception becomes the cause, which
					// DsqlParamExprContentJobException.getFragmentParserException casts back.
					input.onContentParseError(name, new DsqlParamExprContentJobException(name, e.getMessage(), e));
				}
			}
			// visit model and validate parameter references
			if (model != null) {
				// Runs only when parsing produced a model, so content with a syntax error gets no
				// further validation.
				DsqlParamExprContentGenExecutor.this.visitParamExprModel(input, paramExprDef, model);
			}
		}

    }
	
	/**
	 * Used both as the job name and as the progress monitor's task name in multi mode.
	 */
	private static final String DSQL_PARAM_EXPR_CONTENT_GEN_JOB_NAME = Messages.getMessage("DsqlParamExprContentGen.jobName");

	/**
	 * Shared by every job of this executor; jobs read the map, its definitions, functions and
	 * expression context through it while they run.
	 */
	private DsqlMapServices dsqlMapServices;

	public DsqlParamExprContentGenExecutor(DsqlMapServices dsqlMapServices) {
		this(dsqlMapServices, false);
	}

	public DsqlParamExprContentGenExecutor(DsqlMapServices dsqlMapServices, boolean noSchedule) {
		super(noSchedule);
		this.dsqlMapServices = dsqlMapServices;
	}

	@Override
	protected DsqlJobExecutor<DsqlParamExprContentGenInput, DsqlParamExprContentGenOutput, DsqlParamExprContentJobException>.DsqlJob createDsqlJob(
			Object key, DsqlParamExprContentGenInput input) {
		// Each request gets a fresh job, and with it a fresh parser.
		return new DsqlParamExprContentGenJob(key, input);
	}

	/**
	 * The evaluator and visitor are built per call and capture input and paramExprDef, so every
	 * error reported here is filed under the definition being walked, even when it concerns a call
	 * to another definition.
	 */
	protected void visitParamExprModel(DsqlParamExprContentGenInput input, DSQLParamExprDefinition paramExprDef, ParameterizedWithContentNode model) {

		// create evaluator to check function
		final DsqlMapElemExpressionEvaluator evaluator = new DsqlMapElemExpressionEvaluator(dsqlMapServices, null) {
			@Override
			public DSQLMapElem visitHPath(ELNode hPathNode) {
				// Throwing here makes evaluation of any argument containing a path or variable
				// fail; checkFunction catches that and skips the type check for that argument, so
				// only arguments that evaluate without paths or variables are type-checked.
				throw new DsqlMapElemExprEvalException();
			}
			@Override
			public DSQLMapElem visitVariable(ELNode variableNode) {
				throw new DsqlMapElemExprEvalException();
			}
		};

		// create expr lang content visitor
		MqlNodeVisitor visitor = new MqlNodeVisitorImpl(false) {
			@Override
			public void visitElNode(ELNode elNode) {
				// A fresh collector per EL node with policy ALL, so paths in every conditional
				// branch are gathered; the overrides below add checks while the collector
				// descends.
				HPathNodeCollector collector = new HPathNodeCollector(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {
					@Override
					public Boolean visitExternal(ELNode externalNode) {
						// Arguments are visited first so paths inside them are collected, then the
						// call is reported, then its argument count is compared with the
						// referenced definition's parameter count; an unknown name skips the count
						// check. Example: a definition with 2 parameters called with 3 arguments
						// yields invalidNbrOfArgs over the call's full range.
						if (externalNode instanceof MqlParameterizedWithCallNode) {
							MqlParameterizedWithCallNode paramExprCallNode = (MqlParameterizedWithCallNode) externalNode;
							// visit call arguments
							this.visitChildren(paramExprCallNode);
							// manage calls to parameterized expression (applied in expression from param expressions content)
							onParamExprCallRef(input, paramExprDef, paramExprCallNode);
							// check argument count with param expr def parameter
							String paramExprName = paramExprCallNode.getName();
							DSQLParamExprDefinition paramExprRefDef =  
									   dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(paramExprName);
							if (paramExprRefDef != null && paramExprCallNode.getNbrOfChildren() != paramExprRefDef.getNbrOfParameters()) {
								String errorMsg = Messages.getMessage("DsqlParamExprCall.invalidNbrOfArgs", paramExprName, paramExprRefDef.getNbrOfParameters());
								onParamExprContentError(input, paramExprDef, paramExprCallNode.getFullRange(), errorMsg);
							}
						}
						return super.visitExternal(externalNode);
					}
					@Override
					public Boolean visitFunctionCall(ELNode functionNode) {
						// check function, argument count and argument types
						String funcErrorMsg = checkFunction(functionNode, evaluator);
						// One function call can produce two errors, one from checkFunction and one
						// because it is an aggregation function; neither stops the descent into
						// its arguments.
						if (funcErrorMsg != null) {
							onParamExprContentError(input, paramExprDef, functionNode.getFullRange(), funcErrorMsg);
						}
						// check aggregation function
						if (dsqlMapServices.getDsqlFunctions().isAggregationFunction(functionNode)) {
							String errorMsg = Messages.getMessage("DsqlParamExprCall.unsupportedAggregationFunctionCall", functionNode.getImage());
							onParamExprContentError(input, paramExprDef, functionNode.getFullRange(), errorMsg);						
						}
						// check function arguments
						return super.visitFunctionCall(functionNode);
					}
				};
				// Paths carrying predicates are collected too, and getHPath renders them as text
				// for the parameter test below.
				collector.setWithHPathWithPredicates(true);
				elNode.accept(collector);
				// check path parameter nodes
				if (collector.hasPathNodes()) {
					List<ELNode> pathNodes = collector.getPathNodes();
					for (ELNode pathNode : pathNodes) {
						String path = getHPath(pathNode);
						// get params on content
						if (path.startsWith("$") || ! paramExprDef.hasParameters()) {
							continue;
						}
						String[] parameters = paramExprDef.getParametersAsArray();
						for(String parameter : parameters) {
							// Every parameter that MqlUtils.isFirstSegmentOf reports as the first
							// segment of the path is reported, so one path node can yield several
							// references and tags.
							if (MqlUtils.isFirstSegmentOf(parameter, path)) {
								onRefParam(input, paramExprDef, parameter, pathNode);
							}
						}
					}
				}
			}
		};

		// visit model (all conditional expression are visited)
        visitor.visitMultiConditionAssignContentNode(model.getMultiConditionAssignContentNode());
	}

	/**
	 * Returns the first error message found, or null. The argument count comes first:
	 * getArgumentsTypes throws for a count the function does not accept, which becomes
	 * invalidNbrOfArgs. Then each argument whose expected type is not "any" is evaluated; a failed
	 * evaluation skips it, otherwise its possible types must include one the function accepts at
	 * that position.
	 */
	private String checkFunction(ELNode functionNode, DsqlMapElemExpressionEvaluator evaluator) {
		ExprLangFunction function = dsqlMapServices.getDsqlFunctions().getFunction(functionNode.getImage());
        // check argument count
	    String[] expectedArgTypes = null;
		int size = functionNode.getNbrOfChildren();
		try {
			expectedArgTypes = function.getArgumentsTypes(size);
		} catch (ExprLangFunctionException e) {
			return Messages.getMessage("DsqlFunctions.invalidNbrOfArgs", functionNode.getImage(), functionNode.getNbrOfChildren());
		}
		// check argument types
		for (int i = 0; i < size; ++i) {
			ELNode argNode = functionNode.getChild(i);
			String expectedArgType = expectedArgTypes[i];
			if (!"any".equals(expectedArgType)) {
				DSQLMapElem dsqlElem = null;
				try {
					dsqlElem = argNode.accept(evaluator);
				} catch (DsqlMapElemExprEvalException e) {
					continue;
				}
				Set<String> argTypes =  DsqlFunctions.convertToArgType(dsqlElem);
				// check
				if (!isSupportedArgumentTypes(function, size, i, argTypes)) {
					// The message quotes the element type, the zero-based argument index and the
					// function name.
					return Messages.getMessage("DsqlFunctions.unsupportedArgType", dsqlElem.getElemType().toString(), i, function.getName());
				}
			}
		}
		return null;
	}
	
	private boolean isSupportedArgumentTypes(ExprLangFunction function, int nbOfArgs, int position, Set<String> argTypes) {
		// An argument whose element maps to no type names is always rejected.
		if (argTypes.isEmpty()) {
			return false;
		}
		return argTypes.stream().anyMatch(argType -> function.isSupportedArgumentType(nbOfArgs, position, argType));
	}
	
   protected String getHPath(ELNode pathNode) {
		if (pathNode instanceof HPathNodeWithPredicates) {
			// For a path with predicates, the text comes from getPath with a callback that returns
			// "0" for every node it is given; other path nodes use their image.
			return ((HPathNodeWithPredicates) pathNode).getPath((n) -> "0");
		} else {
			return pathNode.getImage();
		}
	}

	protected void onRefParam(DsqlParamExprContentGenInput input, DSQLParamExprDefinition paramExprDef, String paramName, ELNode pathNode) {
		// add tag on model to identify HPath reference to parameter expression
		pathNode.addTag(new StringBuilder("paramExprParamRef:").append(paramName).toString());
		// TODO emit problem if an attribute is not supported or not found (unused parameter)
		Range fullRange = pathNode.getFullRange();
		int line = fullRange.getBeginLocation().getLine();
		int column = fullRange.getBeginLocation().getColumn();
		Range range = new Range(line, column, line, column + paramName.length() - 1);
		input.onRefParam(paramExprDef.getName(), paramName, range);
	}

	/**
	 * Same range rule as onRefParam, applied to the called expression's name from the start of the
	 * call node and reported under the calling definition's name.
	 */
	protected void onParamExprCallRef(DsqlParamExprContentGenInput input, DSQLParamExprDefinition paramExprDef, MqlParameterizedWithCallNode paramExprCallNode) {
		// save range of ref name
		String name = paramExprCallNode.getName();
		Range fullRange = paramExprCallNode.getFullRange();
		int line = fullRange.getBeginLocation().getLine();
		int column = fullRange.getBeginLocation().getColumn();
		Range range = new Range(line, column, line, column + name.length() - 1);
		input.onParamExprCallRef(paramExprDef.getName(), name, range);
	}

	/**
	 * Wraps the message in a ParamExprContentException of type ERROR with the given range and
	 * reports it under the name of the definition whose content is being walked.
	 */
	protected void onParamExprContentError(DsqlParamExprContentGenInput input, DSQLParamExprDefinition paramExprDef, Range range, String errorMessage) {
		ParamExprContentException error = new ParamExprContentException(errorMessage);
		error.setRange(range);
		error.setType(DsqlExprAnnotationType.ERROR);
		input.onContentError(paramExprDef.getName(), error);
	}

}
