/*
 * Records what the monitor callbacks report and derives progress fractions from it. A task has a
 * step total, and each sub-task brings a step weight and an item count. A sub-task's weight is
 * added to the done steps when its last item finishes, while the current names are kept for
 * readers.
 */
package org.talend.transform.parser;

public class ParserProgressMonitorImpl implements ParserProgressMonitor {

    private boolean canceled;

    private int _subTaskSteps;
    private int _taskSteps;
    private int _doneSteps;

    private int _subTaskItems;
    private int _doneItems;

    private String _taskName;
    private String _subTaskName;
    private String _itemName;

    @Override
    public void beginTask(String taskName, int taskSteps) {
        _taskName = taskName;
        _taskSteps = taskSteps;
    }

    @Override
    public void beginSubTask(String subTaskName, int subTaskSteps, int subTaskItems) {
        _subTaskName = subTaskName;
        _subTaskSteps = subTaskSteps;
        _subTaskItems = subTaskItems;
        // Item counting restarts for each sub-task, while done steps keep accumulating across
        // sub-tasks.
        _doneItems = 0;
    }

    @Override
    public void beginItem(String itemName) {
        _itemName = itemName;
    }

    @Override
    public void doneItem() {
        _doneItems++;
        // Equality test: the weight is credited once, on the item that reaches the count, and
        // later doneItem calls add nothing.
        if (_doneItems == _subTaskItems)
            _doneSteps += _subTaskSteps;
    }

    @Override
    public boolean isCancelled() {
        return canceled;
    }

    @Override
    public void setCanceled(boolean value) {
        canceled = value;
    }

    @Override
    public void done() {}

    public double getSubTaskProgress(){
        // With no items declared this is 0.0/0, which is NaN.
        return ((double) _doneItems) / _subTaskItems;
    }

    public double getTaskProgress(){
        // An open sub-task adds its finished share of its weight; e.g. 10 task steps, 3 done, and
        // a 4-step sub-task with 1 of 2 items done gives (3 + 0.5*4)/10 = 0.5.
        if (_doneItems < _subTaskItems)
            return (_doneSteps + getSubTaskProgress() * _subTaskSteps) / _taskSteps;
        else
            return ((double) _doneSteps) / _taskSteps;
    }

    public String getTaskName() {
        return _taskName;
    }

    public String getSubTaskName() {
        return _subTaskName;
    }

    public String getItemName() {
        return _itemName;
    }
}
