/*
 * Builds one composite paste that copies DSQL fragments from an original element tree onto a
 * destination tree of the same shape. createPastOperation walks both trees together through
 * visitDSQLMapElem, which only descends where the two element types agree, and each visit adds a
 * SetFragmentOperation for the current destination. Where a destination already holds a fragment,
 * sendMessage asks the user whether to overwrite it. The answer is kept in the shared doPast,
 * forall and cancel flags, so later elements of the same walk reuse it. A cancel discards the
 * whole composite.
 */
package org.talend.transform.dsql.map.services.operations;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapString;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

/**
 * Visitor that looks for all matching elem linked with the paste operation.
 * 
 */
public class PasteFragmentOperation {

	private DsqlMapServices dsqlMapServices;

	private DsqlMapElemPaths mapElemPaths; // shortcut to dsqlMapServices.getDsqlMapElemPaths()

	private IUndoContext undoContext;

	/**
	 * When true, sendMessage shows no dialog and the last value of doPast decides every overwrite;
	 * it is set by "Yes to all", "No to all", activateForAll or the three-argument
	 * createPastOperation.
	 */
	private boolean forall;

	/**
	 * Decision for destinations that already hold a fragment; destinations without one are written
	 * regardless of this flag.
	 */
	private boolean doPast = true;

	/**
	 * Set by the Cancel button; once true, every further visitDSQLMapElem returns at once and
	 * createPastOperation returns null.
	 */
	private boolean cancel;

	/**
	 * Copied from the forall argument of the three-argument overload and not reset elsewhere.
	 * While it is true, the two-argument overload skips initMessageOperation, so doPast and cancel
	 * keep the values left by the previous paste.
	 */
	private boolean test;

	public PasteFragmentOperation(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext) {
		this.dsqlMapServices = dsqlMapServices;
		this.undoContext = undoContext;
		this.mapElemPaths = dsqlMapServices.getDsqlMapElemPaths();
	}

	// the paste operation between two elem; if forall is true, no confirmation dialog is shown
	// and the message state is not reset
	public CompositeDsqlOperation createPastOperation(DSQLMapElem destinationElem,
			DSQLMapElem originalElem, boolean forall) {
		this.test = forall;
		this.forall = forall;
		return createPastOperation(destinationElem, originalElem);
	}

	// the paste operation between two elem, visitors the two elem element
	public CompositeDsqlOperation createPastOperation(DSQLMapElem destinationElem,
			DSQLMapElem originalElem) {
		// Without this reset, a Cancel or "No to all" from a previous paste would still apply to
		// this one.
		if (!test) {
			initMessageOperation();
		}
		CompositeDsqlOperation pastOperation = new CompositeDsqlOperation(
				dsqlMapServices, undoContext,
				Messages.getMessage("DsqlOperations.pastoperation"),
				destinationElem);
		pastOperation.setFocusElem(destinationElem);
		visitDSQLMapElem(destinationElem, originalElem, pastOperation);
		// The composite is returned only when the walk finished without Cancel; otherwise its
		// collected child operations are disposed.
		if (cancel) {
			pastOperation.dispose();
			return null; // No-op
		}
		return pastOperation;
	}

	// visitor the elem, if want to add two elems' script ,those elemType must matching,then a
	// setfragment operation created.
	private void visitDSQLMapElem(DSQLMapElem destinationElem,
			DSQLMapElem originalElem, CompositeDsqlOperation pastOperation) {
		if (cancel) {
			return;
		}

		DSQLMapElemType destinationType = destinationElem.getElemType();
		DSQLMapElemType originalType = originalElem.getElemType();

		switch (destinationType) {
		case RECORD:
			if (originalType.equals(DSQLMapElemType.RECORD)) {
				DSQLMapRecord recodDestination = (DSQLMapRecord) destinationElem;
				DSQLMapRecord recodOriginal = (DSQLMapRecord) originalElem;
				visitRecord(recodDestination, recodOriginal, pastOperation);
			}

			break;
		case ARRAY:
			if (originalType.equals(DSQLMapElemType.ARRAY)) {
				DSQLMapArray recodDestination = (DSQLMapArray) destinationElem;
				DSQLMapArray recodOriginal = (DSQLMapArray) originalElem;
				visitArray(recodDestination, recodOriginal, pastOperation);
			}
			break;
		case CHOICE:
			if (originalType.equals(DSQLMapElemType.CHOICE)) {
				DSQLMapChoice choiceDestination = (DSQLMapChoice) destinationElem;
				DSQLMapChoice choiceOriginal = (DSQLMapChoice) originalElem;
				visitChoice(choiceDestination, choiceOriginal, pastOperation);
			}
			break;
		case MAP:
			if (originalType.equals(DSQLMapElemType.MAP)) {
				DSQLMapMap mapDestination = (DSQLMapMap) destinationElem;
				DSQLMapMap mapOriginal = (DSQLMapMap) originalElem;
				visitMap(mapDestination, mapOriginal, pastOperation);
			}
			break;
		case MAP_ENTRY:
			if (originalType.equals(DSQLMapElemType.MAP_ENTRY)) {
				DSQLMapMapEntry mapDestination = (DSQLMapMapEntry) destinationElem;
				DSQLMapMapEntry mapOriginal = (DSQLMapMapEntry) originalElem;
				visitMapEntry(mapDestination, mapOriginal, pastOperation);
			}
			break;
		case REF:
			break; // Do nothing
		default:
			if (originalType.isPrimitive()
					|| originalType.equals(DSQLMapElemType.ENUM)) {
				visitPrimitive(destinationElem, originalElem, pastOperation);
			}
			break;
		}
	}

	// visitor the primitive elem, if the destination has no fragment or the user agrees,
	// a setFragment operation is created
	private void visitPrimitive(DSQLMapElem destinationElem,
			DSQLMapElem originalElem, CompositeDsqlOperation pastOperation) {
		if (destinationElem.getDsqlFragment() != null) {
			sendMessage(destinationElem, originalElem);
		}
		if (doPast || destinationElem.getDsqlFragment() == null) {
			SetFragmentOperation operation = new SetFragmentOperation(
					dsqlMapServices, undoContext, destinationElem,
					destinationElem.getDsqlFragment(),
					originalElem.getDsqlFragment());
			pastOperation.add(operation);
		}

	}

	// visitor the record ,if type of the two records,the two records will created a setFragment
	// operation, if some primitive of elems in the records are matched ,they will
	// created setFragment operation for pastoperation, if some other elems are matched the
	// visitUnrolledSplitElements were used
	private void visitRecord(DSQLMapRecord destinationRecod,
			DSQLMapRecord originalRecord, CompositeDsqlOperation pastOperation) {
		if (destinationRecod.getDsqlFragment() != null) {
			sendMessage(destinationRecod, originalRecord);
		}
		if (doPast || destinationRecod.getDsqlFragment() == null) {
			SetFragmentOperation operation = new SetFragmentOperation(
					dsqlMapServices, undoContext, destinationRecod,
					destinationRecod.getDsqlFragment(),
					originalRecord.getDsqlFragment());
			pastOperation.add(operation);
		}

		for (DSQLMapElem field : getPrimitiveElem(destinationRecod
				.getFieldsWithUnrolledSplits())) {
			for (DSQLMapElem field2 : getPrimitiveElem(originalRecord
					.getFieldsWithUnrolledSplits())) {
				if (field.getName().equals(field2.getName())) {
					visitDSQLMapElem(field, field2, pastOperation);
				}
			}
		}

		visitUnrolledSplitElements(
				getNonPrimitiveElem(destinationRecod
						.getFieldsWithUnrolledSplits()),
				getNonPrimitiveElem(originalRecord
						.getFieldsWithUnrolledSplits()), pastOperation);

	}

	/**
	 * After the array's own fragment, the item is visited only when both items are primitive or
	 * both are not, as judged by DsqlMapServicesUtils.isPrimitive with the id resolver rather than
	 * by element type.
	 */
	private void visitArray(DSQLMapArray arrayDestination,
			DSQLMapArray arrayOriginal, CompositeDsqlOperation pastOperation) {
		if (arrayDestination.getDsqlFragment() != null) {
			sendMessage(arrayDestination, arrayOriginal);
		}

		if (doPast || arrayDestination.getDsqlFragment() == null) {

			SetFragmentOperation operation = new SetFragmentOperation(
					dsqlMapServices, undoContext, arrayDestination,
					arrayDestination.getDsqlFragment(),
					arrayOriginal.getDsqlFragment());
			pastOperation.add(operation);
		}

		DSQLMapElem arrayItem = arrayDestination.getItem();
		DSQLMapElem arrayItemOrig = arrayOriginal.getItem();
		if(DsqlMapServicesUtils.isPrimitive(arrayItem, dsqlMapServices.getDsqlMapIdResolver())){
			if(DsqlMapServicesUtils.isPrimitive(arrayItemOrig, dsqlMapServices.getDsqlMapIdResolver())){
				visitArrayItems(arrayDestination, arrayOriginal, pastOperation);
			}
		}else if(!DsqlMapServicesUtils.isPrimitive(arrayItem, dsqlMapServices.getDsqlMapIdResolver()) &&
				 !DsqlMapServicesUtils.isPrimitive(arrayItemOrig, dsqlMapServices.getDsqlMapIdResolver())){
			visitArrayItems(arrayDestination, arrayOriginal, pastOperation);
		}

	}

	/**
	 * Items are paired only when both arrays are unrolled or both are not; a mismatch adds nothing
	 * for the item.
	 */
	private void visitArrayItems(DSQLMapArray arrayDestination,
			DSQLMapArray arrayOriginal, CompositeDsqlOperation pastOperation) {

		DSQLMapElem arrayItem = arrayDestination.getItem();
		DSQLMapElem arrayItemOrig = arrayOriginal.getItem();
		if (arrayDestination.isUnrolled()) {
			if (arrayOriginal.isUnrolled()) {
				visitDSQLMapElem(arrayItem, arrayItemOrig,
						pastOperation);
			}
		} else {
			if (!arrayOriginal.isUnrolled()) {
				visitDSQLMapElem(arrayItem, arrayItemOrig,
						pastOperation);
			}
		}
	}

	/**
	 * Entries are paired by position, not by key.
	 */
	private void visitMap(DSQLMapMap mapDestination, DSQLMapMap mapOriginal,
			CompositeDsqlOperation pastOperation) {
		if (mapDestination.getDsqlFragment() != null) {
			sendMessage(mapDestination, mapOriginal);
		}
		if (doPast || mapDestination.getDsqlFragment() == null) {

			SetFragmentOperation operation = new SetFragmentOperation(
					dsqlMapServices, undoContext, mapDestination,
					mapDestination.getDsqlFragment(),
					mapOriginal.getDsqlFragment());
			pastOperation.add(operation);
		}

		List<DSQLMapElem> entriesWithUnrolledSplits = mapDestination
				.getEntriesWithUnrolledSplits();

		List<DSQLMapElem> entriesWithUnrolledSplits2 = mapOriginal
				.getEntriesWithUnrolledSplits();
		visitUnrolledSplitElements(entriesWithUnrolledSplits,
				entriesWithUnrolledSplits2, pastOperation);

	}

	/**
	 * The key is visited before the value, so when both need a dialog, the key's question comes
	 * first.
	 */
	private void visitMapEntry(DSQLMapMapEntry mapEntry,
			DSQLMapMapEntry mapEntry2, CompositeDsqlOperation pastOperation) {
		if (mapEntry.getDsqlFragment() != null) {
			sendMessage(mapEntry, mapEntry2);
		}
		if (doPast || mapEntry.getDsqlFragment() == null) {

			SetFragmentOperation operation = new SetFragmentOperation(
					dsqlMapServices, undoContext, mapEntry,
					mapEntry.getDsqlFragment(), mapEntry2.getDsqlFragment());
			pastOperation.add(operation);
		}
		DSQLMapString key = mapEntry.getKey();
		DSQLMapElem value = mapEntry.getValue();

		DSQLMapString key2 = mapEntry2.getKey();
		DSQLMapElem value2 = mapEntry2.getValue();

		visitDSQLMapElem(key, key2, pastOperation);
		visitDSQLMapElem(value, value2, pastOperation);

	}

	/**
	 * choice1 is the destination and choice2 the original; alternatives are paired by position.
	 */
	private void visitChoice(DSQLMapChoice choice1, DSQLMapChoice choice2,
			CompositeDsqlOperation pastOperation) {
		if (choice1.getDsqlFragment() != null) {
			sendMessage(choice1, choice2);
		}

		if (doPast || choice1.getDsqlFragment() == null) {

			SetFragmentOperation operation = new SetFragmentOperation(
					dsqlMapServices, undoContext, choice1,
					choice1.getDsqlFragment(), choice2.getDsqlFragment());
			pastOperation.add(operation);
		}

		visitUnrolledSplitElements(
				choice1.getAlternativesWithUnrolledSplits(),
				choice2.getAlternativesWithUnrolledSplits(), pastOperation);
	}

	/**
	 * Pairs the two lists by position, accepting a pair only when both elements are unrolled, both
	 * are split, or both are neither. An empty second list pairs nothing.
	 */
	private void visitUnrolledSplitElements(
			List<DSQLMapElem> listWithUnrolledSplits1,
			List<DSQLMapElem> listWithUnrolledSplits2,
			CompositeDsqlOperation pastOperation) {

		// j never goes past the last index of the second list, so once that list is used up, every
		// remaining element of the first list is compared with its last element. Example: first
		// list [A, B] plain, second [U unrolled, V plain, W plain]. A against U mismatches and j
		// goes from 0 to 2; B then meets W and matches, so V is never visited.
		int j = 0;
		// A mismatch advances j one extra step for that element only.
		boolean noMatch = false;
		for (int i = 0; i < listWithUnrolledSplits1.size() && !listWithUnrolledSplits2.isEmpty(); i++) {

			DSQLMapElem currentElem = listWithUnrolledSplits1.get(i);
			DSQLMapElem origElem = listWithUnrolledSplits2.get(j);

			// An element that reports both unrolled and split is classed as unrolled, since that
			// test comes first.
			if (currentElem.isUnrolled()) {
				if (origElem.isUnrolled()) {
					visitDSQLMapElem(currentElem, origElem, pastOperation);
				} else {
					noMatch = true;
				}

			} else if (currentElem.isSplit()) {

				if (origElem.isSplit()) {
					visitDSQLMapElem(currentElem, origElem, pastOperation);
				} else {
					noMatch = true;
				}
			} else {
				if (!origElem.isSplit() && !origElem.isUnrolled()) {
					visitDSQLMapElem(currentElem, origElem, pastOperation);
				} else {
					noMatch = true;
				}

			}
			if (noMatch && j < (listWithUnrolledSplits2.size() - 1)) {
				j++;

			}
			noMatch = false;
			if (j < (listWithUnrolledSplits2.size() - 1)) {
				j++;
			}
		}

	}

	/**
	 * After this, any new operation would be built with null services and a null undo context.
	 */
	public void dispose() {
		undoContext = null;
		dsqlMapServices = null;
	}

	/**
	 * The first argument is the destination and the second the original, as every visit method
	 * passes them, and their absolute paths fill the question in that order. With forall already
	 * set, nothing is shown and the flags stay unchanged.
	 */
	private void sendMessage(DSQLMapElem sourceName, DSQLMapElem destinationName) {

		MessageDialog dialog = null;
		if (!forall) {

			dialog = new MessageDialog(Display.getDefault().getActiveShell(),
					Messages.getMessage("DsqlOperations.pastoperation.dialogue.title"),
					null,
					Messages.getMessage(
									"DsqlOperations.pastoperation.dialogue.question", mapElemPaths.getAbsolutePath(sourceName),
									mapElemPaths.getAbsolutePath(destinationName)),
					MessageDialog.QUESTION, new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.YES_TO_ALL_LABEL,
							IDialogConstants.NO_LABEL,
							IDialogConstants.NO_TO_ALL_LABEL,
							IDialogConstants.CANCEL_LABEL }, 0);
			int open = dialog.open();

			// The returned index follows the button array: 0 Yes, 1 Yes to all, 2 No, 3 No to all,
			// 4 Cancel. Any other value leaves the flags as they were.
			switch (open) {
			case 0:
				doPast = true;
				break;
			case 1:
				forall = true;
				doPast = true;
				break;
			case 2:
				doPast = false;
				break;
			case 3:
				doPast = false;
				forall = true;
				break;
			case 4:
				doPast = false;
				cancel = true;
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Restores the starting answer state: write, no cancel, ask again.
	 */
	private void initMessageOperation() {
		doPast = true;
		cancel = false;
		forall = false;

	}

	/**
	 * Suppresses the dialog from now on; a later two-argument createPastOperation with test false
	 * clears it again through initMessageOperation.
	 */
	public void activateForAll() {
		this.forall = true;

	}

	/**
	 * Keeps primitive and ENUM elements in their original order, the same test the default branch
	 * of visitDSQLMapElem applies to the original; getNonPrimitiveElem returns exactly the other
	 * elements.
	 */
	private List<DSQLMapElem> getPrimitiveElem(List<DSQLMapElem> allfields) {

		List<DSQLMapElem> result = new ArrayList<DSQLMapElem>();
		for (DSQLMapElem elem : allfields) {
			if (elem.getElemType().isPrimitive()
					|| elem.getElemType().equals(DSQLMapElemType.ENUM)) {
				result.add(elem);
			}
		}
		return result;
	}

	private List<DSQLMapElem> getNonPrimitiveElem(List<DSQLMapElem> allfields) {

		List<DSQLMapElem> result = new ArrayList<DSQLMapElem>();
		for (DSQLMapElem elem : allfields) {
			if (!elem.getElemType().isPrimitive()
					&& !elem.getElemType().equals(DSQLMapElemType.ENUM)) {
				result.add(elem);
			}
		}
		return result;
	}

}
