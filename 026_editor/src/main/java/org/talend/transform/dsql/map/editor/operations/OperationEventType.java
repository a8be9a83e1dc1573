package org.talend.transform.dsql.map.editor.operations;

/**
 * Describes the type of an {@link DsqlOperation} execution event once finished:
 * <ul>
 * <li>Done: operation has been executed or re-executed.</li>
 * <li>Undone: operation has been undone.</li>
 * <li>Redone: operation has been redone.</li>
 * </ul>
 */
public enum OperationEventType {
	/**
	 * LocalDsqlOperationHistory reports a redo as REDONE, so isDone holds only for the first
	 * execution; isDoneOrRedone covers both.
	 */
	DONE, UNDONE, REDONE;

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
		if (isUndone() || isRedone()) {
			return true;
		}
		return false;
	}

	public boolean isDoneOrRedone() {
		if (isDone() || isRedone()) {
			return true;
		}
		return false;
	}
}
