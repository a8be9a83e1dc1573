/*
 * Progress monitor that ignores all reporting and only keeps a cancel flag. newChild returns this
 * same object, so a cancel on any child is seen by the parent.
 */
package org.talend.transform.avro.flattener.monitor;

public class NullProgressMonitor implements ProgressMonitor {

	private boolean canceled = false;

	public NullProgressMonitor() {
	}

	@Override
	public void beginTask(String taskName, int totalWork) {
	}

	@Override
	public void setTaskName(String taskName) {
	}

	@Override
	public void worked(int work) {
	}

	@Override
	public void setWorkRemaining(int workRemaining) {
	}

	@Override
	public void subTask(String subTaskName) {
	}

	@Override
	public ProgressMonitor newChild(int totalWork) {
		return this;
	}

	@Override
	public void cancel() {
		canceled = true;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void done() {
	}

	@Override
	public <T> T adapt(Class<? extends T> adapter) {
		// No underlying monitor exists, so every adapt request returns null.
		return null;
	}

}
