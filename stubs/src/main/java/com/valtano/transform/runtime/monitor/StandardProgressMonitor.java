// Stand-in for the host's progress monitor adapters: a progress monitor of the project that reports to an Eclipse monitor (the same API as the copy in 040_editor)
package com.valtano.transform.runtime.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;

public class StandardProgressMonitor implements ProgressMonitor {

    private final SubMonitor _monitor;

    public static ProgressMonitor convert(IProgressMonitor monitor) {
        return new StandardProgressMonitor(SubMonitor.convert(monitor));
    }

    protected StandardProgressMonitor(SubMonitor monitor) {
        _monitor = monitor;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        _monitor.beginTask(name, totalWork == UNKNOWN ? IProgressMonitor.UNKNOWN : totalWork);
        _monitor.setTaskName(name);
    }

    @Override
    public void setTaskName(String name) {
        _monitor.setTaskName(name);
    }

    @Override
    public void worked(int work) {
        _monitor.worked(work);
    }

    @Override
    public void setWorkRemaining(int workRemaining) {
        _monitor.setWorkRemaining(workRemaining);
    }

    @Override
    public void subTask(String name) {
        _monitor.subTask(name);
    }

    @Override
    public ProgressMonitor newChild(int totalWork) {
        return new StandardProgressMonitor(_monitor.newChild(totalWork));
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
        _monitor.done();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T adapt(Class<? extends T> adapter) {
        return adapter.isAssignableFrom(SubMonitor.class) ? (T) _monitor : null;
    }
}
