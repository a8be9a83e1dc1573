/*
 * Adapts the transform progress monitor to the maplang ProgressMonitor interface that the DSQL
 * interpreter expects, forwarding every call unchanged to the wrapped monitor.
 */
package org.talend.transform.runtime.dsql;

import org.talend.maplang.common.ProgressMonitor;

public class DSQLMapProgressMonitor implements ProgressMonitor {
    private final org.talend.transform.common.monitor.ProgressMonitor _progressMonitor;

    public DSQLMapProgressMonitor(org.talend.transform.common.monitor.ProgressMonitor progressMonitor) {
        _progressMonitor = progressMonitor;
    }

    @Override
    public void beginTask(String taskName, int totalWork) {
        _progressMonitor.beginTask(taskName, totalWork);
    }

    @Override
    public void cancel() {
        _progressMonitor.cancel();
    }

    @Override
    public void done() {
        _progressMonitor.done();
    }

    @Override
    public boolean isCanceled() {
        return _progressMonitor.isCanceled();
    }

    @Override
    public ProgressMonitor newChild(int totalWork) {
        // The child is wrapped again so nested monitors keep the interpreter's interface while
        // still reporting to the wrapped monitor's child.
        return  new DSQLMapProgressMonitor(_progressMonitor.newChild(totalWork));
    }

    @Override
    public void setTaskName(String taskName) {
        _progressMonitor.setTaskName(taskName);
    }

    @Override
    public void setWorkRemaining(int workRemaining) {
        _progressMonitor.setWorkRemaining(workRemaining);
    }

    @Override
    public void subTask(String subTaskName) {
        _progressMonitor.subTask(subTaskName);
    }

    @Override
    public void worked(int work) {
        _progressMonitor.worked(work);
    }

}
