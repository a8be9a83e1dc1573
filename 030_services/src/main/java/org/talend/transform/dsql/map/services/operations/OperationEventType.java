/*
 * Lists the three outcomes a history reports to listeners: done, undone and redone. It adds
 * predicates for each value and for the two pairs that listeners check.
 */
package org.talend.transform.dsql.map.services.operations;

public enum OperationEventType {

    DONE,
    UNDONE,
    REDONE;

    public boolean isDone() {
        if (this == DONE) {
            return true;
        }
        return false;
    }

    public boolean isUndone() {
        if (this == UNDONE) {
            return true;
        }
        return false;
    }

    public boolean isRedone() {
        if (this == REDONE) {
            return true;
        }
        return false;
    }

    public boolean isUndoneOrRedone() {
        if (!isUndone() && !isRedone()) {
            return false;
        }
        return true;
    }

    /**
     * True for DONE and REDONE, the events after which the operation's change is in effect.
     */
    public boolean isDoneOrRedone() {
        if (!isDone() && !isRedone()) {
            return false;
        }
        return true;
    }

}
