/*
 * Fans out parameterized-expression editing events to every registered
 * DsqlParamExprOperationListener. Code in this package registers listeners, then calls the notify
 * method that matches the change. That method invokes the same-named callback on each listener,
 * with the originating DsqlOperation first and the other arguments unchanged. The Eclipse
 * ListenerList is the only state, and it is iterated in registration order over a snapshot;
 * dispose empties it.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.runtime.ListenerList;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations.DsqlParamExprOperationListener;

public class DsqlParamExprOperationListeners  {
	
	/**
	 * The list is equality-based by default, so adding a listener that is already present does not
	 * produce a second notification.
	 */
	private ListenerList<DsqlParamExprOperationListener> listeners = new ListenerList<>();

	void addDsqlParamExprOperationListener(DsqlParamExprOperationListener listener) {
		listeners.add(listener);
	}

	void removeDsqlParamExprOperationListener(DsqlParamExprOperationListener listener) {
		listeners.remove(listener);
	}
	
	
	/*
	 * DsqlParamExprOperationListener Methods *
	 */
	void notifyOnCreateParameterizedExpression(DsqlOperation operation, String name) {
		// Expressions are identified by name here rather than by definition object. No loop
		// catches exceptions, so one failing listener stops the remaining listeners for that
		// event.
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onCreateParameterizedExpression(operation, name);
		}
	}

	void notifyOnChangeParameterizedExprName(DsqlOperation operation, String oldName, String newName) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onChangeParameterizedExprName(operation, oldName, newName);
		}
	}

	void notifyOnSetParameterizedExprDescription(DsqlOperation operation, String name, String description) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onSetParameterizedExprDescription(operation, name, description);
		}
	}

	/**
	 * parameters is varargs, so a call with no names passes an empty array, and the same array
	 * object reaches every listener.
	 */
	void notifyOnSetParameterizedExprParams(DsqlOperation operation, String name, String... parameters) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onSetParameterizedExprParams(operation, name, parameters);
		}
	}

	void notifyOnRenameParameterizedExprParameter(DsqlOperation operation, String expressionName, String oldName, String newName) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onRenameParameterizedExprParameter(operation, expressionName, oldName, newName);
		}
	}

	void notifyOnModifyParameterizedExprContent(DsqlOperation operation, String expressionName, int start, int replaceLength, String newText) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onModifyParameterizedExprContent(operation, expressionName, start, replaceLength, newText);
		}
	}

	/**
	 * Unlike the map-element line operations, these notifications also forward a DsqlScript
	 * alongside the line range, and the indices are passed unchecked.
	 */
	void notifyOnDeleteParamExprContentLines(DsqlOperation operation, String expressionName, int fromLineIndex, int toLineIndex, DsqlScript script) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onDeleteParamExprContentLines(operation, expressionName, fromLineIndex, toLineIndex, script);
		}
	}

	void notifyOnCommentParamExprContentLines(DsqlOperation operation, String expressionName, int fromLineIndex, int toLineIndex, DsqlScript script) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onCommentParamExprContentLines(operation, expressionName, fromLineIndex, toLineIndex, script);
		}
	}

	/**
	 * Deletion and paste carry whole DSQLParamExprDefinition objects rather than names. Because
	 * they are varargs, a call with no definitions still notifies every listener.
	 */
	void notifyOnDeleteParameterizedExpressions(DsqlOperation operation, DSQLParamExprDefinition... paramExprDefinitions) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onDeleteParameterizedExpressions(operation, paramExprDefinitions);
		}
	}

	void notifyOnIndentParamExprContent(DsqlOperation operation, String expressionName) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onIndentParamExprContent(operation, expressionName);
		}
	}

	void notifyOnPasteParamExpressions(DsqlOperation operation, DSQLParamExprDefinition... paramExprDefinitions) {
		for (DsqlParamExprOperationListener listener: listeners) {
			listener.onPasteParamExpressions(operation, paramExprDefinitions);
		}
	}
	
	
	/*
	 * Dispose
	 */
	
	public void dispose() {
		// After this, notify calls reach no listener until new ones are added.
		listeners.clear();
	}
	
}
