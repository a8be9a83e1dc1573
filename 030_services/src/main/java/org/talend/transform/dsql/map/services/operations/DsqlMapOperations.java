/*
 * Declares the editing operations on a DSQL map: per-side structures, text fragments,
 * drag-and-drop, arrays, element order, line edits, renames, representation and streaming. It also
 * declares a nested listener contract that mirrors most of these operations. Each listener
 * callback takes the same arguments as its operation, with the DsqlOperation that produced the
 * change placed first, so a listener can ask that operation for refresh and focus details. Undo,
 * redo and operation listeners are inherited from DsqlOperations, and the addInHistory flag
 * selects whether operations are recorded in the history or only performed.
 */
package org.talend.transform.dsql.map.services.operations;

import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.schema.SchemaExternalConstants;

public interface DsqlMapOperations extends DsqlOperations {
	
	/**
	 * A listener interface for {@link DsqlMapOperations} implementors.
	 */
	public interface DsqlMapOperationListener {

		/**
		 * removeFragment, the two canDrop checks, both paste overloads, indentFragment and the
		 * addInHistory accessors have no counterpart callback in this listener.
		 */
		void onSetStructure(DsqlOperation sourceOperation, StructNode newStructNode, DSQLMap.Side side);

		void onRemoveStructure(DsqlOperation sourceOperation, DSQLMap.Side side);
		
		void onModifyFragment(DsqlOperation sourceOperation, DSQLMapElem mapElem, int start, int replaceLength, String newText);

		void onRemoveFragments(DsqlOperation sourceOperation, List<DSQLMapElem> mapElements);
		
		void onRemoveEnumSymbolMapping(DsqlOperation sourceOperation, List<DSQLMapElem> elements);
		
		void onPerformDropOnMapElem(DsqlOperation sourceOperation, DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem);

		/**
		 * sourceElement is typed Object, so implementations receive whatever kind of dragged item
		 * the operation accepted and must handle it.
		 */
		void onPerformDropOnFragment(DsqlOperation sourceOperation, Object sourceElement, DSQLMapElem targetMapElem, int targetOffset);

		void onSplitArray(DsqlOperation sourceOperation, DSQLMapArray arrayElem);

		void onUnrollFromArray(DsqlOperation sourceOperation, DSQLMapArray arrayElem);

		void onDelete(DsqlOperation sourceOperation, DSQLMapElem... mapElements);

		void onMoveUp(DsqlOperation sourceOperation, DSQLMapElem mapElem);

		void onMoveDown(DsqlOperation sourceOperation, DSQLMapElem mapElem);

		void onDeleteLines(DsqlOperation sourceOperation, DSQLMapElem mapElem, int fromLineIndex, int toLineIndex);

		void onCommentLines(DsqlOperation sourceOperation, DSQLMapElem mapElem, int fromLineIndex, int toLineIndex);

		void onRenameGroupAsAlias(DsqlOperation sourceOperation, DSQLMapElem mapElem, String oldName, String newName);

		void onRenameVariable(DsqlOperation sourceOperation, DSQLMapElem mapElem, String oldName, String newname);

		void onSetRepresentation(DsqlOperation sourceOperation, SchemaExternalConstants.Representation representation, DSQLMap.Side side);

		void onEnableStreaming(DsqlOperation sourceOperation, DSQLMapElem mapElem);

		void onDisableStreaming(DsqlOperation sourceOperation, DSQLMapElem mapElem);
	}
	
	/*
	 * Operations 
	 */
	
	void setStructure(StructNode newStructNode, DSQLMap.Side side);

	void removeStructure(DSQLMap.Side side);
	
	void modifyFragment(DSQLMapElem mapElem, int start, int replaceLength, String newText);

	void removeFragment(DSQLMapElem mapElem);

	void removeFragments(List<DSQLMapElem> mapElements);
	
	/**
	 * Intended for Enum symbol mappings
	 */
	void removeEnumSymbolMapping(List<DSQLMapElem> elements);

	/**
	 * canDropOnMapElem and performDropOnMapElem take the same pair of elements, so a caller can
	 * test a drop before performing it. The perform call still returns its own boolean result.
	 */
	boolean canDropOnMapElem(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem);

	boolean performDropOnMapElem(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem);

	/**
	 * Unlike performDropOnFragment, this check takes no offset, so its answer cannot depend on
	 * where inside the target fragment the drop lands.
	 */
	boolean canDropOnFragment(Object sourceElement, DSQLMapElem targetMapElem);

	boolean performDropOnFragment(Object sourceElement, DSQLMapElem targetMapElem, int targetOffset);

	void splitArray(DSQLMapArray arrayElem);

	void unrollFromArray(DSQLMapArray arrayElem);

	/**
	 * This method is varargs, so a call with no arguments passes an empty array rather than null.
	 */
	void delete(DSQLMapElem... mapElements);

	void moveUp(DSQLMapElem mapElem);

	void moveDown(DSQLMapElem mapElem);

	void deleteLines(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex);
	
	void commentLines(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex);
	
	void renameGroupAsAlias(DSQLMapElem mapElem, String oldName, String newName);
	
	void renameVariable(DSQLMapElem mapElem, String oldName, String newName);
	
	void setRepresentation(SchemaExternalConstants.Representation representation, DSQLMap.Side side);

	void enableStreaming(DSQLMapElem mapElem);

	void disableStreaming(DSQLMapElem mapElem);
	
	/**
	 * This overload takes no isInnerClause flag, and the implementing class decides which value it
	 * implies.
	 */
	void pasteFragmentFromClipboard(DSQLMapElem targetMapElem, DSQLMapElem sourceMapElem);

	void pasteFragmentFromClipboard(DSQLMapElem targetMapElem, DSQLMapElem sourceMapElem, boolean isInnerClause);
	
	void addDsqlMapOperationListener(DsqlMapOperationListener listener);

	void removeDsqlMapOperationListener(DsqlMapOperationListener listener);

	void indentFragment(DSQLMapElem mapElem);

	/**
	 * @param addInHistory true (the default) to record the operations in the history, false only to perform them.
	 */
	void setAddInHistory(boolean addInHistory);

	/**
	 * Reads back the flag set through setAddInHistory.
	 */
	boolean isAddInHistory();

}
