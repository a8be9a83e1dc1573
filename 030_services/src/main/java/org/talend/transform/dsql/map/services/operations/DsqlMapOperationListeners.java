/*
 * Fans out map-editing notifications to every registered DsqlMapOperationListener. Code in this
 * package registers listeners and, after a map change, calls the matching notify method. That
 * method invokes the same-named callback on each listener, passing the originating DsqlOperation
 * first and the other arguments unchanged. The only state is an Eclipse ListenerList, which is
 * walked in registration order over a snapshot taken when the loop starts, so a listener added or
 * removed during a notification only affects later notifications. Registration and notification
 * are package-private, while dispose is public and empties the registry.
 */
package org.talend.transform.dsql.map.services.operations;

import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.operations.DsqlMapOperations.DsqlMapOperationListener;
import org.talend.transform.schema.SchemaExternalConstants;

public class DsqlMapOperationListeners  {
	
	/**
	 * The default ListenerList compares by equals, so registering the same listener twice keeps
	 * one entry, and that listener is notified once per event.
	 */
	private ListenerList<DsqlMapOperationListener> listeners = new ListenerList<>();
		
	void addDsqlMapOperationListener(DsqlMapOperationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	void removeDsqlMapOperationListener(DsqlMapOperationListener listener) {
		listeners.remove(listener);
	}
	
	
	/*
	 * DsqlMapOperationListener Methods *
	 */
	void notifyOnSetStructure(DsqlOperation operation, StructNode newStructNode, DSQLMap.Side side) {
		// No notify loop has a try/catch, so an exception thrown by one listener propagates to the
		// caller and the listeners after it are not called for that event.
		for (DsqlMapOperationListener listener: listeners) {
			listener.onSetStructure(operation, newStructNode, side);
		}
	}

	void notifyOnRemoveStructure(DsqlOperation operation, DSQLMap.Side side) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onRemoveStructure(operation, side);
		}
	}

	/**
	 * start, replaceLength and newText reach each listener exactly as passed, and no range check
	 * is done here.
	 */
	void notifyOnModifyFragment(DsqlOperation operation, DSQLMapElem mapElem, int start, int replaceLength, String newText) {
        for (DsqlMapOperationListener listener: listeners) {
			listener.onModifyFragment(operation, mapElem, start, replaceLength, newText);
		}
	}

	/**
	 * The same List instance goes to each listener in turn.
	 */
	void notifyOnRemoveFragments(DsqlOperation operation, List<DSQLMapElem> mapElements) {
        for (DsqlMapOperationListener listener: listeners) {
			listener.onRemoveFragments(operation, mapElements);
		}
	}

	/**
	 * Intended for Enum symbol mappings
	 */
	void notifyOnRemoveEnumSymbolMapping(DsqlOperation operation, List<DSQLMapElem> elements) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onRemoveEnumSymbolMapping(operation, elements);
		}
	}

	void notifyOnPerformDropOnMapElem(DsqlOperation operation, DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
        for (DsqlMapOperationListener listener: listeners) {
			listener.onPerformDropOnMapElem(operation, sourceMapElem, targetMapElem);
		}
	}

	void notifyOnPerformDropOnFragment(DsqlOperation operation, Object sourceElement, DSQLMapElem targetMapElem, int targetOffset) {
        for (DsqlMapOperationListener listener: listeners) {
			listener.onPerformDropOnFragment(operation, sourceElement, targetMapElem, targetOffset);
		}
	}

	void notifyOnSplitArray(DsqlOperation operation, DSQLMapArray arrayElem) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onSplitArray(operation, arrayElem);
		}
	}

	void notifyOnUnrollFromArray(DsqlOperation operation, DSQLMapArray arrayElem) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onUnrollFromArray(operation, arrayElem);
		}
	}

	/**
	 * Every listener receives the same varargs array object, so a listener that alters its
	 * contents changes what later listeners see. A call with no elements still notifies, with an
	 * empty array.
	 */
	void notifyOnDelete(DsqlOperation operation, DSQLMapElem... mapElements) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onDelete(operation, mapElements);
		}
	}

	void notifyOnMoveUp(DsqlOperation operation, DSQLMapElem mapElem) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onMoveUp(operation, mapElem);
		}
	}

	void notifyOnMoveDown(DsqlOperation operation, DSQLMapElem mapElem) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onMoveDown(operation, mapElem);
		}
	}

	/**
	 * The line indices are forwarded unchecked, and this class does not interpret them.
	 */
	void notifyOnDeleteLines(DsqlOperation operation, DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onDeleteLines(operation, mapElem, fromLineIndex, toLineIndex);
		}
	}

	void notifyOnCommentLines(DsqlOperation operation, DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onCommentLines(operation, mapElem, fromLineIndex, toLineIndex);
		}
	}

	void notifyOnRenameGroupAsAlias(DsqlOperation operation, DSQLMapElem mapElem, String oldName, String newName) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onRenameGroupAsAlias(operation, mapElem, oldName, newName);
		}
	}

	void notifyOnRenameVariable(DsqlOperation operation, DSQLMapElem mapElem, String oldName, String newName) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onRenameVariable(operation, mapElem, oldName, newName);
		}
	}

	void notifyOnSetRepresentation(DsqlOperation operation, SchemaExternalConstants.Representation representation, DSQLMap.Side side) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onSetRepresentation(operation, representation, side);
		}
	}

	void notifyOnEnableStreaming(DsqlOperation operation, DSQLMapElem mapElem) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onEnableStreaming(operation, mapElem);
		}
	}
	
	void notifyOnDisableStreaming(DsqlOperation operation, DSQLMapElem mapElem) {
		for (DsqlMapOperationListener listener: listeners) {
			listener.onDisableStreaming(operation, mapElem);
		}
	}
	
	
	/*
	 * Dispose
	 */
	
	public void dispose() {
		// Afterwards every notify call reaches no listener until new ones are added, and the
		// object itself stays usable.
		listeners.clear();
	}
}
