/*
 * Wraps an IProgressMonitor without any work accounting. Task names, subtasks and cancellation
 * reach the wrapped monitor, while totals, worked ticks, remaining work and done are dropped.
 * newChild returns this same object, so children share the parent's monitor.
 */
package org.talend.transform.avro.flattener.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class UnknownProgressMonitor implements ProgressMonitor {

	public static ProgressMonitor convert(IProgressMonitor monitor) {
		return new UnknownProgressMonitor(monitor);
	}

	private IProgressMonitor monitor;

	private UnknownProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void beginTask(String taskName, int totalWork) {
		// totalWork is ignored; only the name is shown.
		monitor.setTaskName(taskName);
	}

	@Override
	public void setTaskName(String taskName) {
		monitor.setTaskName(taskName);
	}

	@Override
	public void worked(int work) {
	}

	@Override
	public void setWorkRemaining(int workRemaining) {
	}

	@Override
	public void subTask(String subTaskName) {
		monitor.subTask(subTaskName);
	}

	@Override
	public ProgressMonitor newChild(int totalWork) {
		return this;
	}

	@Override
	public void cancel() {
		monitor.setCanceled(true);
	}

	@Override
	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	@Override
	public void done() {
	}

	@Override
	public <T> T adapt(Class<? extends T> adapter) {
		// Requires both a SubMonitor-or-supertype request and a wrapped monitor that really is of
		// that type, so a request for SubMonitor on a plain IProgressMonitor gives null.
		if (adapter.isAssignableFrom(SubMonitor.class) && adapter.isInstance(monitor)) {
			return (T) monitor;
		}
		return null;
	}

}
