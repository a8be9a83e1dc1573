/*
 * Contract for reporting progress and cancellation, implemented over Eclipse monitors or as
 * no-ops.
 */
package org.talend.transform.avro.flattener.monitor;

public interface ProgressMonitor {

	/**
	 * Passed as totalWork when the amount of work is not known.
	 */
	int UNKNOWN = -1;

	void beginTask(String paramString, int paramInt);

	void setTaskName(String paramString);

	void worked(int paramInt);

	void setWorkRemaining(int workRemaining);

	void subTask(String paramString);

	ProgressMonitor newChild(int paramInt);

	void cancel();

	boolean isCanceled();

	void done();

	<T> T adapt(Class<? extends T> paramClass);

}
