// Stand-in for the host's progress monitor adapters: passes on names and cancellation only, the amount of work being unknown (the same API as the copy in 040_editor)
package com.valtano.transform.runtime.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;

public class UnknownProgressMonitor implements ProgressMonitor {

    private final IProgressMonitor _monitor;

    public static ProgressMonitor convert(IProgressMonitor monitor) {
        return new UnknownProgressMonitor(monitor);
    }

    private UnknownProgressMonitor(IProgressMonitor monitor) {
        _monitor = monitor;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        _monitor.setTaskName(name);
    }

    @Override
    public void setTaskName(String name) {
        _monitor.setTaskName(name);
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public void setWorkRemaining(int workRemaining) {
    }

    @Override
    public void subTask(String name) {
        _monitor.subTask(name);
    }

    @Override
    public ProgressMonitor newChild(int totalWork) {
        return this;
    }

    @Override
    public void cancel() {
        _monitor.setCanceled(true);
    }

    @Override
    public boolean isCanceled() {
        return _monitor.isCanceled();
    }

    @Override
    public void done() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T adapt(Class<? extends T> adapter) {
        return adapter.isAssignableFrom(SubMonitor.class) ? (T) _monitor : null;
    }
}
