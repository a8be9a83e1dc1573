/*
 * Keeps registered DsqlErrorListeners in an Eclipse ListenerList and lets subclasses broadcast
 * either a changed map element or a new execution status to each of them; dispose removes every
 * listener.
 */
package org.talend.transform.dsql.map.editor.utils;

import org.eclipse.core.runtime.ListenerList;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.runtime.common.CommonExecutionStatus;

public abstract class AbstractDsqlErrorUpdater implements DsqlErrorUpdater {

    private ListenerList<DsqlErrorListener> dsqlErrorListeners = new ListenerList<>();

    protected AbstractDsqlErrorUpdater() {
    }

    @Override
    public void addDsqlErrorListener(DsqlErrorListener listener) {
        // ListenerList ignores a listener that is already registered, so each one is notified
        // once.
        dsqlErrorListeners.add(listener);
    }

    @Override
    public void removeDsqlErrorListener(DsqlErrorListener listener) {
        dsqlErrorListeners.remove(listener);
    }

    protected void notifyErrorListeners(DSQLMapElem mapElem) {
        // getListeners returns a snapshot array, so a listener may unregister itself during
        // notification without disturbing the loop.
        for (Object listener : dsqlErrorListeners.getListeners()) {
            ((DsqlErrorListener)listener).onErrorUpdated(mapElem);
        }
    }

    protected void notifyErrorListeners(CommonExecutionStatus executionStatus) {
        for (Object listener : dsqlErrorListeners.getListeners()) {
            ((DsqlErrorListener)listener).onNewExecutionStatus(executionStatus);
        }
    }
    
    protected void dispose() {
        dsqlErrorListeners.clear();
    }

}
