package org.talend.transform.views.dsql.controller;

import java.util.List;

import org.eclipse.core.runtime.Path;
import org.talend.core.model.process.IContextManager;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.views.dsql.controller.context.ContextVariable;
import org.talend.transform.views.dsql.controller.context.ContextVariableChecker;

/**
 * This class provides utility methods to extract the DSQL Map Editor's controller model from a parameter value or
 * create a parameter value starting from the model and the input tab model.
 */
public class DsqlControllerUtil {

	// *** Constants ***

	private static final String CONTEXT_VARIABLE_ANNOTATIONS_BEGIN = "/* CONTEXT VARIABLE ANNOTATIONS BEGIN */";

	private static final String CONTEXT_VARIABLE_ANNOTATIONS_END = "/* CONTEXT VARIABLE ANNOTATIONS END */";

	private static final String CONTEXT_VARIABLE_ANNOTATION = "@contextVariable";

	private static final String CONTEXT_VARIABLE_NAME = "name";

	private static final String CONTEXT_VARIABLE_VALUE = "value";

	private static final String CONTEXT_VARIABLE_TYPE = "type";

	private static final String CONTEXT_ANNOTATION_BEGIN = "/* CONTEXT ANNOTATION BEGIN */";

	private static final String CONTEXT_ANNOTATION_END = "/* CONTEXT ANNOTATION END */";

	private static final String CONTEXT_ANNOTATION = "@context";

	private static final String CONTEXT_NAME = "name";

	private static final String INPUT_INFO_ANNOTATIONS_BEGIN = "/* INPUT INFO ANNOTATIONS BEGIN */";

	private static final String INPUT_INFO_ANNOTATIONS_END = "/* INPUT INFO ANNOTATIONS END */";

	private static final String INPUT_INFO_ANNOTATION = "@inputInfo";

	private static final String INPUT_INFO_NAME = "name";

	private static final String INPUT_INFO_FILE_PATH = "sample";

	private static final String PARAMETERIZED_EXPRESSION_DEFINITIONS_BEGIN = "/* PARAMETERIZED EXPRESSION DEFINITIONS BEGIN */";

	private static final String PARAMETERIZED_EXPRESSION_DEFINITIONS_END = "/* PARAMETERIZED EXPRESSION DEFINITIONS END */";

	private static final String WITH = "WITH";

	private static final String GET_CONTEXT_VARIABLE_FUNC_NAME = "getContextVariable".toLowerCase();

	private static final String EMPTY_SCRIPT = "";

	// *** Methods ***

	/**
	 * Initializes the DSQL Map Editor's controller model using the specified DSQL query parameter value.
	 * 
	 * @param model
	 *            The model to initialize
	 * @param parameterValue
	 *            The DSQL query parameter value used to initialize the model
	 */
	public static void initModel(DsqlControllerModel model, String parameterValue) {

		// Undo the quoting and escaping added by getParameterValue so the annotation tags can be
		// searched in plain text.
		String script = removeContextVariableAnnotationsIfNeeded(cleanValue(parameterValue));

		String contextAnnotationParams = getAnnotationParameters(CONTEXT_ANNOTATION_BEGIN, CONTEXT_ANNOTATION_END,
				CONTEXT_ANNOTATION, script);
		if (contextAnnotationParams != null) {
			loadContextParameters(model, contextAnnotationParams);
		}

		String inputInfoAnnotationParams = getAnnotationParameters(INPUT_INFO_ANNOTATIONS_BEGIN,
				INPUT_INFO_ANNOTATIONS_END, INPUT_INFO_ANNOTATION, script);
		if (inputInfoAnnotationParams != null) {
			loadInputInfoParameters(model, inputInfoAnnotationParams);
		}
	}

	/**
	 * Extracts the parameters of the specified annotation out of the script.
	 * 
	 * @param beginTag
	 *            The begin tag, signaling the begin of the annotation
	 * @param endTag
	 *            The end tag, signaling the end of the annotation
	 * @param annotation
	 *            The annotation name
	 * @param script
	 *            The script containing the annotation
	 * @return The annotation's parameters
	 */
	private static String getAnnotationParameters(String beginTag, String endTag, String annotation, String script) {
		// Expected text is "BEGIN tag\n@annotation( k = 'v', ... )\nEND tag". The +1 below skips
		// the newline written after the begin tag, and the parameters are the text between the
		// first "(" and the last ")". Returns null when the block or the annotation is absent.
		int index1 = script.indexOf(beginTag);
		if (index1 >= 0) {
			int index2 = script.indexOf(endTag);
			if (index2 > index1) {
				String annotationDef = script.substring(index1 + beginTag.length() + 1, index2).trim();
				if (annotationDef.startsWith(annotation)) {
					index1 = annotationDef.indexOf("(");
					index2 = annotationDef.lastIndexOf(")");
					return annotationDef.substring(index1 + 1, index2).trim();
				}
			}
		}
		return null;
	}

	private static void loadContextParameters(DsqlControllerModel model, String parameters) {
		// Only one parameter is read here, "name = '...'", as written by printContextAnnotation.
		if (!parameters.trim().isEmpty()) {
			String parameter = parameters.trim();
			if (parameter.startsWith(CONTEXT_NAME)) {
				String name = getParameterValue(parameter);
				name = removeSingleQuotes(name);
				model.setContextForTestRun(name);
			}
		}
	}

	private static void loadInputInfoParameters(DsqlControllerModel model, String parameters) {
		// The name comes first and holds no comma, so only the first comma separates it from the
		// sample path, which may hold commas. A single parameter without commas is still read if
		// not blank.
		if (parameters.indexOf(",") > 0) {
			String[] params = parameters.split(",", 2);
			for (int i = 0; i < params.length; i++) {
				loadInputInfoParameter(model, params[i].trim());
			}
		} else {
			if (!parameters.trim().isEmpty()) {
				loadInputInfoParameter(model, parameters.trim());
			}
		}
	}

	private static void loadInputInfoParameter(DsqlControllerModel model, String parameter) {
		// A value such as "sample = 'a/b.csv'" becomes "a/b.csv" and is then turned back into an
		// OS path, because it was stored in portable form.
		if (parameter.startsWith(INPUT_INFO_NAME)) {
			String name = getParameterValue(parameter);
			name = removeSingleQuotes(name);
			model.setInputName(name);
		} else if (parameter.startsWith(INPUT_INFO_FILE_PATH)) {
			String path = getParameterValue(parameter);
			path = removeSingleQuotes(path);
			path = toOSPath(path);
			model.setInputSampleFilePath(path);
		}
	}

	private static String removeSingleQuotes(String value) {
		// Quotes are removed only when the value both starts and ends with one.
		if (value.startsWith("'") && value.endsWith("'")) {
			return value.substring(1, value.length() - 1);
		} else {
			return value;
		}
	}

	private static String getParameterValue(String parameter) {
		// Everything after the first "=" is the value, trimmed.
		int index = parameter.indexOf("=");
		return parameter.substring(index + 1).trim();
	}

	/**
	 * A value that starts and ends with a double quote is the quoted form built for non-test runs.
	 * The context variable annotation block is dropped with its leading quote, and the closing
	 * quote is removed. Without the block, only the two surrounding quotes are removed. In both
	 * cases escaped quotes are restored.
	 */
	private static String removeContextVariableAnnotationsIfNeeded(String parameterValue) {

		if ((parameterValue.startsWith("\"")) && (parameterValue.endsWith("\""))) {

			int index = parameterValue.indexOf(CONTEXT_VARIABLE_ANNOTATIONS_END);
			if (index > 0) {
				String script = parameterValue.substring(index + CONTEXT_VARIABLE_ANNOTATIONS_END.length());
				script = script.substring(0, script.length() - 1).trim();
				return unescapeQuotes(script);
			} else {
				String script = parameterValue.substring(1, parameterValue.length() - 1).trim();
				return unescapeQuotes(script);
			}
		} else {
			return parameterValue;
		}
	}

	/**
	 * Initializes the specified DSQL Map using the specified DSQL query parameter value.
	 * 
	 * @param dsqlMap
	 *            The DSQL Map to initialize
	 * @param parameterValue
	 *            The DSQL query parameter value used to initialize the DSQL Map
	 */
	public static void initDsqlMap(DSQLMap dsqlMap, String parameterValue) {
		// The fragment returned has the annotation blocks removed. Parameterized expression
		// definitions are added to the map as a side effect.
		String fragment = getFragment(dsqlMap, parameterValue);
		setFragment(dsqlMap.getOutputMapElem(), fragment);
	}

	private static String getFragment(DSQLMap dsqlMap, String parameterValue) {

		String script = removeContextVariableAnnotationsIfNeeded(cleanValue(parameterValue));

		if (script.trim().isEmpty()) {
			return EMPTY_SCRIPT;
		}

		int index1 = -1;
		int index2 = 0;

		// Skip the context and input tab info annotations block
		index1 = script.indexOf(INPUT_INFO_ANNOTATIONS_BEGIN);
		if (index1 >= 0) {
			index2 = script.indexOf(INPUT_INFO_ANNOTATIONS_END);
			if (index2 > index1) {
				int index3 = index2 + INPUT_INFO_ANNOTATIONS_END.length() + 1;
				if (script.length() <= index3) {
					return EMPTY_SCRIPT;
				}
				script = script.substring(index3);
			}
			index1 = -1;
			index2 = 0;
		}

		// Handle the parameterized expressions defined in the
		// "PARAMETERIZED EXPRESSION DEFINITIONS BEGIN/END" block
		index1 = script.indexOf(PARAMETERIZED_EXPRESSION_DEFINITIONS_BEGIN);
		if (index1 >= 0) {
			index2 = script.indexOf(PARAMETERIZED_EXPRESSION_DEFINITIONS_END);
			if (index2 > index1) {
				String paramExprDefs = script.substring(
						index1 + PARAMETERIZED_EXPRESSION_DEFINITIONS_BEGIN.length() + 1, index2);
				loadParamExprDefs(dsqlMap, paramExprDefs);
				index2 = index2 + PARAMETERIZED_EXPRESSION_DEFINITIONS_END.length() + 1;
			} else {
				index2 = 0;
			}
		}

		return (script.length() > index2) ? script.substring(index2) : EMPTY_SCRIPT;
	}

	/**
	 * Each definition is read in the form written by printParameterizedExpression: "WITH name(p1,
	 * p2) = content". A definition's content runs up to the next occurrence of "WITH", or to the
	 * end for the last one.
	 */
	private static void loadParamExprDefs(DSQLMap dsqlMap, String paramExprDefs) {

		String value = paramExprDefs;

		int index = value.indexOf(WITH);
		if (index < 0) {
			return;
		}

		boolean oneMoreParamExpr = true;
		while (oneMoreParamExpr) {

			value = value.substring(index);
			index = value.indexOf("(");
			// The name starts right after "WITH " and ends at "(".
			String name = value.substring(WITH.length() + 1, index);

			value = value.substring(index + 1);
			index = value.indexOf(")");
			String params = value.substring(0, index);

			String[] parameters = getParameters(params);

			index = value.indexOf("=");
			value = value.substring(index + 1);
			index = value.indexOf(WITH);
			String content = null;
			if (index >= 0) {
				content = value.substring(0, index).trim();
			} else {
				oneMoreParamExpr = false;
				content = value.trim();
			}

			DSQLParamExprDefinition paramExprDef = new DSQLParamExprDefinition(name);
			paramExprDef.setParameters(parameters);
			paramExprDef.setContent(content);
			dsqlMap.addParameterizedExprDefinition(paramExprDef);
		}
	}

	/**
	 * Returns null, not an empty array, when there are no parameters.
	 */
	private static String[] getParameters(String value) {
		if (value.indexOf(",") > 0) {
			String[] params = value.split(",");
			String[] parameters = new String[params.length];
			for (int i = 0; i < params.length; i++) {
				parameters[i] = params[i].trim();
			}
			return parameters;
		} else if (!value.trim().isEmpty()) {
			return new String[] { value.trim() };
		} else {
			return null;
		}
	}

	/**
	 * Returns the DSQL query parameter value corresponding to the specified DSQL Map, DSQL Map Editor's controller
	 * model, DSQL context model and input tab model.
	 * 
	 * @param dsqlMapServices
	 *            The {@link DsqlMapServices} instance providing the DSQL Map
	 * @param dsqlModelCache
	 *            A {@link DsqlModelCache} instance
	 * @param model
	 *            The {@link DsqlControllerModel} instance
	 * @param contextManager
	 *            The {@link IContextManager} instance, corresponding to the DSQL context model
	 * @param forTestRun
	 *            Indicates whether the parameter value is built for a test run. If this value is <code>true</code>,
	 *            the context annotation is left out and the value is not surrounded by quotes
	 * @param withAnnotationsAndComments
	 *            Tells whether the stored annotations and comments should be included in the parameter value or not
	 * @return The DSQL query parameter value
	 */
	public static String getParameterValue(DsqlMapServices dsqlMapServices, DsqlModelCache dsqlModelCache,
			DsqlControllerModel model, IContextManager contextManager, boolean forTestRun,
			boolean withAnnotationsAndComments) {

		// Output order: context annotation, input info annotation, parameterized expression
		// definitions, then the main fragment. getFragment and initModel read blocks in this
		// layout.
		DSQLMap dsqlMap = dsqlMapServices.getDsqlMap();

		StringBuilder buf = new StringBuilder();

		if (withAnnotationsAndComments) {

			// A test run never carries the context annotation. The default context is never
			// written, so reading it back leaves the context null.
			if (!forTestRun && !model.isDefaultContextForTestRun()) { // Context Annotation

				buf.append(CONTEXT_ANNOTATION_BEGIN);
				newLine(buf);
				printContextAnnotation(buf, model.getContextForTestRun());
				buf.append(CONTEXT_ANNOTATION_END);
				newLine(buf);
			}

			// Input info annotation
			buf.append(INPUT_INFO_ANNOTATIONS_BEGIN);
			newLine(buf);
			printInputInfoAnnotation(model, buf);
			buf.append(INPUT_INFO_ANNOTATIONS_END);
			newLine(buf);
		}

		// Parameterized expressions definitions
		if (dsqlMap.hasParameterizedExprDefinitions()) {
			if (withAnnotationsAndComments) {
				buf.append(PARAMETERIZED_EXPRESSION_DEFINITIONS_BEGIN);
				newLine(buf);
			}
			printAllParameterizedExpressions(dsqlMap, buf);
			if (withAnnotationsAndComments) {
				buf.append(PARAMETERIZED_EXPRESSION_DEFINITIONS_END);
				newLine(buf);
			}
		}

		// Fragment of main map
		buf.append(cleanValue(dsqlMap.getOutputMapElem().getDsqlFragment()));

		// Add the context variable annotations and the quotes if needed
		String paramValue = buf.toString();
		boolean withQuotes = false;
		// The function name is compared in lower case on both sides, so any casing of
		// getContextVariable triggers the annotations.
		if (withAnnotationsAndComments && (paramValue.toLowerCase().indexOf(GET_CONTEXT_VARIABLE_FUNC_NAME) >= 0)) {
			List<ContextVariable> contextVariables = new ContextVariableChecker().getContextVariables(dsqlMapServices,
					dsqlModelCache, contextManager, model.getContextForTestRun());
			if ((contextVariables != null) && !contextVariables.isEmpty()) {
				paramValue = prependContextVariableAnnotations(paramValue, contextVariables, forTestRun);
				// prependContextVariableAnnotations already adds the surrounding quotes for
				// non-test runs, so they must not be added a second time.
				withQuotes = !forTestRun;
			}
		}
		// Test runs and values without annotations are never quoted.
		if (withAnnotationsAndComments && !withQuotes && !forTestRun) {
			paramValue = addQuotes(paramValue);
		}
		return paramValue;
	}

	/**
	 * Escaping inner quotes lets the script sit inside one double-quoted literal.
	 * removeContextVariableAnnotationsIfNeeded reverses this.
	 */
	private static String addQuotes(String value) {
		StringBuilder buf = new StringBuilder();
		buf.append("\"");
		newLine(buf);
		buf.append(escapeQuotes(value));
		newLine(buf);
		buf.append("\"");
		return buf.toString();
	}

	private static String prependContextVariableAnnotations(String script, List<ContextVariable> contextVariables,
			boolean forTestRun) {
		StringBuilder buf = new StringBuilder();
		if (!forTestRun) {
			buf.append("\"");
			newLine(buf);
		}
		buf.append(CONTEXT_VARIABLE_ANNOTATIONS_BEGIN);
		newLine(buf);
		for (ContextVariable contextVariable : contextVariables) {
			printContextVariableAnnotation(contextVariable, buf, forTestRun);
		}
		buf.append(CONTEXT_VARIABLE_ANNOTATIONS_END);
		newLine(buf);
		if (forTestRun) {
			buf.append(script);
		} else {
			buf.append(escapeQuotes(script));
		}
		if (!forTestRun) {
			newLine(buf);
			buf.append("\"");
		}
		return buf.toString();
	}

	private static void printContextVariableAnnotation(ContextVariable contextVariable, StringBuilder buf,
			boolean forTestRun) {
		buf.append(CONTEXT_VARIABLE_ANNOTATION);
		buf.append("(").append(" ");
		buf.append(CONTEXT_VARIABLE_NAME);
		buf.append(" ").append("=").append(" ");
		buf.append("'");
		buf.append(contextVariable.getName());
		buf.append("'");
		buf.append(",").append(" ");
		buf.append(CONTEXT_VARIABLE_VALUE);
		buf.append(" ").append("=").append(" ");
		if (contextVariable.isString()) {
			buf.append("'");
		}
		// Outside a test run, the value closes the surrounding literal and splices in the context
		// expression. For a string variable named x this gives value = '" + context.x + "', so the
		// value is taken from the context when the query runs. A test run writes the current value
		// directly.
		if (forTestRun) {
			buf.append(contextVariable.getValueAsString());
		} else {
			buf.append("\"").append(" ").append("+")
					.append(" ");
			buf.append("context").append(".").append(contextVariable.getName());
			buf.append(" ").append("+").append(" ")
					.append("\"");
		}
		if (contextVariable.isString()) {
			buf.append("'");
		}
		buf.append(",").append(" ");
		buf.append(CONTEXT_VARIABLE_TYPE);
		buf.append(" ").append("=").append(" ");
		buf.append("'");
		buf.append(contextVariable.getTypeAsString());
		buf.append("'");
		buf.append(" ").append(")");
		newLine(buf);
	}

	private static void printContextAnnotation(StringBuilder buf, String context) {
		buf.append(CONTEXT_ANNOTATION);
		buf.append("(").append(" ");
		buf.append(CONTEXT_NAME);
		buf.append(" ").append("=").append(" ");
		buf.append("'");
		buf.append(context);
		buf.append("'");
		buf.append(" ").append(")");
		newLine(buf);
	}

	private static void printInputInfoAnnotation(DsqlControllerModel model, StringBuilder buf) {
		buf.append(INPUT_INFO_ANNOTATION);
		buf.append("(").append(" ");
		buf.append(INPUT_INFO_NAME);
		buf.append(" ").append("=").append(" ");
		buf.append("'");
		buf.append(model.getInputName());
		buf.append("'");
		buf.append(",").append(" ");
		buf.append(INPUT_INFO_FILE_PATH);
		buf.append(" ").append("=").append(" ");
		buf.append("'");
		buf.append(toPortablePath(model.getInputSampleFilePath()));
		buf.append("'");
		buf.append(" ").append(")");
		newLine(buf);
	}

	private static void printAllParameterizedExpressions(DSQLMap dsqlMap, StringBuilder buf) {
		String[] paramExprNames = dsqlMap.getAllParameterizedExprNames();
		for (String paramExprName : paramExprNames) {
			DSQLParamExprDefinition paramExprDef = dsqlMap.getParameterizedExprDefinition(paramExprName);
			printParameterizedExpression(paramExprDef, buf);
			newLine(buf);
		}
	}

	private static void printParameterizedExpression(DSQLParamExprDefinition paramExprDef, StringBuilder buf) {
		buf.append(WITH).append(" ");
		buf.append(paramExprDef.getName());
		buf.append("(");
		buf.append(paramExprDef.getParametersAsString());
		buf.append(")").append(" ");
		buf.append("=").append(" ");
		if (paramExprDef.hasContent()) {
			populateParamExprContent(buf, paramExprDef.getContent());
		}
		newLine(buf);
	}

	/**
	 * Each content line goes on its own line with a two-space indent, so content starts on the
	 * line after "=". It is trimmed when read back.
	 */
	private static void populateParamExprContent(StringBuilder buf, String content) {
		String cleanedContent = cleanValue(content);
		String[] lines = cleanedContent.split("\n");
		for (String line : lines) {
			newLine(buf);
			indent(buf);
			buf.append(line);
		}
	}

	/**
	 * "\r\n" is replaced before "\r", so a Windows line break becomes one "\n", not two.
	 */
	private static String cleanValue(String value) {
		return value.replace("\r\n", "\n").replace("\r",
				"\n");
	}

	private static void newLine(StringBuilder buf) {
		buf.append("\n");
	}

	private static void indent(StringBuilder buf) {
		buf.append("  ");
	}

	private static void setFragment(DSQLMapElem mapElem, String fragment) {
		((DSQLMapElemBase) mapElem).setDsqlFragment(fragment);
	}

	/**
	 * Converts the specified platform-dependent path into a portable path. see
	 * {@link org.eclipse.core.runtime.IPath#toPortableString()}
	 * 
	 * @param path
	 *            The platform-dependent path to convert
	 * @return The portable path equivalent of the input path.
	 */
	public static String toPortablePath(String path) {
		// Null and blank paths are returned unchanged. Other paths are stored with "/" separators,
		// so the value does not depend on the OS.
		return ((path == null) || (path.trim().isEmpty())) ? path : Path.fromOSString(path).toPortableString();
	}

	/**
	 * Converts the specified portable path into a platform-dependent path. see {@link Path#toOSString()}
	 * 
	 * @param path
	 *            (portable) The path to convert
	 * @return An OS dependent path for the input (portable) file path
	 */
	public static String toOSPath(String path) {
		return ((path == null) || (path.trim().isEmpty())) ? path : new Path(path).toOSString();
	}

	private static String escapeQuotes(String in) {
		return in.replace("\"", "\\\"");
	}

	private static String unescapeQuotes(String in) {
		return in.replace("\\\"", "\"");
	}

}
