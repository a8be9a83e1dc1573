/*
 * Wraps an IProgressMonitor for work whose amount is not tracked: task and subtask names and
 * cancellation are forwarded, while work counts, beginTask totals and done are ignored.
 */
package org.talend.transform.flattener.editor.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;

public class UnknownProgressMonitor implements ProgressMonitor {

    private IProgressMonitor monitor;

    public static ProgressMonitor convert(IProgressMonitor monitor) {
        return new UnknownProgressMonitor(monitor);
    }

    private UnknownProgressMonitor(IProgressMonitor monitor) {
        this.monitor = monitor;
    }

    public void beginTask(String taskName, int totalWork) {
        monitor.setTaskName(taskName);
    }

    public void setTaskName(String taskName) {
        monitor.setTaskName(taskName);
    }

    public void worked(int work) {
    }

    public void setWorkRemaining(int workRemaining) {
    }

    public void subTask(String subTaskName) {
        monitor.subTask(subTaskName);
    }

    /**
     * Returns itself, so nested work reports to the same underlying monitor and never splits it
     * into ticks.
     */
    public ProgressMonitor newChild(int totalWork) {
        return this;
    }

    public void cancel() {
        monitor.setCanceled(true);
    }

    public boolean isCanceled() {
        return monitor.isCanceled();
    }

    public void done() {
    }

    @SuppressWarnings("unchecked")
    public <T> T adapt(Class<? extends T> adapter) {
        // The wrapped monitor may be any IProgressMonitor, so it is returned only when it really
        // is an instance of the requested type.
        if (adapter.isAssignableFrom(SubMonitor.class) && adapter.isInstance(monitor)) {
            return (T) monitor;
        }
        return null;
    }

}
