/*
 * Turns editor actions on a DSQL map into operation objects and runs each one through a single
 * execute path. That path covers text edits, fragment and enum-mapping removal, drag and drop,
 * array split and unroll, delete, move, line deletion and commenting, renames, representation,
 * streaming and structure. Text edits that continue one another are merged into one open
 * composite, so one undo reverts a run of typing; every other operation closes that composite
 * first. Operations go into the history unless the map API is read-only, and listeners get DONE
 * after each run. Undo and redo from the history reach them as UNDONE and REDONE through an
 * internal listener registered at construction.
 */
package org.talend.transform.dsql.map.editor.operations;

import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.content.internal.DSQLSymbolElem;
import org.talend.transform.dsql.map.editor.dnd.DsqlMapElemDnDProcessor;
import org.talend.transform.dsql.map.editor.dnd.DsqlViewerDnDProcessor;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.schema.SchemaExternalConstants;

public class DsqlOperationsImpl implements DsqlOperations {

	private static final int LIMIT = 100;
	
	private DsqlMapApi dsqlMapApi;

	private DsqlOperationListener internalOperationHistoryListener;
	
	private IUndoContext undoContext;
	
	/**
	 * The open composite that continuing text edits are appended to; null means the next text edit
	 * starts a new composite.
	 */
	private CompoModifyTextFragOperation lastExecutedCompositeDsqlOperation;
	/**
	 * Set only when an operation goes into the history or is relayed by undo or redo, so edits
	 * merged into a composite or run in read-only mode leave it unchanged.
	 */
	private DsqlOperation lastExecutedOperation;
	
	private DsqlMapElemDnDProcessor mapElemDndProcessor;
	private DsqlViewerDnDProcessor dsqlViewerDnDProcessor;
	
	private RenameOperations renameOperations;

	private ListenerList<DsqlOperationListener> operationListeners;

	private DsqlOperationHistory operationHistory;
	
	public DsqlOperationsImpl(DsqlMapApi dsqlMapApi) {
		this(dsqlMapApi, new DefaultDsqlOperationHistory());
	}

	public DsqlOperationsImpl(DsqlMapApi dsqlMapApi, DsqlOperationHistory operationHistory) {
		// Both fields must be set before init, which reads the map from dsqlMapApi and configures
		// the history.
		this.dsqlMapApi = dsqlMapApi;
		this.operationHistory = operationHistory;
		init();
	}

	private void init() {
		// Wrapping the map object gives one context shared by every operation built here, by the
		// two drag-and-drop processors and by the rename helper.
		undoContext = new ObjectUndoContext(dsqlMapApi.getDsqlMap());
		this.mapElemDndProcessor = new DsqlMapElemDnDProcessor(dsqlMapApi, undoContext);
		this.dsqlViewerDnDProcessor = new DsqlViewerDnDProcessor(dsqlMapApi, undoContext);
		operationListeners = new ListenerList<>();
		
		initOperationHistory();
	}
	
	protected void initOperationHistory() {
		operationHistory.setup(undoContext, LIMIT);
		// DONE is ignored because executeOperation notifies DONE itself; undo and redo clear the
		// open composite so that typing after an undo starts a fresh composite instead of
		// extending one that was reverted.
		internalOperationHistoryListener = new DsqlOperationListener() {
			@Override
			public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
				switch (eventType) {
				case UNDONE:
				case REDONE:
					lastExecutedCompositeDsqlOperation = null;
					lastExecutedOperation = operation;
					notifyListenersOnOperationExecuted(operation, eventType);
					break;
				default:
					// Do nothing
				}
			}
		};
		operationHistory.addOperationListener(internalOperationHistoryListener);
	}
	
	@Override
	public IUndoContext getUndoContext() {
		return undoContext;
	}
	
	protected RenameOperations getRenameOperations() {
		// Created on the first rename only; dispose releases it only if it exists.
		if (renameOperations == null) {
			renameOperations = new RenameOperations(dsqlMapApi, undoContext);
		}
		return renameOperations;
	}
	
	@Override
	public void modifyFragment(DSQLMapElem mapElem, int start, int replaceLength, String newText) {
		// Goes through execute like everything else, so this edit may be merged into the previous
		// one.
		ModifyTextFragmentOperation operation = new ModifyTextFragmentOperation(dsqlMapApi, undoContext, mapElem, start, replaceLength, newText);
		execute(operation);
	}

	@Override
	public void removeFragment(DSQLMapElem mapElem) {
		List<DSQLMapElem> elements = new ArrayList<DSQLMapElem>();
		elements.add(mapElem);
		removeFragments(elements);
	}
	
	@Override
	public void removeFragments(List<DSQLMapElem> mapElements) {
		// Empty list : no op
		if (mapElements.isEmpty()) {
			return;
		}
		// If one element with no children : really very simple operation 
		if (mapElements.size() == 1 && !DSQLMapModelUtils.hasChildren(mapElements.get(0))) {
			RemoveFragmentOperation operation = new RemoveFragmentOperation(dsqlMapApi, undoContext, mapElements.get(0));
			execute(operation);
		}
		// Several elements or children : composite operation 
		else {
			if (mapElements.size() != 1) {
				// Determine ancestors
				List<DSQLMapElem> finalMapElements = new ArrayList<DSQLMapElem>();
				// The call fills finalMapElements with the elements to walk and returns their
				// common ancestor, which becomes the element the composite is attached to.
				DSQLMapElem commonAncestor = DSQLMapModelUtils.getCommonAncestor(mapElements, finalMapElements);
				CompositeDsqlOperation compoOperation = createCompositeDsqlOperation(dsqlMapApi, undoContext, 
						commonAncestor, DsqlOperationUpdatePolicy.FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE,
						Messages.getMessage("DsqlOperations.removeFragments"));
				for (DSQLMapElem mapElem : finalMapElements) {
					populateRemoveFragments(compoOperation, mapElem);
				}
				execute(compoOperation);
			}
			else { // Single element but with children
				DSQLMapElem mapElem = mapElements.get(0);
				// Unlike the multi-element case, this composite always asks for focus, on undo and
				// redo as well as on execution.
				CompositeDsqlOperation compoOperation = new CompositeDsqlOperation(dsqlMapApi, undoContext, Messages.getMessage("DsqlOperations.removeFragments"), mapElem) {
					@Override
					public boolean needFocus(OperationEventType eventType) {
						return true;
					}
				};
				compoOperation.setUpdatePolicy(DsqlOperationUpdatePolicy.FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE);
				populateRemoveFragments(compoOperation, mapElem);
				execute(compoOperation);
			}
		}
	}
	
	/**
	 * Depth-first, parent before children; an element gets a removal only if its fragment has
	 * non-whitespace text, so a parent with a blank fragment and two filled children adds two
	 * operations.
	 */
	protected void populateRemoveFragments(CompositeDsqlOperation compoOperation, DSQLMapElem mapElem) {
		if (mapElem.getDsqlFragment() != null && !mapElem.getDsqlFragment().trim().isEmpty()) {
			RemoveFragmentOperation operation = new RemoveFragmentOperation(dsqlMapApi, undoContext, mapElem);
			compoOperation.add(operation);
		}
		if (DSQLMapModelUtils.hasChildren(mapElem)) {
			// Split children are unrolled here so that their fragments are removed too.
			List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
			for (DSQLMapElem child : children) {
				populateRemoveFragments(compoOperation, child);
			}
		}
	}

	@Override
	public void removeEnumSymbolMapping(List<DSQLMapElem> elements) {
		// Empty list : no op
		if (elements.isEmpty()) {
			return;
		}
		// Several elements : composite operation
		if (elements.size() != 1) {
			// Keyed by the enum element, or by its array when the enum is an array item; each
			// value lists selected symbols or marks the whole enum. Example: symbols A and B of
			// enum E give [A, B]; selecting E as well turns that entry into one full-enum removal.
			// If E comes first, later symbols of E are ignored.
			Map<DSQLMapElem, RemoveEnumMappingInfo> enumMappingInfo = new HashMap<>();
			for (DSQLMapElem mapElem : elements) {
				// if the element is an enum symbol : 
				//		if the enum symbol mapping was not registered : 
				//			create an entry with enum and symbol
				//		else
				//			add the symbol to the existing list
				if (DsqlMapEditorUtils.isEnumSymbol(mapElem)) {
					DSQLSymbolElem symbolElem = (DSQLSymbolElem) mapElem;
					DSQLMapElem elem = symbolElem.getEnum();
					// Same normalisation as in RemoveEnumMappingInfo, so symbols match an entry
					// created for an array of enum.
					if (DSQLMapModelUtils.isItemOfArray(elem)) {
						elem = DSQLMapModelUtils.getParent(elem);
					}
					// try to get existing info
					RemoveEnumMappingInfo info = enumMappingInfo.get(elem);
					if (info == null) {
						info = new RemoveEnumMappingInfo(symbolElem);
						enumMappingInfo.put(elem, info);
					}
					else if (!info.isFullEnumMapping()) {
						// Symbols are only appended while the entry is partial; once full, the
						// whole enum is removed anyway.
						info.addEnumSymbol(symbolElem);
					}
				}
				// if the element is an enum : 
				//		if the enum mapping was not registered : 
				//			create an entry without symbol
				//		else
				//			set null symbol to the existing list
				else if (DSQLMapModelUtils.isEnum(mapElem) || DSQLMapModelUtils.isArrayOfEnum(mapElem)) {
					// try to get existing info
					RemoveEnumMappingInfo info = enumMappingInfo.get(mapElem);
					if (info == null) {
						info = new RemoveEnumMappingInfo(mapElem);
						enumMappingInfo.put(mapElem, info);
					}
					else if (!info.isFullEnumMapping()) {
						info.setFullEnumMapping();
					}
				}
			}
			List<DSQLMapElem> elemList = new ArrayList<>(enumMappingInfo.keySet());
			List<DSQLMapElem> tempList = new ArrayList<>();
			// Only the returned ancestor is used; tempList is filled by the call but not read
			// afterwards.
			DSQLMapElem commonAncestor = DSQLMapModelUtils.getCommonAncestor(elemList, tempList);
			CompositeDsqlOperation compoOperation = createCompositeDsqlOperation(dsqlMapApi, undoContext, 
					commonAncestor, DsqlOperationUpdatePolicy.FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE,
					Messages.getMessage("DsqlOperations.removeEnumMappings"));
			for (Map.Entry<DSQLMapElem, RemoveEnumMappingInfo> entry : enumMappingInfo.entrySet()) {
				// Each key is passed in turn, in HashMap iteration order, not in selection order.
				compoOperation.setFocusElem(entry.getKey());
				RemoveEnumMappingInfo info = entry.getValue();
				if (info.isFullEnumMapping()) {
					RemoveEnumMappingOperation operation = new RemoveEnumMappingOperation(dsqlMapApi, undoContext, info.getMapElem());
					compoOperation.add(operation);
				}
				else {
					List<DSQLSymbolElem> enumSymbols = info.getEnumSymbols();
					for (DSQLSymbolElem enumSymbol : enumSymbols) {
						RemoveEnumSymbolMappingOperation operation = new RemoveEnumSymbolMappingOperation(dsqlMapApi, undoContext, enumSymbol);
						compoOperation.add(operation);
					}
				}
			}
			// Executed only when at least one enum or symbol produced an operation.
			if (!compoOperation.isEmpty()) {
				execute(compoOperation);
			}
		} else {
			// The single-element case applies the same classification without grouping; any other
			// kind of element does nothing.
			DsqlOperation operation = null;
			DSQLMapElem elem = elements.get(0);
			if (DsqlMapEditorUtils.isEnumSymbol(elem)) {
				operation = new RemoveEnumSymbolMappingOperation(dsqlMapApi, undoContext, (DSQLSymbolElem) elem);
			} else if (DSQLMapModelUtils.isEnum(elem) || DSQLMapModelUtils.isArrayOfEnum(elem)) {
				operation = new RemoveEnumMappingOperation(dsqlMapApi, undoContext, elem);
			}
			if (operation != null) {
				execute(operation);
			}
		}
	}

	/**
	 * Builds a composite attached to the given element with the given update policy; both
	 * multi-element removal paths use it.
	 */
	protected CompositeDsqlOperation createCompositeDsqlOperation(DsqlMapApi dsqlMapApi,
			IUndoContext undoContext, DSQLMapElem mapElem,
			DsqlOperationUpdatePolicy updatePolicy, String label) {
		CompositeDsqlOperation compoOperation = new CompositeDsqlOperation(dsqlMapApi, undoContext, label, mapElem);
		compoOperation.setUpdatePolicy(updatePolicy);
		return compoOperation;
	}

	@Override
	public boolean canDropOnMapElem(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		return mapElemDndProcessor.canDrop(sourceMapElem, targetMapElem);
	}

	@Override
	public boolean performDropOnMapElem(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		// A one-slot array lets the anonymous Runnable hand back its result, since a captured
		// local must be effectively final; showWhile runs it on the calling thread while showing
		// the busy cursor.
		final DsqlOperation[] dropOperation = new DsqlOperation[1];
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			@Override
			public void run() {
				dropOperation[0] = mapElemDndProcessor.createDropOperation(sourceMapElem, targetMapElem);
			}
		});
		// A null operation from the processor means the drop was refused, so false is returned and
		// nothing runs.
		if (dropOperation[0] != null) {
			execute(dropOperation[0]);
			return true;
		}
		return false;
	}

	@Override
	public boolean canDropOnFragment(Object sourceElement, DSQLMapElem targetMapElem) {
		return dsqlViewerDnDProcessor.canDrop(sourceElement, targetMapElem);
	}

	@Override
	public boolean performDropOnFragment(Object sourceElement, DSQLMapElem targetMapElem, int targetOffset) {
		// Unlike a drop on a map element, this one is built without a busy indicator.
		DsqlOperation dropOperation = dsqlViewerDnDProcessor.createDropOperation(sourceElement, targetMapElem, targetOffset);
		if (dropOperation != null) {
			execute(dropOperation);
			return true;
		}
		return false;
	}

	@Override
	public void splitArray(DSQLMapArray arrayElem) {
		SplitArrayOperation splitOperation = new SplitArrayOperation(dsqlMapApi, undoContext, arrayElem);
		execute(splitOperation);
	}

	@Override
	public void unrollFromArray(DSQLMapArray arrayElem) {
		UnrollFromArrayOperation unrollOperation = new UnrollFromArrayOperation(dsqlMapApi, undoContext, arrayElem);
		execute(unrollOperation);
	}

	@Override
	public void delete(DSQLMapElem... mapElements) {
		// At least one element is required, because both branches read mapElements[0]; with
		// several, the composite uses the first element's parent for refresh and never takes
		// focus.
		if (mapElements.length != 1) {
			DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElements[0]);
			CompositeDsqlOperation compoDeleteOp = new CompositeDsqlOperation(dsqlMapApi, undoContext, Messages.getMessage("DsqlOperations.delete"), parent) {
				@Override
				public boolean needRefresh(OperationEventType eventType) {
					return true;
				}
				@Override
				public DSQLMapElem getRefreshElement(OperationEventType eventType) {
					return parent;
				}
				@Override
				public boolean needFocus(OperationEventType eventType) {
					return false;
				}
			};
			compoDeleteOp.setUpdatePolicy(DsqlOperationUpdatePolicy.MAP_ELEM_DELETED);
			for (DSQLMapElem mapElem : mapElements) {
				DeleteMapElemOperation deleteOperation = new DeleteMapElemOperation(dsqlMapApi, undoContext, mapElem);
				compoDeleteOp.add(deleteOperation);
			}
			execute(compoDeleteOp);
		}
		else {
			DeleteMapElemOperation deleteOperation = new DeleteMapElemOperation(dsqlMapApi, undoContext, mapElements[0]);
			execute(deleteOperation);
		}
	}

	@Override
	public void moveUp(DSQLMapElem mapElem) {
		// The first constant is passed as the operation's label argument and the last as its
		// direction.
		MoveOperation moveOperation = new MoveOperation(dsqlMapApi, undoContext, MoveOperation.MOVE_UP, mapElem, MoveOperation.UP);
		execute(moveOperation);
	}

	@Override
	public void moveDown(DSQLMapElem mapElem) {
		MoveOperation moveOperation = new MoveOperation(dsqlMapApi, undoContext, MoveOperation.MOVE_DOWN, mapElem, MoveOperation.DOWN);
		execute(moveOperation);
	}

	@Override
	public void deleteLines(DSQLMapElem mapElem, int fromLineIndex,
			int toLineIndex) {
		// An element with a null or empty fragment has no lines to delete, so the method returns
		// at once.
		String fragment = mapElem.getDsqlFragment();
		if (fragment == null || fragment.isEmpty()) {
			return;
		}
		// Line indexes and offsets come from the script but are used as indexes into this
		// element's fragment, so the script must hold exactly that fragment.
		DsqlScript dsqlScript = dsqlMapApi.getDsqlScript();
		int nbrOfLines = dsqlScript.getNumberOfLines();
		try {
			int fromOffset = dsqlScript.getLineOffset(fromLineIndex);
			// -1 marks a deletion that reaches the last line.
			int toOffset = toLineIndex < nbrOfLines - 1 ? dsqlScript.getLineOffset(toLineIndex + 1) : -1;
			StringBuilder buf = new StringBuilder();
			if (fromOffset > 0) {
				if (toOffset < 0) {
					String lineDelimiter = dsqlScript.getDefaultLineDelimiter();
					buf.append(fragment.substring(0, fromOffset - lineDelimiter.length()));
				}
				else {
					buf.append(fragment.substring(0, fromOffset));
				}
			}
			if (toOffset > fromOffset) {
					buf.append(fragment.substring(toOffset, fragment.length()));
			}
			String updatedFragment = buf.toString();
			// The caret is put at the start of the first deleted line.
			DocSelection docSelection = new DocSelection(fromOffset);
			SetFragmentWithFocusOperation operation = new SetFragmentWithFocusOperation(dsqlMapApi, undoContext, mapElem, updatedFragment, docSelection);
			execute(operation);
		} catch (BadLocationException e) {
			// Do nothing
		}
	}

	@Override
	public void commentLines(DSQLMapElem mapElem, int fromLineIndex,
			int toLineIndex) {
		// A toggle: comments are removed only if every line in the range already starts with "//";
		// otherwise all of them get one.
		if (linesAreCommented(mapElem, fromLineIndex, toLineIndex)) {
			removeComments(mapElem, fromLineIndex, toLineIndex);
		}
		else {
			addComments(mapElem, fromLineIndex, toLineIndex);
		}
	}

	protected boolean linesAreCommented(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
		boolean commented = true;
		String fragment = mapElem.getDsqlFragment();
		DsqlScript dsqlScript = dsqlMapApi.getDsqlScript();
		try {
			for (int lineIndex = fromLineIndex; lineIndex <= toLineIndex; lineIndex++) {
				// A line shorter than two characters cannot start with "//", so the range counts
				// as uncommented.
				if (dsqlScript.getLineLength(lineIndex) < "//".length()) {
					commented = false;
					break;
				}
				int lineOffset = dsqlScript.getLineOffset(lineIndex);
				// Only the first two characters are checked, so an indented "//" does not count as
				// a comment.
				String linePrefix = fragment.substring(lineOffset, lineOffset + 2);
				if (!"//".equals(linePrefix)) {
					commented = false;
					break;
				}
			}
		} catch (BadLocationException e) {
			// A bad line index makes the range count as uncommented, so the toggle adds comments.
			commented = false;
		}
		return commented;
	}
	
	protected void addComments(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
		updateComments(mapElem, fromLineIndex, toLineIndex, true);
	}

	protected void removeComments(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
		updateComments(mapElem, fromLineIndex, toLineIndex, false);
	}

	protected void updateComments(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex, boolean add) {
		String fragment = mapElem.getDsqlFragment();
		DsqlScript dsqlScript = dsqlMapApi.getDsqlScript();
		int nbrOfLines = dsqlScript.getNumberOfLines();
		try {
			int lineIndex = fromLineIndex;
			int fromOffset = dsqlScript.getLineOffset(lineIndex);
			int lineOffset = fromOffset;
			StringBuilder buf = new StringBuilder();
			if (lineOffset > 0) {
				buf.append(fragment.substring(0, lineOffset));
			}
			// Number of characters skipped at the start of each line: none when adding, and the
			// two known to be "//" when removing.
			int offset = add ? 0 : 2;
			while (lineIndex <= toLineIndex) {
				if (add) {
					buf.append("//");
				}
				if (lineIndex < nbrOfLines - 1) {
					int nextLineOffset = dsqlScript.getLineOffset(lineIndex + 1);
					buf.append(fragment.substring(lineOffset + offset, nextLineOffset));
				}
				else {
					buf.append(fragment.substring(lineOffset + offset, fragment.length()));
				}
				lineIndex++;
				// lineOffset moves on only while another line exists; after the loop it points at
				// the first line past the range, which is copied unchanged.
				if (lineIndex < nbrOfLines) {
					lineOffset = dsqlScript.getLineOffset(lineIndex);
				}
			}
			if (lineIndex < nbrOfLines) {
				buf.append(fragment.substring(lineOffset, fragment.length()));
			}
			String updatedFragment = buf.toString();
			DocSelection docSelection = new DocSelection(fromOffset);
			SetFragmentWithFocusOperation operation = new SetFragmentWithFocusOperation(dsqlMapApi, undoContext, mapElem, updatedFragment, docSelection);
			execute(operation);
		} catch (BadLocationException e) {
			// Do nothing
		}
	}
	
	@Override
	public void renameGroupAsAlias(DSQLMapElem mapElem, String oldName, String newName) {
		// A null result means there is nothing to rename, so no operation runs.
		DsqlOperation renameOperation = getRenameOperations().renameGroupAsAlias(mapElem, oldName, newName);
		if (renameOperation != null) {
			execute(renameOperation);
		}
	}

	@Override
	public void renameVariable(DSQLMapElem mapElem, String oldName, String newName) {
		DsqlOperation renameOperation = getRenameOperations().renameVariable(mapElem, oldName, newName);
		if (renameOperation != null) {
			execute(renameOperation);
		}
	}
	
	@Override
	public void setRepresentation(SchemaExternalConstants.Representation representation, DSQLMap.Side side) {
		DSQLMapElem mapElem = DsqlMapEditorUtils.getDsqlMapElemRoot(dsqlMapApi.getDsqlMap(), side);
		// Runs only when the side has a root element and the representation is one of that root's
		// alternatives; otherwise nothing happens.
		if (mapElem != null && DSQLMapModelUtils.isOneOfAlternativeRepresentations(mapElem, representation)) {
			SetRepresentationOperation operation = new SetRepresentationOperation(dsqlMapApi, undoContext, mapElem, representation);
			execute(operation);
		}
	}
	
	@Override
	public void enableStreaming(DSQLMapElem mapElem) {
		EnableStreamingOperation operation = new EnableStreamingOperation(dsqlMapApi, undoContext, mapElem);
		execute(operation);
	}
	
	@Override
	public void disableStreaming(DSQLMapElem mapElem) {
		DisableStreamingOperation operation = new DisableStreamingOperation(dsqlMapApi, undoContext, mapElem);
		execute(operation);
	}
	
	@Override
	public void setStructure(StructNode newStructNode, DSQLMap.Side side) {
		// The operation targets the whole map and the side, not a single element.
		SetStructureOperation operation = new SetStructureOperation(dsqlMapApi, undoContext, dsqlMapApi.getDsqlMap(), newStructNode, side);
		execute(operation);
	}
	
	@Override
	public boolean canUndo() {
		return operationHistory.canUndo();
	}

	@Override
	public void undo() {
		// Listeners hear about the undo through the internal history listener, not from this
		// method.
		operationHistory.undo();
	}

	@Override
	public boolean canRedo() {
		return operationHistory.canRedo();
	}

	@Override
	public void redo() {
		operationHistory.redo();
	}
	
	protected void execute(DsqlOperation operation) {
		// Text edits go through the merging step; any other operation closes the open composite
		// first, so later typing never merges across it.
		if (operation instanceof ModifyTextFragmentOperation) {
			executeModifyTextFragmentOperation((ModifyTextFragmentOperation) operation);
		}
		else {
			lastExecutedCompositeDsqlOperation = null;
			executeOperation(operation);
		}
	}

	protected void executeOperation(DsqlOperation operation) {
		// In read-only mode the operation runs outside the history, so it cannot be undone.
		executeOperation(operation, !dsqlMapApi.isReadOnly());
	}
	
	protected void executeOperation(DsqlOperation operation, boolean addInHistory) {
		try {
			if (addInHistory) {
				operationHistory.execute(operation);
				lastExecutedOperation = operation;
			}
			else {
				// The operation is executed directly, with null for both arguments, and bypasses
				// the history.
				operation.execute(null, null);
			}
			notifyListenersOnOperationExecuted(operation, OperationEventType.DONE);
		} catch (ExecutionException e) {
			// A failing operation is wrapped with its label in an unchecked exception, and
			// listeners are not notified.
			throw new DsqlMapEditorException(Messages.getMessage("DsqlOperations.cannotExecute", operation.getLabel()), e);
		}
	}
	
	protected void executeModifyTextFragmentOperation(ModifyTextFragmentOperation operation) {
		// Determine if the operation has to be added to the last executed operation
		if (lastExecutedCompositeDsqlOperation != null) {
			// This local shadows the lastExecutedOperation field and refers to the last edit
			// inside the composite.
			DsqlOperation lastExecutedOperation = lastExecutedCompositeDsqlOperation.getLastOperation();
			if (lastExecutedOperation instanceof ModifyTextFragmentOperation) {
				ModifyTextFragmentOperation lastModifyTextFragOp = (ModifyTextFragmentOperation) lastExecutedOperation;
				// A merge needs the same element (by identity), the same kind, a kind other than
				// OTHER, and the new edit starting at the caret where the previous one ended.
				// Example: typing at caret 10 ends at 11, and a next edit of the same kind
				// starting at 11 merges.
				if ((lastModifyTextFragOp.getDSQLMapElem(OperationEventType.DONE) == operation.getDSQLMapElem(OperationEventType.DONE))
					&& (lastModifyTextFragOp.getKind() == operation.getKind())
					&& (operation.getKind() != ModifyTextFragmentOperation.Kind.OTHER)
					&& (lastModifyTextFragOp.getEndCaretOffset() == operation.getStartCaretOffset())) {
					// Add the operation and execute it immediately
					lastExecutedCompositeDsqlOperation.add(operation);
					// Run outside the history because the composite is already there; it only
					// grows, so one undo reverts every edit in it.
					executeOperation(operation, false);
				}
				else {
					lastExecutedCompositeDsqlOperation = null;
				}
			}
			else {
				lastExecutedCompositeDsqlOperation = null;
			}
		}
		// Create a new composite operation
		if (lastExecutedCompositeDsqlOperation == null) {
			// Reached either when no composite was open or when the checks above have just closed
			// it.
			createAndExecuteModifyFragmentCompositeOperation(operation);
		}
	}
	
	protected void createAndExecuteModifyFragmentCompositeOperation(ModifyTextFragmentOperation operation) {
		// The new composite takes its label and element from its first edit.
		CompoModifyTextFragOperation compositeOperation = new CompoModifyTextFragOperation(dsqlMapApi, getUndoContext(), operation.getLabel(), operation.getDSQLMapElem(OperationEventType.DONE));
		compositeOperation.add(operation);
		executeOperation(compositeOperation);
		// Kept open only after it has run successfully, so later edits can join it.
		lastExecutedCompositeDsqlOperation = compositeOperation;
	}
	
	@Override
	public DsqlOperation getLastExecutedOperation() {
		return lastExecutedOperation;
	}
	
	@Override
	public void addOperationListener(DsqlOperationListener listener) {
		operationListeners.add(listener);
	}

	@Override
	public void removeOperationListener(DsqlOperationListener listener) {
		operationListeners.remove(listener);
	}

	protected void notifyListenersOnOperationExecuted(final DsqlOperation operation, final OperationEventType eventType) {
		// Iterates over a snapshot, so listeners added or removed during notification do not
		// change this pass.
		Object[] listeners = operationListeners.getListeners();
		for (Object listener : listeners) {
			((DsqlOperationListener) listener).onOperationExecuted(operation, eventType);
		}
	}
	
	@Override
	public void dispose() {
		if (operationListeners != null) {
			operationListeners.clear();
		}
		this.lastExecutedCompositeDsqlOperation = null;
		this.undoContext = null;
		if (internalOperationHistoryListener != null) {
			// The history listener is removed before the history is disposed; after dispose the
			// API and undo context are null, so no other method may be called.
			operationHistory.removeOperationListener(internalOperationHistoryListener);
		}
		this.operationHistory.dispose();
		if (renameOperations != null) {
			renameOperations.dispose();
		}
		this.dsqlMapApi = null;
	}


	/**
	 * A null enumSymbols list means the whole enum mapping is removed; a list means only those
	 * symbols are. Built from an element, an entry starts full; built from a symbol, it starts
	 * with that symbol.
	 */
	private static class RemoveEnumMappingInfo {
		private DSQLMapElem mapElem;
		private List<DSQLSymbolElem> enumSymbols;
		
		public RemoveEnumMappingInfo(DSQLMapElem mapElem) {
			this.mapElem = mapElem;
		}

		public RemoveEnumMappingInfo(DSQLSymbolElem enumValueElem) {
			this.mapElem = enumValueElem.getEnum();
			// Normalised the same way as the map key in removeEnumSymbolMapping, so getMapElem
			// returns the array when the enum is one of its items.
			if (DSQLMapModelUtils.isItemOfArray(mapElem)) {
				this.mapElem = DSQLMapModelUtils.getParent(mapElem);
			}
			this.enumSymbols = new ArrayList<>();
			this.enumSymbols.add(enumValueElem);
		}
		
		public boolean isFullEnumMapping() {
			if (enumSymbols == null) {
				return true;
			}
			return false;
		}
		
		public void setFullEnumMapping() {
			// Must only be called on a partial entry, because the list is cleared before being set
			// to null; the caller checks isFullEnumMapping first.
			this.enumSymbols.clear();
			this.enumSymbols = null;
		}
		
		public void addEnumSymbol(DSQLSymbolElem enumSymbolElem) {
			// Same precondition: once the entry is full the list is null.
			this.enumSymbols.add(enumSymbolElem);
		}
		
		public DSQLMapElem getMapElem() {
			return mapElem;
		}
		
		public List<DSQLSymbolElem> getEnumSymbols() {
			return enumSymbols;
		}
	}
}
