/*
 * Callbacks for reporting parse progress as a task split into weighted sub-tasks of items, plus a
 * cancellation flag.
 */
package org.talend.transform.parser;

public interface ParserProgressMonitor {

    void beginTask(String taskName, int taskSteps);
    void beginSubTask(String subTaskName, int subTaskSteps, int subTaskItems);
    void beginItem(String itemName);
    void doneItem();

    boolean isCancelled();
    void setCanceled(boolean value);

    void done();
}
