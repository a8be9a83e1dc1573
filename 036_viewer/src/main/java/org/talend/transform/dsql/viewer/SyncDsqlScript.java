package org.talend.transform.dsql.viewer;

/**
 * A DSQL script whose changes are tokenized under a lock object, so that scripts sharing the lock
 * never run their lexers at the same time.
 */
public class SyncDsqlScript extends DsqlScript {

    private Object lockObject = this;

    public void setLockObject(Object lockObject) {
        this.lockObject = lockObject;
    }

    @Override
    protected void modified(String newContent) {
        synchronized (lockObject) {
            super.modified(newContent);
        }
    }

    @Override
    protected void modified(String newContent, int start, int replaceLength, String newText) {
        synchronized (lockObject) {
            super.modified(newContent, start, replaceLength, newText);
        }
    }
}
