/*
 * Declares operations for naming a task and its subtasks, reporting units of work, creating child
 * monitors, adapting to other types, and requesting or checking cancellation.
 */
package org.talend.transform.common.monitor;

public interface ProgressMonitor {

    int UNKNOWN = -1;

    void beginTask(String name, int totalWork);

    void setTaskName(String name);

    void worked(int work);

    void setWorkRemaining(int workRemaining);

    void subTask(String name);

    ProgressMonitor newChild(int totalWork);

    void cancel();

    boolean isCanceled();

    void done();

    <T> T adapt(Class<? extends T> adapter);

}
