package org.talend.transform.runtime.common;

/**
 * What every executor or converter offers, whatever it runs.
 */
public interface CommonExecutor {

	public CommonExecutor setLoggingLevel(LoggingLevel level);

	public CommonExecutor setLoggingLevel(String level);

	/**
	 * An execution whose status is more severe than the threshold throws.
	 */
	public CommonExecutor setExceptionThreshold(SeverityLevel threshold);

	/**
	 * Releases every resource held for the set up maps or structures.
	 */
	public void cleanUp();

	/**
	 * True when the executor needs the Eclipse-based runtime engine.
	 */
	public boolean isEclipseRuntime();

	/**
	 * Whether the executor runs the maps exported with a DSQL script (the DSQL runtime).
	 */
	public default boolean isDSQLRuntime() {
		return false;
	}
}
