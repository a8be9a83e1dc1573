/*
 * Adapts an Eclipse IProgressMonitor, converted to a SubMonitor, to the ProgressMonitor interface,
 * forwarding each call to it. newChild wraps a child SubMonitor, so nested work reports into its
 * parent's share of ticks.
 */
package org.talend.transform.flattener.editor.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;

public class StandardProgressMonitor implements ProgressMonitor {

    private SubMonitor monitor;

    public static ProgressMonitor convert(IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor);
        return new StandardProgressMonitor(subMonitor);
    }

    private StandardProgressMonitor(SubMonitor monitor) {
        this.monitor = monitor;
    }

    public void beginTask(String taskName, int totalWork) {
        // A total of -1 stands for unknown work and maps to IProgressMonitor.UNKNOWN; the task
        // name is also set explicitly afterwards.
        if (totalWork == -1) {
            monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
        } else {
            monitor.beginTask(taskName, totalWork);
        }
        monitor.setTaskName(taskName);
    }

    public void setTaskName(String taskName) {
        monitor.setTaskName(taskName);
    }

    public void worked(int work) {
        monitor.worked(work);
    }

    public void setWorkRemaining(int workRemaining) {
        monitor.setWorkRemaining(workRemaining);
    }

    public void subTask(String subTaskName) {
        monitor.subTask(subTaskName);
    }

    /**
     * The child takes totalWork ticks of this monitor; for example, after beginTask("load", 100),
     * newChild(30) covers 30 of those 100.
     */
    public ProgressMonitor newChild(int totalWork) {
        SubMonitor subMonitor = monitor.newChild(totalWork);
        return new StandardProgressMonitor(subMonitor);
    }

    public void cancel() {
        monitor.setCanceled(true);
    }

    public boolean isCanceled() {
        return monitor.isCanceled();
    }

    public void done() {
        monitor.done();
    }

    @SuppressWarnings("unchecked")
    public <T> T adapt(Class<? extends T> adapter) {
        // Hands out the wrapped SubMonitor when the requested type is SubMonitor or a supertype
        // such as IProgressMonitor, and null otherwise.
        if (adapter.isAssignableFrom(SubMonitor.class)) {
            return (T) monitor;
        }
        return null;
    }
}
