package org.talend.transform.runtime.dsql;

import org.apache.avro.Schema;
import org.talend.maplang.common.ProgressMonitor;
import org.talend.maplang.mql.interpreter.MqlInterpreter;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.transform.dsql.function.TransformFunctionProvider;
import org.talend.transform.runtime.base.map.executor.MapExecutionDatabase;
import org.xml.sax.ContentHandler;

/**
 * The base of the DSQL script runners: the interpreter of the script, with the project's custom
 * functions, the execution properties and the database executor handed to them, and its status
 * reported to the map's status.
 */
public abstract class DSQLScriptRunnerBase implements DSQLScriptRunner {

	/** The additional property under which the functions find the execution properties. */
	public static final String EXECUTION_PROPERTIES = "org.talend.transform.runtime.execution.properties";

	private final DSQLScriptRunnerParm _parms;
	private final ProgressMonitor _progressMonitor;

	protected DSQLScriptRunnerBase(DSQLScriptRunnerParm parms) {
		_parms = parms;
		_progressMonitor = parms.getProgressMonitor() == null ? null
				: new DSQLMapProgressMonitor(parms.getProgressMonitor());
	}

	public abstract MqlInterpreterContext createMqlInterpreterContext();

	public abstract MqlInterpreter<?> createMqlInterpreter(MqlInterpreterContext context, Schema inputSchema,
			Schema outputSchema);

	/**
	 * An interpreter of the script, whose context has the custom functions and allows Java calls
	 * when the map does.
	 */
	public MqlInterpreter<?> createMqlInterpreter() {
		MqlInterpreterContext context = createMqlInterpreterContext();
		context.getExprLangContext().getFunctions().putAll(TransformFunctionProvider.get());
		context.getExprLangContext().setJavaCallAllowed(_parms.isAllowJavaCall());
		MqlInterpreter<?> interpreter = createMqlInterpreter(context, getInputRecordSchema(), getOutputRecordSchema());
		interpreter.setScript(_parms.getDsqlScript());
		return interpreter;
	}

	public void setExecutionProperties(MqlInterpreter<?> interpreter) {
		interpreter.getContext().getAdditionalProperties().setProperty(EXECUTION_PROPERTIES,
				_parms.getExecutionProperties());
		interpreter.getContext().getAdditionalProperties().setProperty(MapExecutionDatabase.class.getName(),
				_parms.getDatabaseExecutor());
	}

	public void setExecutionStatus(MqlInterpreter<?> interpreter) {
		getMapStatusHandler().setStatus(interpreter.getContext().getExecutionStatus());
	}

	public DSQLMapStatusHandler getMapStatusHandler() {
		return _parms.getMapStatusHandler();
	}

	public ContentHandler getOutputWriter() {
		return _parms.getOutputWriter();
	}

	public Schema getInputRecordSchema() {
		return _parms.getInputRecordSchema();
	}

	public Schema getOutputRecordSchema() {
		return _parms.getOutputRecordSchema();
	}

	/** The name of the input in the script: the name of the input's root element. */
	public String getInputDsqlRootName() {
		return _parms.getInputRootName();
	}

	public String getOutputDsqlRootName() {
		return _parms.getOutputRootName();
	}

	/** The name of the Avro record of the input. */
	public String getInputAvroRootRecordName() {
		return getInputRecordSchema().getName();
	}

	/** The monitor of the run as the interpreter takes it, null when the map has none. */
	public ProgressMonitor getProgressMonitor() {
		return _progressMonitor;
	}

	public boolean isCanceled() {
		return _progressMonitor != null && _progressMonitor.isCanceled();
	}
}
