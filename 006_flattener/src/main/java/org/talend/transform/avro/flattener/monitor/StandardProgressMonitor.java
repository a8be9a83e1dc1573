/*
 * Wraps an Eclipse SubMonitor and forwards each call to it. convert first turns any
 * IProgressMonitor into a SubMonitor. newChild wraps the SubMonitor's own child, so work done in a
 * child counts toward the ticks it was given in the parent.
 */
package org.talend.transform.avro.flattener.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class StandardProgressMonitor implements ProgressMonitor {

	public static ProgressMonitor convert(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor);
		return new StandardProgressMonitor(subMonitor);
	}

	private SubMonitor monitor;

	private StandardProgressMonitor(SubMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void beginTask(String taskName, int totalWork) {
		// Maps this interface's UNKNOWN onto SubMonitor's own constant; other totals pass
		// unchanged.
		if (totalWork == ProgressMonitor.UNKNOWN) {
			monitor.beginTask(taskName, SubMonitor.UNKNOWN);
		} else {
			monitor.beginTask(taskName, totalWork);
		}
		monitor.setTaskName(taskName);
	}

	@Override
	public void setTaskName(String taskName) {
		monitor.setTaskName(taskName);
	}

	@Override
	public void worked(int work) {
		monitor.worked(work);
	}

	@Override
	public void setWorkRemaining(int workRemaining) {
		monitor.setWorkRemaining(workRemaining);
	}

	@Override
	public void subTask(String subTaskName) {
		monitor.subTask(subTaskName);
	}

	@Override
	public ProgressMonitor newChild(int totalWork) {
		// Gives the child totalWork ticks of this monitor, taken from its remaining work.
		SubMonitor subMonitor = monitor.newChild(totalWork);
		return new StandardProgressMonitor(subMonitor);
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
		monitor.done();
	}

	@Override
	public <T> T adapt(Class<? extends T> adapter) {
		// Returns the SubMonitor when the requested type is SubMonitor or one of its supertypes,
		// such as IProgressMonitor; any other type gives null.
		if (adapter.isAssignableFrom(SubMonitor.class)) {
			return (T) monitor;
		}
		return null;
	}

}
