// Stand-in for the DSQL language library (not served): runs a DSQL script on named inputs of type T. The script may start with
// annotations (@name(param = 'value', ...)) of the context's registry; its inputs are read and its result written through the
// context's IO configuration. An error is added to the execution status (with its range) and thrown as MqlInterpreterException.
package org.talend.maplang.mql.interpreter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.maplang.common.ProgressMonitor;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.SeverityLevel;
import org.talend.maplang.mql.datum.MqlDatum;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationRegistry;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.interpreter.impl.MqlQueryEvaluator;
import org.talend.maplang.mql.interpreter.impl.schema.MqlQuerySchemaEvaluator;
import org.talend.maplang.mql.parser.MqlParser;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaBuilderMode;

public class MqlInterpreter<T> {

	private final MqlInterpreterContext context;
	private final Map<String, T> inputs = new LinkedHashMap<>();
	private String script;
	private String outputName;
	private MqlSchemaBuilderMode mqlSchemaBuilderMode = MqlSchemaBuilderMode.FIRST;

	public MqlInterpreter(MqlInterpreterContext context) {
		this.context = context;
	}

	public MqlInterpreterContext getContext() {
		return context;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	public void setInput(String name, T datum) {
		inputs.put(name, datum);
	}

	public Map<String, T> getInputs() {
		return inputs;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public String getOutputName() {
		return outputName;
	}

	/** How the schemas of the inputs are read (for getOutputSchema). */
	public void setMqlSchemaBuilderMode(MqlSchemaBuilderMode mqlSchemaBuilderMode) {
		this.mqlSchemaBuilderMode = mqlSchemaBuilderMode;
	}

	public MqlSchemaBuilderMode getMqlSchemaBuilderMode() {
		return mqlSchemaBuilderMode;
	}

	public Object evalAsPayload() {
		return evalAsPayload(null);
	}

	/** Runs the script; the result in the form of the output (null when the monitor canceled the run). */
	public Object evalAsPayload(ProgressMonitor monitor) {
		return run(() -> {
			ScriptNode scriptNode = parse();
			Map<String, Object> values = new LinkedHashMap<>();
			for (Map.Entry<String, T> input : inputs.entrySet()) {
				values.put(input.getKey(), readInput(input.getKey(), input.getValue()).getValue());
			}
			Object result = new MqlQueryEvaluator(context, monitor).evaluate(scriptNode, values, outputName);
			return monitor != null && monitor.isCanceled() ? null
					: context.getIOConfig().getMqlWriter().write(outputName, result);
		});
	}

	/** The schema of the result, typed from the script and the schemas read from the inputs. */
	public MqlSchema getOutputSchema() {
		return run(() -> {
			ScriptNode scriptNode = parse();
			Map<String, MqlSchema> schemas = new LinkedHashMap<>();
			for (Map.Entry<String, T> input : inputs.entrySet()) {
				schemas.put(input.getKey(), readInput(input.getKey(), input.getValue()).getMqlSchema());
			}
			return new MqlQuerySchemaEvaluator(context).getSchema(scriptNode, schemas);
		});
	}

	/** Reads an input through the reader of the IO configuration. */
	protected MqlDatum readInput(String name, T datum) {
		return context.getIOConfig().getMqlReader().read(name, datum);
	}

	private interface Step<R> {
		R run();
	}

	private <R> R run(Step<R> step) {
		try {
			return step.run();
		} catch (MqlInterpreterException e) {
			report(e, e.getElementPath());
			throw e;
		} catch (DSLException e) {
			report(e, null);
			MqlInterpreterException error = new MqlInterpreterException(e.getMessage(), e.getDslContent(), e.getRange());
			error.initCause(e);
			throw error;
		} catch (RuntimeException e) {
			report(e, null);
			throw new MqlInterpreterException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
		}
	}

	private void report(Exception e, String elementPath) {
		Range range = e instanceof DSLException ? ((DSLException) e).getRange() : null;
		context.getExecutionStatus().addStatusItem(new MqlStatusItem(SeverityLevel.ERROR,
				e.getMessage() != null ? e.getMessage() : e.toString(), elementPath, e, range));
	}

	/** Applies the annotations at the start of the script, then parses the rest (annotations blanked, places kept). */
	protected ScriptNode parse() {
		if (script == null) {
			throw new MqlInterpreterException("no script to run");
		}
		String text = applyAnnotations(script);
		MqlParser parser = new MqlParser();
		parser.setDslFunctions(new ExprLangFunctions(context.getExprLangContext()));
		parser.setCustomOperators(new CustomOperatorsImpl(context.getExprLangContext()));
		parser.setELNodeFactory(new MqlELNodeFactory());
		return parser.parse(text);
	}

	private String applyAnnotations(String text) {
		StringBuilder buf = new StringBuilder(text);
		DsqlAnnotationRegistry registry = null;
		int p = skipBlanks(text, 0);
		while (p < text.length() && text.charAt(p) == '@') {
			int begin = p;
			p++;
			int nameBegin = p;
			while (p < text.length() && Character.isLetterOrDigit(text.charAt(p))) {
				p++;
			}
			String name = text.substring(nameBegin, p);
			Map<String, Object> parameters = new LinkedHashMap<>();
			p = skipBlanks(text, p);
			if (p < text.length() && text.charAt(p) == '(') {
				p = parameters(text, p + 1, parameters);
			}
			if (registry == null) {
				registry = context.getDsqlAnnotationRegistry();
			}
			DsqlAnnotationDef def = registry.getAnnotationDef(name);
			if (def == null) {
				throw new MqlInterpreterException("unknown annotation '@" + name + "'", range(text, begin, p));
			}
			def.apply(context, parameters);
			for (int i = begin; i < p; i++) {
				if (buf.charAt(i) != '\n' && buf.charAt(i) != '\r') {
					buf.setCharAt(i, ' ');
				}
			}
			p = skipBlanks(text, p);
		}
		return buf.toString();
	}

	/** name = literal, ... ) : the parameters put in the map; the position after ')'. */
	private static int parameters(String text, int p, Map<String, Object> parameters) {
		int begin = p;
		while (true) {
			p = skipBlanks(text, p);
			if (p < text.length() && text.charAt(p) == ')') {
				return p + 1;
			}
			int nameBegin = p;
			while (p < text.length() && (Character.isLetterOrDigit(text.charAt(p)) || text.charAt(p) == '_')) {
				p++;
			}
			String name = text.substring(nameBegin, p);
			p = skipBlanks(text, p);
			if (name.isEmpty() || p >= text.length() || text.charAt(p) != '=') {
				throw new MqlInterpreterException("annotation parameter expected", range(text, begin, p));
			}
			p = skipBlanks(text, p + 1);
			int valueBegin = p;
			if (p < text.length() && (text.charAt(p) == '\'' || text.charAt(p) == '"')) {
				char quote = text.charAt(p++);
				while (p < text.length() && text.charAt(p) != quote) {
					p += text.charAt(p) == '\\' ? 2 : 1;
				}
				p++;
				parameters.put(name, ExprValueUtils.unQuote(text.substring(valueBegin, Math.min(p, text.length()))));
			} else {
				while (p < text.length() && text.charAt(p) != ',' && text.charAt(p) != ')') {
					p++;
				}
				parameters.put(name, text.substring(valueBegin, p).trim());
			}
			p = skipBlanks(text, p);
			if (p < text.length() && text.charAt(p) == ',') {
				p++;
			} else if (p >= text.length() || text.charAt(p) != ')') {
				throw new MqlInterpreterException("')' expected after the annotation parameters", range(text, begin, p));
			}
		}
	}

	/** The position after blanks and comments. */
	private static int skipBlanks(String text, int p) {
		while (p < text.length()) {
			if (Character.isWhitespace(text.charAt(p))) {
				p++;
			} else if (text.startsWith("//", p)) {
				int end = text.indexOf('\n', p);
				p = end < 0 ? text.length() : end + 1;
			} else if (text.startsWith("/*", p)) {
				int end = text.indexOf("*/", p + 2);
				p = end < 0 ? text.length() : end + 2;
			} else {
				break;
			}
		}
		return p;
	}

	private static Range range(String text, int begin, int end) {
		return new Range(location(text, begin), location(text, Math.max(begin, Math.min(end, text.length()) - 1)));
	}

	private static org.talend.maplang.el.parser.Location location(String text, int offset) {
		int line = 1;
		int lineStart = 0;
		for (int i = 0; i < offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return new org.talend.maplang.el.parser.Location(line, offset - lineStart + 1);
	}
}
