package org.talend.transform.dsql.map.editor.operations;

import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Provides EMF-level services to manipulate dsql-map objects, or their associated user schemas (StructNode). All
 * services results are implemented as 'commands', ie operations that can be undone or redone through the common 'undo
 * requests systems' privided by Eclipse (such as key shortcut, menu, etc.).
 * <p>
 * Note that the operation results are not 'properly validated'. This approach is for usability purpose: if its result
 * is not valid, the operation is rollbacked and a failure is thrown. For hyperlinking purpose, the result may be
 * incorrect, even though valid.
 * </p>
 * 
 */
public interface DsqlOperations {

	/**
	 * Receives an OperationEventType of DONE, UNDONE or REDONE; a DsqlOperationUpdatePolicy maps
	 * that type to the update kind, side, forcing and delay.
	 */
	public interface DsqlOperationListener {

		/**
		 * LocalDsqlOperationHistory calls this only after the operation succeeded and its stacks
		 * were updated, so a listener sees the history already in its new state.
		 */
		void onOperationExecuted(DsqlOperation operation, OperationEventType eventType);
	}

	/**
	 * Operations are checked against this context: LocalDsqlOperationHistory.execute throws
	 * DsqlOperationException for an operation without the current undo context.
	 */
	public IUndoContext getUndoContext();

	/**
	 * The side tells which schema, input or output, receives the structure.
	 */
	public void setStructure(StructNode structure, DSQLMap.Side side);

	/**
	 * start and replaceLength are offsets in the fragment text of mapElem. For
	 * ModifyTextFragmentOperation, start + replaceLength must not exceed the fragment length, and
	 * a single inserted character (replaceLength 0) counts as an APPEND edit.
	 */
	public void modifyFragment(DSQLMapElem mapElem, int start, int replaceLength, String newText);

	public void removeFragment(DSQLMapElem mapElem);

	/**
	 * Batch form of removeFragment for several elems at once.
	 */
	public void removeFragments(List<DSQLMapElem> mapElems);

	/**
	 * Removes the case/when mapping containing the EnumSymbol of the specified elems, and also all the following ones.
	 * <b>Operation</b><br>
	 * given: <code>
			switch (TRANSLATE_TO_ESYMBOL(Cloths)) {
				case Cloths.JEANS: 'trousers'
				case Cloths.PANTS: 'trousers'
			}
		</code>
	 * <li>removes Cloths.PANTS: 'trousers' remains: <code>
		switch (TRANSLATE_TO_ESYMBOL(Cloths)) {
			case Cloths.JEANS: 'trousers'
		}
		</code>
	 * <li>removes Cloths.JEANS: 'trousers' remains: <code>
		FAIL
		</code>
	 */
	public void removeEnumSymbolMapping(List<DSQLMapElem> dsqlMapElems);

	/**
	 * Checks whether content represented by <b>dropped</b> can be dropped on <b>target</b>.
	 * <ul>
	 * <li>dropped is readOnly: returns false.</li>
	 * <li>dropped has a parent or a source: returns false.</li>
	 * </ul>
	 */
	public boolean canDropOnMapElem(DSQLMapElem dropped, DSQLMapElem target);

	/**
	 * Drops content represented by <b>dropped</b> on <b>target</b>.
	 * <ul>
	 * <li>set dropped as child of target.</li>
	 * <li>source of dropped is set to target if target is a leaf.</li>
	 * </ul>
	 * 
	 * @see {@link DsqlOperations#canDropOnMapElem(DSQLMapElem, DSQLMapElem)}
	 */
	public boolean performDropOnMapElem(DSQLMapElem dropped, DSQLMapElem target);

	/**
	 * Checks whether content represented by <b>dropped</b> can be dropped on <b>target</b>. The dropped content can be a
	 * {@link StructNode} or a {@link DSQLMapElem}.
	 * <ul>
	 * <li>the target is leaf element: returns false.</li>
	 * </ul>
	 */
	public boolean canDropOnFragment(Object dropped, DSQLMapElem target);

	/**
	 * Drops content represented by <b>dropped</b> on <b>target</b>. The dropped content can be a {@link StructNode} or
	 * a {@link DSQLMapElem}.
	 * <ul>
	 * <li>replace the target fragment by a new fragment statement.</li>
	 * </ul>
	 * 
	 * @see {@link DsqlOperations#canDropOnFragment(Object, DSQLMapElem)}
	 */
	public boolean performDropOnFragment(Object dropped, DSQLMapElem target, int index);

	/**
	 * Splits the specified array-elem into several elements.<br/>
	 * <ul>
	 * <li>The first element is set with the source and the fragment statement is deleted.</li>
	 * <li>The other elements are created without source but with same fragment statement and path.<br>
	 * The new elems are inserted after the first element.</li>
	 * </ul>
	 * Note that the origin of the split-elem can be retrieved through the 'unrollFromElemId' property and the
	 * split-position index is stored into the 'splitFromElemIndex' property.
	 * 
	 * <pre>
	 * e.g: [ELEM A}                            [ELEM A]  [ELEM A']
	 * 			  source:Customers          will-become   source:Customers
	 * 			  path:[Cloths]                           path:[Cloths]
	 * 			  'trousers' | 'capes'   =>                 fragment:'trousers'
	 * 			                                          unrollFromElemId:ELEM A
	 * 			                                          splitFromElemIndex:0
	 * 			                                          
	 * 			                                        [ELEM A"]
	 * 			                                          fragment:'capes'
	 * 			                                          unrollFromElemId:ELEM A
	 * 			                                          splitFromElemIndex:1
	 * </pre>
	 * 
	 * @see {@link DSQLMapElem#isUnrolledOrSplit()}
	 */
	public void splitArray(DSQLMapArray arrayElem);

	/**
	 * Removes the unrolled fragments produced by a former 'array split' operation.<br>
	 * This operation fails if the specified array-elem is a non-unrolled array.<br>
	 * The fragment and sub-elements of the specified elem are restored as 'top-level' fragment (ie with a source).
	 * <ul>
	 * <li>The unrolled elements are removed.</li>
	 * <li>The 'top-level' elem is restored (fragment statement, source, child elems).</li>
	 * <li>The unroll-source and unroll-index information is removed.</li>
	 * </ul>
	 * 
	 * <pre>
	 * e.g.: [ELEM A]                            
	 * 			  source:Customers          will-become    [ELEM A]
	 * 			  path:[Cloths]                              source:Customers
	 * 			  fragment:'trousers'                        path:[Cloths]
	 * 			  unrollFromElemId:ELEM A                    'trousers'
	 * 			  splitFromElemIndex:0                                     
	 * 			                            =>            
	 * 			[ELEM A"]
	 * 			  fragment:'capes'
	 * 			  unrollFromElemId:ELEM A
	 * 			  splitFromElemIndex:1
	 * 			                                    
	 * </pre>
	 * 
	 * @see {@link DsqlOperations#splitArray(DSQLMapArray)}
	 * @see {@link DSQLMapElem#isUnrolledOrSplit()}
	 */
	public void unrollFromArray(DSQLMapArray arrayElem);

	/**
	 * Removes the specified mapping elements and all their children (elem and/or fragment). If several elements are
	 * specified, the delete <b>cannot</b> be undone. In that case, the key shortcut should be protected. It's
	 * preferable to make this method available through the context menu, where the risk to perform 'undo' unexpectedly
	 * is no more present.
	 * <ul>
	 * <li>If <b>one</b> fragment element is selected (ie underlined). The behavior is the same than in case of deletion
	 * of the fragment-element.</li>
	 * <li>1) If <b>the only</b> series of empty or null predecessor elements (same path) contains <b>the first</b> of
	 * these elements and if those fragments and children are all selected, they are deleted.<br>
	 * 2) If <b>a non empty</b> series of elements is selected (ie fragment<>null), then the first of these elements is
	 * considered as the survivor. The survivor is completed with all the retrieved predecessors children and
	 * grand-children.<br>
	 * 3) The non selected elements are not deleted.</li>
	 * <li>If the elements are not in the same structural path (siblings case) and not predecessors of each others, the
	 * delete is partially executed: the 'more deletable' elements are predecessors of the non deletable elements. The
	 * other elements missing between them are deleted if all their predecessor elements (until the first non-selected)
	 * are also selected.<br>
	 * For instance, given: Trans_Cloths(A, B) => Cloths.Tshirt(C, D) => Cloths.Jeans(E) and the selected elements A, B,
	 * C, D, then the partially successfully deleted element is C. The other elements A, B, D, E are not deleted because
	 * the elements Trans_Cloths.A-B and Cloths.Jeans.E are the upper-selected elements 'before' the gap of
	 * not-selected.</li>
	 * </ul>
	 * 
	 * @param mapElems
	 * @throws {@link UnsupportedOperationException} if an element to delete is the output root.
	 * @throws {@link UnsupportedOperationException} if the predicted resulting fragment is not valid.
	 * @throws {@link UnsupportedOperationException} if the predicted resulting source is not valid (missing
	 *         source/fragment deleted).
	 */
	public void delete(DSQLMapElem... mapElems);

	/**
	 * Move up the selected fragment.
	 */
	public void moveUp(DSQLMapElem mapElem);

	/**
	 * Move down the selected fragment.
	 */
	public void moveDown(DSQLMapElem mapElem);

	/**
	 * Deletes the specified line-range of the fragment. The fragment can be also be deleted if the specified range
	 * matches the whole fragment content.<br>
	 * <br>
	 * e.g: delete(3, 4) on the below fragment:
	 * 
	 * <pre>
	 * [1]HELLO
	 * [2]WHO
	 * [3]|ARE
	 * [4]|YOU?
	 * [5]NICE
	 * ==>
	 * [1]HELLO
	 * [2]WHO
	 * [3]NICE
	 * </pre>
	 * 
	 * @param startLine
	 *            the startLine
	 * @param endLine
	 *            the endLine
	 */
	public void deleteLines(DSQLMapElem mapElem, int startLine, int endLine);

	/**
	 * Comments the specified line-range of the fragment. This operation adds the line comment-prefix at the beginning of
	 * each specified lines. If the fragment range matches the whole fragment content, then. This operation will fail if
	 * all the lines already lines comment.<br>
	 * <br>
	 * e.g: comment(3, 4) on the below fragment:
	 * 
	 * <pre>
	 * [1]HELLO
	 * [1/][2]/*
	 * [1/][3]WHO
	 * [4]ARE
	 * [5]YOU?
	 * ==>
	 * 1/* HELLO
	 * [1/][2]/*
	 * [1/][3]/* WHO
	 * [4]ARE
	 * [5]YOU?
	 * </pre>
	 * 
	 * @param startLine
	 *            the startLine
	 * @param endLine
	 *            the endLine
	 */
	public void commentLines(DSQLMapElem mapElem, int startLine, int endLine);

	/**
	 * Renames the group alias of the specified 'group project' elem. Only the group alias declaration is modified, not
	 * the later references.
	 */
	public void renameGroupAsAlias(DSQLMapElem mapElem, String oldName, String newName);

	/**
	 * Renames the specified function's variable. The function is represented by the function fragment maelem. This
	 * method renames all occurrence identifiers matching oldName, including: <br/>
	 * - variable declaration and excluding return variables of <i>aggregate</i> functions <br/>
	 * - variable usage <br/>
	 * - all occurrence in the variable schema.
	 * <p>
	 * Specified function must be declared before calling this operation.
	 */
	public void renameVariable(DSQLMapElem mapElem, String oldName, String newName);

	/**
	 * Sets the specified representation to all structural nodes of the specified side.
	 * <ul>
	 * <li>If a side is specified, then the input/output status is also set for this side.</li>
	 * </ul>
	 */
	public void setRepresentation(SchemaExternalConstants.Representation representation, DSQLMap.Side side);

	/**
	 * Enables the map streaming on specified mapElem: A streaming configuration is assigned to the dsql-map which
	 * specifies the mapShard as the holder-elem.
	 * <ul>
	 * <li>If a configuration is already assigned, then the holder-elem is replaced by specified.</li>
	 * </ul>
	 * 
	 * @param mapElem
	 *            mustn't be an output elem.
	 */
	public void enableStreaming(DSQLMapElem mapElem);

	/**
	 * Counterpart of enableStreaming.
	 */
	public void disableStreaming(DSQLMapElem mapElem);

	/**
	 * Check this before undo.
	 */
	public boolean canUndo();

	public void undo();

	/**
	 * Check this before redo.
	 */
	public boolean canRedo();

	public void redo();

	public DsqlOperation getLastExecutedOperation();

	public void addOperationListener(DsqlOperationListener listener);

	public void removeOperationListener(DsqlOperationListener listener);

	/**
	 * For LocalDsqlOperationHistory, dispose empties both stacks, so nothing can be undone or
	 * redone afterwards.
	 */
	public void dispose();
}
