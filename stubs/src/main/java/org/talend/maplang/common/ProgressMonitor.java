// Stand-in for the DSQL language library (not served): the progress monitor that a run of the interpreter reports to.
package org.talend.maplang.common;

public interface ProgressMonitor {

	void beginTask(String taskName, int totalWork);

	void cancel();

	void done();

	boolean isCanceled();

	/** A monitor for a part of this one's work, that much of it. */
	ProgressMonitor newChild(int totalWork);

	void setTaskName(String taskName);

	void setWorkRemaining(int workRemaining);

	void subTask(String subTaskName);

	void worked(int work);
}
