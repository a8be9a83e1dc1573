package org.talend.transform.runtime.api;

import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StructConversionStatus;

/**
 *
 * Defines Map execution reports that can be examined post execution.
 *
 */
public interface ExecutionStatus extends MapExecutionStatus, StructConversionStatus {
	/**
	 * Severity codes. Every non-zero code is a single distinct bit, so codes can be OR-ed together
	 * without overlap. STATUS_FATAL (0x40, 64) is the default exception threshold in
	 * ResourceExecutorBase.
	 */
	public final static int STATUS_OK = 0x00;
	public final static int STATUS_INFO = 0x01;
	public final static int STATUS_WARN = 0x02;
	public final static int STATUS_ERROR = 0x04;
	public final static int STATUS_FATAL = 0x40;
	
	
	boolean isWarn();
	/**
	 * Get the Runtime Engine 
	 * 
	 * @return
	 */
	RuntimeEngine getRuntime();

	/**
	 * Get the map execution context
	 * 
	 * @return
	 */
	MapExecutionContext getMapExecutionContext();

	/**
	 * Add a status item 
	 * 
	 * @param key
	 * @param severity
	 * @param t
	 * @return
	 */
	StatusItem addItem(int key, int severity, Throwable t);
	
	/**
	 * Add a status item 
	 * 
	 * @param key
	 * @param severity
	 * @return
	 */
	StatusItem addItem(int key, int severity);

	/**
	 * Get the status section
	 * 
	 * @return
	 */
	Section getSection();

	/**
	 * Get the overall severity code
	 * 
	 * @return
	 */
	int getOverallSeverity();
}
