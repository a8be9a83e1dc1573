/*
 * Holds the settings a DSQL script runner is built from. Each setter stores one value and returns
 * the same object, so calls chain. Nothing is checked or defaulted: a field that is never set
 * stays null, and the Java-call flag stays false. DSQLScriptRunnerBase reads these settings. It
 * builds the interpreter from the script, the schemas and the Java-call flag. It puts the
 * execution properties and the database executor into the interpreter's context, sends the
 * interpreter's status to the status handler, and wraps the monitor for the run.
 */
package org.talend.transform.runtime.dsql;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.runtime.base.map.executor.MapExecutionDatabase;
import org.xml.sax.ContentHandler;

/**
 * What a DSQL script runner needs, set fluently.
 */
public class DSQLScriptRunnerParm {
	/**
	 * The handler that the script's output is written to, as the runner's getOutputWriter returns
	 * it.
	 */
	private ContentHandler _outputWriter;
	/**
	 * The name of the input's root element, which is also the name the script uses for its input.
	 */
	private String _inputRootName;
	private Schema _inputRecordSchema;
	private String _outputRootName;
	private Schema _outputRecordSchema;
	/**
	 * The text of the script, set on each interpreter the runner creates.
	 */
	private String _dsqlScript;
	/**
	 * Whether expressions in the script may call Java; false unless set.
	 */
	private boolean _allowJavaCall;
	/**
	 * Put into the interpreter context under DSQLScriptRunnerBase.EXECUTION_PROPERTIES, where the
	 * functions look them up.
	 */
	private Map<String, Object> _executionProperties;
	/**
	 * Put into the interpreter context under the class name of MapExecutionDatabase.
	 */
	private MapExecutionDatabase _databaseExecutor;
	private DSQLMapStatusHandler _mapStatusHandler;
	/**
	 * May stay null; the runner then has no monitor and isCanceled is always false.
	 */
	private ProgressMonitor _progressMonitor;

	public ContentHandler getOutputWriter() {
		return _outputWriter;
	}

	public DSQLScriptRunnerParm setOutputWriter(ContentHandler outputWriter) {
		_outputWriter = outputWriter;
		return this;
	}

	public String getInputRootName() {
		return _inputRootName;
	}

	public DSQLScriptRunnerParm setInputRootName(String inputRootName) {
		_inputRootName = inputRootName;
		return this;
	}

	public Schema getInputRecordSchema() {
		return _inputRecordSchema;
	}

	public DSQLScriptRunnerParm setInputRecordSchema(Schema inputRecordSchema) {
		_inputRecordSchema = inputRecordSchema;
		return this;
	}

	public String getOutputRootName() {
		return _outputRootName;
	}

	public DSQLScriptRunnerParm setOutputRootName(String outputRootName) {
		_outputRootName = outputRootName;
		return this;
	}

	public Schema getOutputRecordSchema() {
		return _outputRecordSchema;
	}

	public DSQLScriptRunnerParm setOutputRecordSchema(Schema outputRecordSchema) {
		_outputRecordSchema = outputRecordSchema;
		return this;
	}

	public String getDsqlScript() {
		return _dsqlScript;
	}

	public DSQLScriptRunnerParm setDsqlScript(String dsqlScript) {
		_dsqlScript = dsqlScript;
		return this;
	}

	public boolean isAllowJavaCall() {
		return _allowJavaCall;
	}

	public DSQLScriptRunnerParm setAllowJavaCall(boolean allowJavaCall) {
		_allowJavaCall = allowJavaCall;
		return this;
	}

	public Map<String, Object> getExecutionProperties() {
		return _executionProperties;
	}

	public DSQLScriptRunnerParm setExecutionProperties(Map<String, Object> executionProperties) {
		_executionProperties = executionProperties;
		return this;
	}

	public MapExecutionDatabase getDatabaseExecutor() {
		return _databaseExecutor;
	}

	public DSQLScriptRunnerParm setDatabaseExecutor(MapExecutionDatabase databaseExecutor) {
		_databaseExecutor = databaseExecutor;
		return this;
	}

	public DSQLMapStatusHandler getMapStatusHandler() {
		return _mapStatusHandler;
	}

	public DSQLScriptRunnerParm setMapStatusHandler(DSQLMapStatusHandler mapStatusHandler) {
		_mapStatusHandler = mapStatusHandler;
		return this;
	}

	public ProgressMonitor getProgressMonitor() {
		return _progressMonitor;
	}

	public DSQLScriptRunnerParm setProgressMonitor(ProgressMonitor progressMonitor) {
		_progressMonitor = progressMonitor;
		return this;
	}
}
