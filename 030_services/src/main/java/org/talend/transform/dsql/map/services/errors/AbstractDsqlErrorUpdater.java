/*
 * Keeps a list of DSQL error listeners and passes notifications on to them. Subclasses call the
 * protected notify methods when an element's errors or warnings, a parameter expression's error,
 * or an execution status changes, and each listener gets the matching callback. dispose empties
 * the list.
 */
package org.talend.transform.dsql.map.services.errors;

import org.eclipse.core.runtime.ListenerList;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.runtime.common.CommonExecutionStatus;

public abstract class AbstractDsqlErrorUpdater implements DsqlErrorUpdater {

	private ListenerList<DsqlErrorListener> dsqlErrorListeners = new ListenerList<DsqlErrorUpdater.DsqlErrorListener>();

	protected AbstractDsqlErrorUpdater() {
	}

	@Override
	public void addDsqlErrorListener(DsqlErrorListener listener) {
		dsqlErrorListeners.add(listener);
	}

	@Override
	public void removeDsqlErrorListener(DsqlErrorListener listener) {
		dsqlErrorListeners.remove(listener);
	}

	protected void notifyErrorListeners(DSQLMapElem mapElem) {
		// getListeners returns an Object array, so each entry is cast back to DsqlErrorListener
		// before the callback.
		for (Object listener : dsqlErrorListeners.getListeners()) {
			((DsqlErrorListener) listener).onErrorUpdated(mapElem);
		}
	}

	protected void notifyWarningListeners(DSQLMapElem mapElem) {
		for (Object listener : dsqlErrorListeners.getListeners()) {
			((DsqlErrorListener) listener).onWarningUpdated(mapElem);
		}
	}

	protected void notifyParamExprErrorListeners(String paramName) {
		for (Object listener : dsqlErrorListeners.getListeners()) {
			((DsqlErrorListener) listener).onParamExprErrorUpdated(paramName);
		}

	}

	protected void notifyErrorListeners(CommonExecutionStatus executionStatus) {
		for (Object listener : dsqlErrorListeners.getListeners()) {
			((DsqlErrorListener) listener).onNewExecutionStatus(executionStatus);
		}
	}

	/**
	 * After clearing, notify calls reach no listener until new ones are added.
	 */
	protected void dispose() {
		dsqlErrorListeners.clear();
	}
}
