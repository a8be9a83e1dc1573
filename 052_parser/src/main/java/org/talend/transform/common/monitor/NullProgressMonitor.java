/*
 * Implements ProgressMonitor with reporting that does nothing: task names, work amounts and
 * subtasks are discarded, and only the cancellation flag is kept, so callers can still poll
 * isCanceled after cancel without a real monitor.
 */
package org.talend.transform.common.monitor;

/**
 * Default implementation of a progress monitor that does nothing.
 */
public class NullProgressMonitor implements ProgressMonitor {

    private boolean canceled = false;

    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void setTaskName(String name) {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public void setWorkRemaining(int workRemaining) {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public ProgressMonitor newChild(int totalWork) {
        // Returns this same instance, so cancelling a child also cancels the parent, and the other
        // way round.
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
        return null;
    }

}
