/*
 * Turns a drag-and-drop of one map element onto another into a single undoable DSQL edit. Dispatch
 * methods choose a handler by the kinds of the source and target: root, record/map/choice, array,
 * primitive, enum or enum symbol. Each handler builds a DnDContext, then queues queries, path
 * fragments or SWITCH fragments as fragment operations on a shared CompositeDsqlOperation, and
 * returns the input context the target now reads from. generateConditionIfNeeded then walks up
 * matching parent groups to add conditions on optional or alternative targets. A recursive
 * auto-mapping pass pairs fields by name, expands references on demand and uses the AutoMapSession
 * stack to avoid expanding the same reference again along one path.
 */
package org.talend.transform.dsql.map.services.dnd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingElement;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.ModifyTextFragmentOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

/**
 * Base for drag-and-drop processors on map elements; subclasses pick which of these protected
 * handlers to call, and every handler appends to the composite operation it is given.
 */
public abstract class AbstractMapElemDnDProcessor extends AbstractDnDProcessor {

	protected AbstractMapElemDnDProcessor(DsqlMapServices dsqlMapServices, IUndoContext undoContext) {
		super(dsqlMapServices, undoContext);
	}

	/**
	 * Only a root target is handled here; any other target gives null, so the caller gets no
	 * operation to run.
	 */
	protected DsqlOperation dropRootOnto(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (isRoot(targetMapElem)) {
			return dropRootOntoRoot(sourceMapElem, targetMapElem);
		}
		return null;
	}

	/**
	 * Checks run in a fixed order: root target first, then a record/map/choice dropped onto an
	 * array of those kinds, then any primitive source. A source matching none of them gives null
	 * and leaves the composite unchanged.
	 */
	protected InputDsqlMapContext dropRootOnto(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (isRoot(targetMapElem)) {
			return dropRootOntoRoot(compositeOperation, sourceMapElem, targetMapElem);
		}

		if (isDropXOntoArrayOfY(sourceMapElem, targetMapElem, DSQLMapElemType.RECORD, DSQLMapElemType.MAP,
				DSQLMapElemType.CHOICE)) {
			return dropElementOntoArrayOfCompatibleElement(compositeOperation, sourceMapElem,
					(DSQLMapArray) targetMapElem);
		}

		if (isPrimitive(sourceMapElem)) {
			return dropPrimitiveOnto(compositeOperation, sourceMapElem, targetMapElem);
		}
		return null;
	}

	/**
	 * Always returns the new composite, even when the target is not free and the inner call queued
	 * nothing, in which case the composite is empty.
	 */
	protected DsqlOperation dropRootOntoRoot(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		CompositeDsqlOperation compositeOperation = createCompositeDsqlOperation(sourceMapElem, targetMapElem,
				Messages.getMessage("DnDProcessor.dropRootOntoRoot"));
		dropRootOntoRoot(compositeOperation, sourceMapElem, targetMapElem);
		return compositeOperation;
	}

	/**
	 * Builds the root query text from the source's bare name. For a record named orders the
	 * fragment is "FROM orders"; for a primitive source total dropped onto a primitive root it is
	 * "FROM total" then a newline then "SELECT total". The result is the iteration context entered
	 * from the root input context under that path; null means the target already had content and
	 * nothing was queued.
	 */
	protected InputDsqlMapContext dropRootOntoRoot(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (!isFree(targetMapElem)) {
			return null;
		}
		String sourcePath = sourceMapElem.getName();
		StringBuilder buf = new StringBuilder();
		buf.append("FROM ");
		buf.append(sourcePath);
		if (isPrimitive(sourceMapElem) && isPrimitive(targetMapElem)) {
			buf.append("\n");
			buf.append("SELECT ");
			buf.append(sourcePath);
		}

		// Replaces the whole target fragment; the context entered below depends on this FROM path,
		// so the two must use the same sourcePath.
		SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext, targetMapElem,
				buf.toString());
		compositeOperation.add(operation);

		InputDsqlMapContext rootInputContext = dsqlMapServices.getDsqlMapContext().getRootInputContext();

		return enterIterationContext(rootInputContext, true,
				targetMapElem, sourcePath);
	}

	/**
	 * Maps, and the choices and records below, share one handler; the source kind is not checked
	 * again there, only the target kind.
	 */
	protected InputDsqlMapContext dropMapOnto(CompositeDsqlOperation compositeOperation,
			DSQLMapMap sourceMapElem, DSQLMapElem targetMapElem) {
		return dropElementOnto(compositeOperation, sourceMapElem, targetMapElem);
	}

	protected InputDsqlMapContext dropChoiceOnto(CompositeDsqlOperation compositeOperation,
			DSQLMapChoice sourceChoiceElem, DSQLMapElem targetMapElem) {
		return dropElementOnto(compositeOperation, sourceChoiceElem, targetMapElem);
	}

	protected InputDsqlMapContext dropRecordOnto(CompositeDsqlOperation compositeOperation,
			DSQLMapRecord sourceRecordElem, DSQLMapElem targetMapElem) {
		return dropElementOnto(compositeOperation, sourceRecordElem, targetMapElem);
	}

	/**
	 * Only free targets are accepted. A record/map/choice target is filled in place, while an
	 * array of those kinds gets a query that iterates the array. Any other target, or a target
	 * that already has content, gives null.
	 */
	protected InputDsqlMapContext dropElementOnto(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (isFree(targetMapElem)) {
			if (isOneOfType(targetMapElem, DSQLMapElemType.RECORD, DSQLMapElemType.MAP, DSQLMapElemType.CHOICE)) {
				return dropElementOntoCompatibleElement(compositeOperation, sourceMapElem, targetMapElem);
			}
			if (isArrayOf(targetMapElem, DSQLMapElemType.RECORD, DSQLMapElemType.MAP, DSQLMapElemType.CHOICE)) {
				return dropElementOntoArrayOfCompatibleElement(compositeOperation, sourceMapElem,
						(DSQLMapArray) targetMapElem);
			}
		}
		return null;
	}

	/**
	 * Starts from the input context of the target's parent. Queries are generated only when the
	 * DnD context found candidate elements; otherwise the parent context is kept as is. Conditions
	 * on the enclosing groups are added in both cases.
	 */
	protected InputDsqlMapContext dropElementOntoCompatibleElement(
			CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
			DSQLMapElem targetMapElem) {
		InputDsqlMapContext inputContext = getParentInputContext(targetMapElem);

		DnDContext dndContext = getDndContext(sourceMapElem, targetMapElem, inputContext);

		if (dndContext.hasCandidates()) {
			inputContext = generateQueries(compositeOperation, sourceMapElem, targetMapElem, dndContext,
					inputContext);
		}

		generateConditionIfNeeded(compositeOperation, getParent(sourceMapElem), getParent(targetMapElem),
				inputContext);
		return inputContext;
	}

	/**
	 * Unlike the single-element case, the target array is always forced in as a candidate, so
	 * generateQueries always runs and the array gets its own iteration over the source.
	 */
	protected InputDsqlMapContext dropElementOntoArrayOfCompatibleElement(
			CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
			DSQLMapArray targetArrayElem) {
		InputDsqlMapContext inputContext = getParentInputContext(targetArrayElem);

		DnDContext dndContext = getDndContext(sourceMapElem, targetArrayElem, inputContext);
		dndContext.addCandidate(targetArrayElem);

		inputContext = generateQueries(compositeOperation, sourceMapElem, targetArrayElem, dndContext,
				inputContext);

		generateConditionIfNeeded(compositeOperation, getParent(sourceMapElem), getParent(targetArrayElem),
				inputContext);
		return inputContext;
	}

	/**
	 * Only free targets are accepted. A non-primitive array target takes the array-to-array path.
	 * An array of record/map/choice onto a single group takes the item-to-group path. An array of
	 * primitives as target matches neither check and gives null.
	 */
	protected InputDsqlMapContext dropArrayOnto(CompositeDsqlOperation compositeOperation,
			DSQLMapArray sourceArrayElem, DSQLMapElem targetMapElem) {
		if (isFree(targetMapElem)) {
			if (isArray(targetMapElem) && !isArrayOfPrimitive(targetMapElem)) {
				return dropArrayOntoArray(compositeOperation, sourceArrayElem, (DSQLMapArray) targetMapElem);
			}
			if (isDropArrayOfXOntoY(sourceArrayElem, targetMapElem, DSQLMapElemType.RECORD, DSQLMapElemType.MAP,
					DSQLMapElemType.CHOICE)) {
				return dropArrayOfElementOntoCompatibleElement(compositeOperation, sourceArrayElem,
						targetMapElem);
			}
		}
		return null;
	}

	/**
	 * The source array item and the target are each checked against the whole type list on their
	 * own, so an array of RECORD onto a CHOICE also returns true; the kinds need not be equal.
	 */
	protected boolean isDropArrayOfXOntoY(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem,
			DSQLMapElemType... types) {
		if (isArrayOf(sourceMapElem, types) && DSQLMapModelUtils.isOneOfType(targetMapElem, types)) {
			return true;
		}
		return false;
	}

	/**
	 * Mirror of isDropArrayOfXOntoY: the source kind and the target array's item kind are each
	 * checked against the list on their own, so a MAP onto an array of RECORD returns true.
	 */
	protected boolean isDropXOntoArrayOfY(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem,
			DSQLMapElemType... types) {
		if (DSQLMapModelUtils.isOneOfType(sourceMapElem, types) && isArrayOf(targetMapElem, types)) {
			return true;
		}
		return false;
	}

	/**
	 * The source array is added as an input ancestor when the context asks for it, so generated
	 * paths iterate through the array. A root target is forced in as a candidate so it gets a
	 * query. This call uses the generateQueries overload without the parent context, unlike the
	 * single-element handlers.
	 */
	protected InputDsqlMapContext dropArrayOfElementOntoCompatibleElement(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapElem targetMapElem) {
		InputDsqlMapContext inputContext = getParentInputContext(targetMapElem);

		DnDContext dndContext = getDndContext(sourceArrayElem, targetMapElem, inputContext);
		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		if (isRoot(targetMapElem)) {
			dndContext.addCandidate(targetMapElem);
		}

		if (dndContext.hasCandidates()) {
			inputContext = generateQueries(compositeOperation, sourceArrayElem, targetMapElem, dndContext);
		}

		generateConditionIfNeeded(compositeOperation, getParent(sourceArrayElem), getParent(targetMapElem),
				inputContext);
		return inputContext;
	}

	/**
	 * Wraps the array-to-array drop in its own labelled composite for callers that need a
	 * standalone operation.
	 */
	protected DsqlOperation dropArrayOntoArray(DSQLMapArray sourceArrayElem, DSQLMapArray targetArrayElem) {
		CompositeDsqlOperation compositeOperation = createCompositeDsqlOperation(sourceArrayElem,
				targetArrayElem,
				Messages.getMessage("DnDProcessor.dropArrayOntoArray", sourceArrayElem.getName(),
						targetArrayElem.getName()));
		dropArrayOntoArray(compositeOperation, sourceArrayElem, targetArrayElem);
		return compositeOperation;
	}

	/**
	 * Builds the DnD context without a parent input context. The source array is registered as an
	 * ancestor when needed, and the target array is always a candidate, so a query is always
	 * generated before the parent conditions are added.
	 */
	protected InputDsqlMapContext dropArrayOntoArray(CompositeDsqlOperation compositeOperation,
			DSQLMapArray sourceArrayElem, DSQLMapArray targetArrayElem) {
		DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem);
		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		dndContext.addCandidate(targetArrayElem);

		InputDsqlMapContext inputContext = generateQueries(compositeOperation, sourceArrayElem, targetArrayElem,
				dndContext);
		generateConditionIfNeeded(compositeOperation, getParent(sourceArrayElem),
				getParent(targetArrayElem), inputContext);
		return inputContext;
	}

	/**
	 * A primitive target that is a root gets a root query, and any other primitive target gets a
	 * path. An array of primitives gets an iteration query. Other targets give null.
	 */
	protected InputDsqlMapContext dropPrimitiveOnto(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (isPrimitive(targetMapElem)) {
			if (isRoot(targetMapElem)) {
				return dropPrimitiveOntoPrimitiveRoot(compositeOperation, sourceMapElem, targetMapElem);
			}
			return dropPrimitiveOntoPrimitive(compositeOperation, sourceMapElem, targetMapElem);
		}
		if (isArrayOfPrimitive(targetMapElem)) {
			return dropPrimitiveOntoArrayOfPrimitive(
					compositeOperation, sourceMapElem, (DSQLMapArray) targetMapElem);
		}

		return null;
	}

	/**
	 * An occupied root is left untouched and gives null. Otherwise the root is forced in as a
	 * candidate so generateQueries builds its query from the source.
	 */
	protected InputDsqlMapContext dropPrimitiveOntoPrimitiveRoot(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (!isFree(targetMapElem)) {
			return null;
		}
		DnDContext dndContext = getDndContext(sourceMapElem, targetMapElem);
		dndContext.addCandidate(targetMapElem);

		return generateQueries(compositeOperation, sourceMapElem, targetMapElem, dndContext);
	}

	/**
	 * The target array is always a candidate, so the drop always produces a query that fills the
	 * array from the source, followed by conditions on the parents.
	 */
	protected InputDsqlMapContext dropPrimitiveOntoArrayOfPrimitive(
			CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
			DSQLMapArray targetArrayElem) {
		DnDContext dndContext = getDndContext(sourceMapElem, targetArrayElem);
		dndContext.addCandidate(targetArrayElem);

		InputDsqlMapContext inputContext = generateQueries(compositeOperation,
				sourceMapElem, targetArrayElem, dndContext);

		generateConditionIfNeeded(compositeOperation, getParent(sourceMapElem),
				getParent(targetArrayElem), inputContext);

		return inputContext;
	}

	/**
	 * Three outcomes. With candidates a query is generated. An incompatible context gets an
	 * indexed path. A compatible one gets a path relative to the common ancestor and input
	 * ancestors. Both path branches prefix a condition when the target is an alternative, and
	 * conditions on the parent groups are added after any branch.
	 */
	protected InputDsqlMapContext dropPrimitiveOntoPrimitive(
			CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
			DSQLMapElem targetMapElem) {
		InputDsqlMapContext inputContext = null;
		inputContext = getParentInputContext(targetMapElem);

		DnDContext dndContext = getDndContext(sourceMapElem, targetMapElem, inputContext);

		if (dndContext.hasCandidates()) {
			inputContext = generateQueries(compositeOperation, sourceMapElem, targetMapElem, dndContext);

		} else if (!dndContext.isCompatible()) {
			StringBuffer buf = new StringBuffer();
			if (isAlternative(targetMapElem)) {
				String condition = generateCondition(sourceMapElem, targetMapElem,
						inputContext);
				if (condition != null) {
					buf.append(condition);
					buf.append(" ");
				}
			}

			// Align the target field path with the source mapElem
			String path = inputContext.getMapElementPath(sourceMapElem);
			if (path == null) {
				path = generatePathWithIndexes(sourceMapElem, targetMapElem,
						dndContext.getCommonAncestor(),
						dndContext.getInputAncestors(), dndContext.getIndexCount(), inputContext);
			}
			buf.append(path);

			SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
					targetMapElem, buf.toString());
			addDsqlOperation(compositeOperation, operation);

		} else {
			StringBuffer buf = new StringBuffer();
			// For an alternative target the condition comes first in the fragment, separated by
			// one space, ahead of the assigned path.
			if (isAlternative(targetMapElem)) {
				String condition = generateCondition(sourceMapElem, targetMapElem,
						inputContext);
				if (condition != null) {
					buf.append(condition);
					buf.append(" ");
				}
			}

			// Align the target field path with the source field path
			String path = getPath(dndContext.getCommonAncestor(),
					dndContext.getInputAncestors(), sourceMapElem, inputContext);

			// Inside a group-by target without GROUP AS, a source that is not a group key holds
			// many values per group, so it is wrapped as concat(path); for example a.b becomes
			// concat(a.b). Group keys and contexts with GROUP AS keep the bare path.
			boolean addConcat = false;
			if (isTargetGroupBy(inputContext)) {
				InputGroupByContext groupByContext = getTargetGroupByContext(inputContext);
				if (!groupByContext.hasGroupAs() && !groupByContext.isGroupKeyMapElem(sourceMapElem)) {
					addConcat = true;
				}
			}

			if (addConcat) {
				buf.append("concat(");
			}
			buf.append(path);
			if (addConcat) {
				buf.append(")");
			}

			SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
					targetMapElem, buf.toString());
			addDsqlOperation(compositeOperation, operation);
		}

		generateConditionIfNeeded(compositeOperation, getParent(sourceMapElem),
				getParent(targetMapElem), inputContext);
		return inputContext;
	}

	/**
	 * Dispatches an enum symbol taken from an array of enums by target kind. A primitive receives
	 * the literal. A symbol of a free enum or free array gets a new SWITCH. A symbol of an enum or
	 * array that already has content gets a CASE inserted into its existing SWITCH. Any other
	 * target gives null.
	 */
	protected InputDsqlMapContext dropSymbolOfArrayOnto(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLMapElem targetMapElem) {
		if (isPrimitive(targetMapElem)) {
			return dropSymbolOntoPrimitive(
					compositeOperation, sourceSymbolElem, targetMapElem);
		}
		if (isSymbolOfEnum(targetMapElem)) {
			DSQLSymbolElem targetSymbolElem = (DSQLSymbolElem) targetMapElem;
			DSQLMapEnum targetEnumElem = targetSymbolElem.getEnum();
			if (isFree(targetEnumElem)) {
				return dropSymbolOfArrayOntoSymbolOfFreeEnum(
						compositeOperation, sourceSymbolElem, targetSymbolElem);
			}
			return dropSymbolOfArrayOntoSymbolOfEnum(
					compositeOperation, sourceSymbolElem, targetSymbolElem);
		}
		if (isSymbolOfArray(targetMapElem)) {
			DSQLMapArray arrayOfEnum = getArrayOfEnum((DSQLSymbolElem) targetMapElem);
			if (isFree(arrayOfEnum)) {
				return dropSymbolOfArrayOntoSymbolOfFreeArray(
						compositeOperation, sourceSymbolElem, (DSQLSymbolElem) targetMapElem);
			}
			return dropSymbolOfArrayOntoSymbolOfArray(
					compositeOperation, sourceSymbolElem, (DSQLSymbolElem) targetMapElem);
		}
		return null;
	}

	/**
	 * Writes a one-case SWITCH on the source enum into a free target enum. For a source symbol RED
	 * mapped to ROUGE with STRING symbols, the fragment has the form SWITCH (path) { CASE 'RED' :
	 * 'ROUGE' }, prefixed by a condition when the target is an alternative.
	 */
	protected InputDsqlMapContext dropSymbolOfArrayOntoSymbolOfFreeEnum(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		DSQLMapEnum sourceEnumElem = sourceSymbolElem.getEnum();
		DSQLMapEnum targetEnumElem = targetSymbolElem.getEnum();

		InputDsqlMapContext inputContext = getParentInputContext(targetEnumElem);

		DnDContext dndContext = getDndContext(sourceEnumElem, targetEnumElem, inputContext);
		// The enum's fragment is written below as a SWITCH, so assign-part generation is turned
		// off for any queries created here.
		dndContext.setGenAssignPart(false);

		if (dndContext.hasCandidates()) {
			inputContext = generateQueries(compositeOperation, sourceEnumElem, targetEnumElem, dndContext);
			// The DnD context is rebuilt against the context returned by generateQueries so that
			// the compatibility test and the path below are computed relative to the new
			// iteration.
			dndContext = getDndContext(sourceEnumElem, targetEnumElem, inputContext);
		}

		StringBuilder buf = new StringBuilder();
		if (isAlternative(targetEnumElem)) {
			String condition = generateCondition(sourceEnumElem, targetEnumElem, inputContext);
			if (condition != null) {
				buf.append(condition);
				buf.append(" ");
			}
		}

		String path = null;
		if (!dndContext.isCompatible()) {
			path = generatePathWithIndexes(sourceEnumElem, targetEnumElem, dndContext.getCommonAncestor(),
					dndContext.getInputAncestors(), dndContext.getIndexCount(), inputContext);
		}
		else {
			path = getPath(dndContext.getCommonAncestor(), dndContext.getInputAncestors(),
					sourceEnumElem, inputContext);
		}

		// Only the dragged symbol pair is mapped; other symbols of the enums get no CASE.
		Map<DSQLSymbolElem, DSQLSymbolElem> enumSymbolsMapping = getSymbolsMapping(sourceSymbolElem, targetSymbolElem);

		String fragment = generateSwitchClauseForEnum(path, enumSymbolsMapping);
		buf.append(fragment);

		SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
				targetEnumElem, buf.toString());
		compositeOperation.add(operation);

		generateConditionIfNeeded(compositeOperation, getParent(sourceEnumElem),
				getParent(targetEnumElem), inputContext);
		return inputContext;
	}

	/**
	 * The target enum itself holds the SWITCH fragment that receives the new CASE.
	 */
	protected InputDsqlMapContext dropSymbolOfArrayOntoSymbolOfEnum(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		return dropSymbolOntoSymbol(
				compositeOperation, sourceSymbolElem, targetSymbolElem, targetSymbolElem.getEnum());
	}

	/**
	 * First generates the array query (the source array may be added as an ancestor, and the
	 * target array is always a candidate). Then it rewrites the plain path assigned in that
	 * freshly queued fragment into a one-case SWITCH for the dragged symbol.
	 */
	protected InputDsqlMapContext dropSymbolOfArrayOntoSymbolOfFreeArray(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		DSQLMapArray sourceArrayElem = getArrayOfEnum(sourceSymbolElem);
		DSQLMapArray targetArrayElem = getArrayOfEnum(targetSymbolElem);

		InputDsqlMapContext inputContext = getParentInputContext(targetArrayElem);

		DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem, inputContext);
		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		dndContext.addCandidate(targetArrayElem);

		inputContext = generateQueries(compositeOperation, sourceArrayElem, targetArrayElem, dndContext,
				inputContext);

		Map<DSQLSymbolElem, DSQLSymbolElem> symbolsMapping = getSymbolsMapping(sourceSymbolElem, targetSymbolElem);

		// Reads the fragment queued for targetArrayElem earlier in this same composite, so it must
		// run after generateQueries.
		replaceAssignPathBySwitchClause(compositeOperation, targetArrayElem, symbolsMapping);

		generateConditionIfNeeded(compositeOperation, getParent(sourceArrayElem),
				getParent(targetArrayElem), inputContext);
		return inputContext;
	}

	protected InputDsqlMapContext dropSymbolOfArrayOntoSymbolOfArray(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		// For a symbol of an array, the array element holds the SWITCH fragment that receives the
		// inserted CASE.
		return dropSymbolOntoSymbol(compositeOperation, sourceSymbolElem, targetSymbolElem,
				getArrayOfEnum(targetSymbolElem));
	}

	/**
	 * Same dispatch as for symbols of arrays, but the source symbol belongs to a single enum, so
	 * the free-array case queries from the enum rather than from an array.
	 */
	protected InputDsqlMapContext dropSymbolOfEnumOnto(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLMapElem targetMapElem) {
		if (isPrimitive(targetMapElem)) {
			return dropSymbolOntoPrimitive(
					compositeOperation, sourceSymbolElem, targetMapElem);
		}
		if (isSymbolOfEnum(targetMapElem)) {
			DSQLSymbolElem targetSymbolElem = (DSQLSymbolElem) targetMapElem;
			DSQLMapEnum targetEnumElem = targetSymbolElem.getEnum();
			if (isFree(targetEnumElem)) {
				return dropSymbolOfEnumOntoSymbolOfFreeEnum(
						compositeOperation, sourceSymbolElem, targetSymbolElem);
			}
			return dropSymbolOfEnumOntoSymbolOfEnum(
					compositeOperation, sourceSymbolElem, targetSymbolElem);
		}
		if (isSymbolOfArray(targetMapElem)) {
			DSQLSymbolElem targetSymbolElem = (DSQLSymbolElem) targetMapElem;
			DSQLMapArray targetArrayElem = getArrayOfEnum(targetSymbolElem);
			if (isFree(targetArrayElem)) {
				return dropSymbolOfEnumOntoSymbolOfFreeArray(
						compositeOperation, sourceSymbolElem, (DSQLSymbolElem) targetMapElem);
			}
			return dropSymbolOfEnumOntoSymbolOfArray(
					compositeOperation, sourceSymbolElem, (DSQLSymbolElem) targetMapElem);
		}
		return null;
	}

	/**
	 * The source enum, not an array, is dropped onto the target array with the array as candidate.
	 * The path assigned in the queued array fragment is then replaced by a one-case SWITCH for the
	 * dragged symbol.
	 */
	protected InputDsqlMapContext dropSymbolOfEnumOntoSymbolOfFreeArray(CompositeDsqlOperation compositeOperation,
			DSQLSymbolElem sourceSymbolElem, DSQLSymbolElem targetSymbolElem) {
		DSQLMapEnum sourceEnumElem = sourceSymbolElem.getEnum();
		DSQLMapArray targetArrayElem = getArrayOfEnum(targetSymbolElem);

		InputDsqlMapContext inputContext = getParentInputContext(targetArrayElem);

		DnDContext dndContext = getDndContext(sourceEnumElem, targetArrayElem, inputContext);
		dndContext.addCandidate(targetArrayElem);

		inputContext = generateQueries(compositeOperation, sourceEnumElem, targetArrayElem, dndContext,
				inputContext);

		Map<DSQLSymbolElem, DSQLSymbolElem> symbolsMapping = getSymbolsMapping(sourceSymbolElem, targetSymbolElem);

		replaceAssignPathBySwitchClause(compositeOperation, targetArrayElem, symbolsMapping);

		generateConditionIfNeeded(compositeOperation, getParent(sourceEnumElem),
				getParent(targetArrayElem), inputContext);
		return inputContext;
	}

	protected InputDsqlMapContext dropSymbolOfEnumOntoSymbolOfArray(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		return dropSymbolOntoSymbol(compositeOperation, sourceSymbolElem, targetSymbolElem,
				getArrayOfEnum(targetSymbolElem));
	}

	/**
	 * Renders a symbol as a literal for its enum's symbol type. STRING symbols are single-quoted
	 * unless they already carry quotes. LONG symbols get an L suffix, so 42 becomes 42L. Any other
	 * type is used as written.
	 */
	protected String getSymbolAsLiteral(DSQLSymbolElem sourceSymbolElem) {
		String symbol = sourceSymbolElem.getSymbol();

		switch (sourceSymbolElem.getEnum().getSymbolType()) {
		case STRING:
			return ExprValueUtils.hasQuotes(symbol) ? symbol : ExprValueUtils.singleQuote(symbol);
		case LONG:
			return new StringBuilder(String.valueOf(symbol)).append("L").toString();
		default:
			return symbol;
		}
	}

	/**
	 * Assigns the literal directly to the primitive target. It returns null because no query or
	 * iteration is created, so there is no new input context.
	 */
	protected InputDsqlMapContext dropSymbolOntoPrimitive(CompositeDsqlOperation compositeOperation,
			DSQLSymbolElem sourceSymbolElem, DSQLMapElem targetMapElem) {
		String literal = getSymbolAsLiteral(sourceSymbolElem);

		SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
				targetMapElem, literal);
		compositeOperation.add(operation);
		return null;
	}

	/**
	 * Scans the composite in insertion order and returns the new fragment of the first
	 * SetFragmentOperation whose element is mapElem, compared by identity. It returns null when
	 * none was queued, so a later operation on the same element is never seen here.
	 */
	protected String getDsqlFragment(CompositeDsqlOperation compositeOperation, DSQLMapElem mapElem) {
		for (DsqlOperation operation : compositeOperation.getOperations()) {
			if (operation instanceof SetFragmentOperation) {
				if (operation.getDSQLMapElem(OperationEventType.DONE) == mapElem) {
					return ((SetFragmentOperation) operation).getNewFragment();
				}
			}
		}
		return null;
	}

	/**
	 * Same as the array-symbol variant onto a free enum, except that the starting input context is
	 * taken from the target symbol's parent rather than from the target enum's parent.
	 */
	protected InputDsqlMapContext dropSymbolOfEnumOntoSymbolOfFreeEnum(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		DSQLMapEnum sourceEnumElem = sourceSymbolElem.getEnum();
		DSQLMapEnum targetEnumElem = targetSymbolElem.getEnum();

		InputDsqlMapContext inputContext = getParentInputContext(targetSymbolElem);

		DnDContext dndContext = getDndContext(sourceEnumElem, targetEnumElem, inputContext);
		dndContext.setGenAssignPart(false);

		if (dndContext.hasCandidates()) {
			inputContext = generateQueries(compositeOperation, sourceEnumElem, targetEnumElem, dndContext);
			dndContext = getDndContext(sourceEnumElem, targetEnumElem, inputContext);
		}

		StringBuilder buf = new StringBuilder();
		if (isAlternative(targetEnumElem)) {
			String condition = generateCondition(sourceEnumElem, targetEnumElem, inputContext);
			if (condition != null) {
				buf.append(condition);
				buf.append(" ");
			}
		}

		String path = null;
		if (!dndContext.isCompatible()) {
			path = generatePathWithIndexes(sourceEnumElem, targetEnumElem, dndContext.getCommonAncestor(),
					dndContext.getInputAncestors(), dndContext.getIndexCount(), inputContext);
		}
		else {
			path = getPath(dndContext.getCommonAncestor(), dndContext.getInputAncestors(),
					sourceEnumElem, inputContext);
		}

		String fragment = generateSwitchClauseForEnum(path, getSymbolsMapping(sourceSymbolElem, targetSymbolElem));
		buf.append(fragment);

		SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
				targetEnumElem, buf.toString());
		compositeOperation.add(operation);

		generateConditionIfNeeded(compositeOperation, getParent(sourceEnumElem), getParent(targetEnumElem),
				inputContext);
		return inputContext;
	}

	/**
	 * For a symbol of an enum that already has content, the enum holds the SWITCH that gets the
	 * extra CASE.
	 */
	protected InputDsqlMapContext dropSymbolOfEnumOntoSymbolOfEnum(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		return dropSymbolOntoSymbol(
				compositeOperation, sourceSymbolElem, targetSymbolElem, targetSymbolElem.getEnum());
	}

	/**
	 * Adds one CASE to an existing SWITCH in the holder's MODEL fragment. It gives null when the
	 * SWITCH is on a different element or already has a CASE for the source symbol. When the
	 * holder has no single SWITCH assignment, nothing is queued but the input context is still
	 * returned.
	 */
	protected InputDsqlMapContext dropSymbolOntoSymbol(
			CompositeDsqlOperation compositeOperation, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem, DSQLMapElem fragmentHolder) {
		DSQLMapEnum sourceEnum = sourceSymbolElem.getEnum();
		InputDsqlMapContext inputContext = getParentInputContext(targetSymbolElem);

		String fragment = getDsqlFragments().getFragment(fragmentHolder, DsqlFragments.FragmentType.MODEL);
		ELNode switchNode = DsqlMapServicesUtils.getSingleAssignNodeOfType(
				dsqlMapServices, fragment, ELNodeType.SWITCH);
		if (switchNode != null) {
			if (!isSwitchOnSourceElem(switchNode, sourceEnum, inputContext)) {
				return null;
			}

			if (isSymbolAlreadyMapped(switchNode, sourceSymbolElem)) {
				return null;
			}

			insertSymbolMapping(compositeOperation, switchNode, fragment,
					sourceSymbolElem, targetSymbolElem, fragmentHolder);
		}
		return inputContext;
	}

	/**
	 * True only when the SWITCH condition's first child is a path (HPATH) that the input context
	 * resolves, with index checking, to exactly one element equal to sourceElem. Any other
	 * condition shape, or a path resolving to several elements or none, gives false.
	 */
	protected boolean isSwitchOnSourceElem(ELNode switchNode, DSQLMapElem sourceElem,
			InputDsqlMapContext inputContext) {
		ELNode condNode = switchNode.getFirstChild(ELNodeType.CONDITION);
		if (condNode != null) {
			condNode = condNode.getFirstChild();
		}
		if (condNode != null && condNode.getType() == ELNodeType.HPATH) {
			String path = condNode.getImage();
			InputDsqlMapElements inputMapElements = inputContext.getInputMapElements(path, InputDsqlMapContext.CHECK_INDEXES);
			if (inputMapElements.isSingleElement()) {
				DSQLMapElem mapElem = inputMapElements.getMapElem();
				return sourceElem.equals(mapElem);
			}
		}
		return false;
	}

	/**
	 * Reads the first child of each CASE. Literal values are unquoted before the comparison, so
	 * CASE 'RED' matches a symbol RED. Non-literal case labels are ignored.
	 */
	protected boolean isSymbolAlreadyMapped(ELNode switchNode, DSQLSymbolElem sourceSymbolElem) {
		List<ELNode> caseNodes = switchNode.getChildren(ELNodeType.CASE);
		for (ELNode caseNode : caseNodes) {
			ELNode literalNode = caseNode.getChild(0);
			if (MaplangModelUtils.isLiteral(literalNode)) {
				String literal = MaplangModelUtils.getLiteral(literalNode);
				literal = ExprValueUtils.hasQuotes(literal) ? ExprValueUtils.unQuote(literal) : literal;
				if (sourceSymbolElem.getSymbol().equals(literal)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The CASE is inserted, with nothing removed, before the DEFAULT clause when there is one,
	 * otherwise at the SWITCH's end location. Parser locations are 1-based, hence the minus one on
	 * line and column. When the needed range or location is missing, offset stays -1 and nothing
	 * is queued.
	 */
	protected void insertSymbolMapping(CompositeDsqlOperation compositeOperation,
			ELNode switchNode, String fragment, DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem, DSQLMapElem fragmentHolder) {
		int offset = -1;

		DsqlScript dsqlScript = new DsqlScript();
		dsqlScript.setScript(fragment);

		ELNode defaultNode = switchNode.getFirstChild(ELNodeType.DEFAULT);
		// Indentation depends on the insertion point. Before DEFAULT the clause ends with a
		// newline and three spaces so DEFAULT keeps its indent. At the SWITCH end the clause
		// starts with three spaces instead.
		String caseClause = getCaseClauseForSymbolsMapping(sourceSymbolElem, targetSymbolElem,
				(defaultNode == null), (defaultNode != null));

		if (defaultNode != null) {
			Range defaultRange = defaultNode.getRange();
			if (defaultRange != null && defaultRange.hasBeginLocation()) {
				Location loc = defaultRange.getBeginLocation();
				offset = dsqlScript.getOffset(loc.getLine() - 1, loc.getColumn() - 1);
			}
		} else {
			Range switchRange = switchNode.getRange();
			if (switchRange != null && switchRange.hasEndLocation()) {
				Location loc = switchRange.getEndLocation();
				offset = dsqlScript.getOffset(loc.getLine() - 1, loc.getColumn() - 1);
			}
		}

		if (offset >= 0) {
			ModifyTextFragmentOperation operation = new ModifyTextFragmentOperation(dsqlMapServices,
					undoContext, fragmentHolder, offset, 0, caseClause);
			compositeOperation.add(operation);
		}
	}

	/**
	 * Formats one case line. For STRING enums RED and ROUGE with beginIndent set, it returns three
	 * spaces, then CASE 'RED' : 'ROUGE', then a newline. Other symbol types are written raw, with
	 * no L suffix. Quoting here is applied without checking for existing quotes, unlike
	 * getSymbolAsLiteral.
	 */
	protected String getCaseClauseForSymbolsMapping(DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem, boolean beginIndent, boolean endIndent) {
		StringBuilder buf = new StringBuilder();

		String sourceLiteral = sourceSymbolElem.getEnum().getSymbolType() == DSQLMapSymbolType.STRING
				? ExprValueUtils.singleQuote(sourceSymbolElem.getSymbol()) : sourceSymbolElem.getSymbol();
		String targetLiteral = targetSymbolElem.getEnum().getSymbolType() == DSQLMapSymbolType.STRING
				? ExprValueUtils.singleQuote(targetSymbolElem.getSymbol()) : targetSymbolElem.getSymbol();

		if (beginIndent) {
			buf.append("   ");
		}
		buf.append("CASE ");
		buf.append(sourceLiteral);
		buf.append(" : ");
		buf.append(targetLiteral);
		buf.append("\n");
		if (endIndent) {
			buf.append("   ");
		}
		return buf.toString();
	}

	/**
	 * An enum target gets a symbol-mapping SWITCH, and an array of enums gets its assigned path
	 * turned into a SWITCH. Any other target is handled as if the source were a plain primitive.
	 */
	protected InputDsqlMapContext dropEnumOnto(
			CompositeDsqlOperation compositeOperation, DSQLMapEnum sourceEnumElem,
			DSQLMapElem targetMapElem) {
		if (isEnum(targetMapElem)) {
			return dropEnumOntoEnum(compositeOperation, sourceEnumElem, (DSQLMapEnum) targetMapElem);
		}
		if (isArrayOfEnum(targetMapElem)) {
			return dropEnumOntoArrayOfEnum(compositeOperation, sourceEnumElem, (DSQLMapArray) targetMapElem);
		}
		return dropPrimitiveOnto(compositeOperation, sourceEnumElem, targetMapElem);
	}

	/**
	 * Sets a SWITCH on the source enum into the target enum. When both are the same enum, the
	 * SWITCH has only a DEFAULT that returns the path, so every value passes through unchanged.
	 * Otherwise symbols are paired by equal text.
	 */
	protected InputDsqlMapContext dropEnumOntoEnum(CompositeDsqlOperation compositeOperation,
			DSQLMapEnum sourceEnumElem, DSQLMapEnum targetEnumElem) {
		InputDsqlMapContext inputContext = getParentInputContext(targetEnumElem);

		DnDContext dndContext = getDndContext(sourceEnumElem, targetEnumElem, inputContext);
		dndContext.setGenAssignPart(false);

		if (dndContext.hasCandidates()) {
			inputContext = generateQueries(compositeOperation, sourceEnumElem, targetEnumElem, dndContext);
			dndContext = getDndContext(sourceEnumElem, targetEnumElem, inputContext);
		}

		StringBuilder buf = new StringBuilder();
		if (isAlternative(targetEnumElem)) {
			String condition = generateCondition(sourceEnumElem, targetEnumElem, inputContext);
			if (condition != null) {
				buf.append(condition);
				buf.append(" ");
			}
		}

		String path = null;
		if (!dndContext.isCompatible()) {
			path = generatePathWithIndexes(sourceEnumElem, targetEnumElem, dndContext.getCommonAncestor(),
					dndContext.getInputAncestors(), dndContext.getIndexCount(), inputContext);
		}
		else {
			path = getPath(dndContext.getCommonAncestor(), dndContext.getInputAncestors(),
					sourceEnumElem, inputContext);
		}

		Map<DSQLSymbolElem, DSQLSymbolElem> enumSymbolsMapping = null;
		// Identity mapping of symbols when the source and target enum are equals
		boolean addDefault = false;
		// Same-enum drops keep enumSymbolsMapping null, so no CASE lines are written and the
		// DEFAULT carries all values.
		if (DSQLMapModelUtils.areSameEnums(getDSQLMap(), sourceEnumElem, targetEnumElem)) {
			addDefault = true;
		}
		else {
			// Example: source symbols A, B, C and target symbols B, C, D give CASE lines for B and
			// C only; A gets no case.
			enumSymbolsMapping = getSymbolsAutoMapping(sourceEnumElem, targetEnumElem);
		}

		String switchClause = generateSwitchClauseForEnum(path, enumSymbolsMapping, addDefault);
		buf.append(switchClause);

		SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
				targetEnumElem, buf.toString());
		compositeOperation.add(operation);

		generateConditionIfNeeded(compositeOperation, getParent(sourceEnumElem),
				getParent(targetEnumElem), inputContext);
		return inputContext;
	}

	/**
	 * The cast of the target item to DSQLMapEnum assumes the caller has checked that the target is
	 * an array of enums, as dropEnumOnto does. The target array is always a candidate, so a query
	 * is queued before its assigned path is turned into a SWITCH.
	 */
	protected InputDsqlMapContext dropEnumOntoArrayOfEnum(
			CompositeDsqlOperation compositeOperation, DSQLMapEnum sourceEnumElem,
			DSQLMapArray targetArrayElem) {
		DSQLMapEnum targetEnumElem = (DSQLMapEnum) targetArrayElem.getItem();

		InputDsqlMapContext inputContext = getParentInputContext(targetArrayElem);

		DnDContext dndContext = getDndContext(sourceEnumElem, targetArrayElem, inputContext);
		dndContext.addCandidate(targetArrayElem);

		inputContext = generateQueries(compositeOperation, sourceEnumElem, targetArrayElem, dndContext,
				inputContext);

		Map<DSQLSymbolElem, DSQLSymbolElem> symbolsMapping = null;
		// Identity mapping of symbols when the source and target enum are equals
		boolean addDefault = false;
		if (DSQLMapModelUtils.areSameEnums(getDSQLMap(), sourceEnumElem, targetEnumElem)) {
			addDefault = true;
		}
		else {
			symbolsMapping = getSymbolsAutoMapping(sourceEnumElem, targetEnumElem);
		}

		replaceAssignPathBySwitchClause(compositeOperation, targetArrayElem, symbolsMapping, addDefault);

		generateConditionIfNeeded(compositeOperation, getParent(sourceEnumElem),
				getParent(targetArrayElem), inputContext);
		return inputContext;
	}

	/**
	 * Convenience overload with no DEFAULT clause.
	 */
	protected String generateSwitchClauseForEnum(String path,
			Map<DSQLSymbolElem, DSQLSymbolElem> enumSymbolsMapping) {
		return generateSwitchClauseForEnum(path, enumSymbolsMapping, false);
	}

	/**
	 * Builds SWITCH (path) {, one indented CASE line per mapping entry, an optional indented
	 * DEFAULT : path, then a closing brace. With path in.color, no mapping and addDefault true,
	 * the body is the single line DEFAULT : in.color. CASE order follows the map's iteration
	 * order, which is not defined for a HashMap.
	 */
	protected String generateSwitchClauseForEnum(String path, Map<DSQLSymbolElem, DSQLSymbolElem> enumSymbolsMapping,
			boolean addDefault) {
		StringBuilder buf = new StringBuilder();
		buf.append("SWITCH (");
		buf.append(path);
		buf.append(")");
		buf.append(" {");
		buf.append("\n");

		if (enumSymbolsMapping != null && !enumSymbolsMapping.isEmpty()) {
			for (Map.Entry<DSQLSymbolElem, DSQLSymbolElem> entry : enumSymbolsMapping.entrySet()) {
				buf.append(getCaseClauseForSymbolsMapping(entry.getKey(), entry.getValue(), true, false));
			}
		}
		if (addDefault) {
			buf.append("   ");
			buf.append("DEFAULT").append(" : ");
			buf.append(path);
			buf.append("\n");
		}

		buf.append("}");
		return buf.toString();
	}

	/**
	 * Pairs each source symbol with the target symbol that has the same text. Unmatched source
	 * symbols are skipped, so an empty map, and a SWITCH with no cases, is possible.
	 */
	protected Map<DSQLSymbolElem, DSQLSymbolElem> getSymbolsAutoMapping(DSQLMapEnum sourceEnumElem,
			DSQLMapEnum targetEnumElem) {
		Map<DSQLSymbolElem, DSQLSymbolElem> mapping = new HashMap<>();

		DSQLSymbolElem[] sourceSymbolElems = dsqlMapServices.getDsqlEnumSymbols().getSymbols(getDSQLMap(),
				sourceEnumElem);
		for (DSQLSymbolElem sourceSymbolElem : sourceSymbolElems) {
			DSQLSymbolElem targetSymbolElem = dsqlMapServices.getDsqlEnumSymbols()
					.getSymbol(getDSQLMap(), targetEnumElem, sourceSymbolElem.getSymbol());

			if (targetSymbolElem != null) {
				mapping.put(sourceSymbolElem, targetSymbolElem);
			}
		}
		return mapping;
	}

	/**
	 * Single-entry mapping used when one dragged symbol is mapped to one target symbol.
	 */
	protected Map<DSQLSymbolElem, DSQLSymbolElem> getSymbolsMapping(DSQLSymbolElem sourceSymbolElem,
			DSQLSymbolElem targetSymbolElem) {
		Map<DSQLSymbolElem, DSQLSymbolElem> map = new HashMap<>();
		map.put(sourceSymbolElem, targetSymbolElem);
		return map;
	}

	/**
	 * Default form also walks up to matching ancestor groups.
	 */
	protected void generateConditionIfNeeded(
			CompositeDsqlOperation compositeOperation, DSQLMapElem sourceGroupElem,
			DSQLMapElem targetGroupElem, InputDsqlMapContext inputContext) {
		generateConditionIfNeeded(compositeOperation, sourceGroupElem, targetGroupElem, inputContext, true);
	}

	/**
	 * A group gets a condition only when both sides are valid groups, the target is optional or an
	 * alternative, and the target is still free. The condition is built in the target parent's
	 * context, queued, and the target is registered as involved. When checkAncestor is set, the
	 * same test repeats on the parents while both parents have a parent of their own, share an
	 * element type, and carry the same non-null name.
	 */
	protected void generateConditionIfNeeded(
			CompositeDsqlOperation compositeOperation, DSQLMapElem sourceGroupElem,
			DSQLMapElem targetGroupElem, InputDsqlMapContext inputContext, boolean checkAncestor) {
		if (sourceGroupElem == null || targetGroupElem == null) {
			return;
		}
		/*
		 * Try to generate a possible condition if the drop targets a record, a choice or a map
		 */
		InputDsqlMapContext targetParentInputCtx = getParentInputContext(targetGroupElem, inputContext);
		if (isValidGroupForCondition(targetGroupElem) && isValidGroupForCondition(sourceGroupElem)) {
			if (!targetGroupElem.isMandatory() || isAlternative(targetGroupElem)) {
				if (isFree(targetGroupElem)) {
					String fragment = generateCondition(sourceGroupElem, targetGroupElem,
							targetParentInputCtx);
					if (fragment != null) {
						DsqlOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
								targetGroupElem, fragment);
						addDsqlOperation(compositeOperation, operation);
						// Registers the target group as involved once its condition has been
						// queued.
						registerInvolvedElement(targetGroupElem);
					}
				}
			}
		}
		if (checkAncestor && sourceGroupElem != null && targetGroupElem != null) {
			// Example: for Order.Customer.Address dropped onto Invoice.Customer.Address, the
			// Customer records match by type and name and are processed next. The walk then stops
			// at a parent sitting directly under a root, because that parent has no parent of its
			// own.
			DSQLMapElem sourceParent = getParent(sourceGroupElem);
			DSQLMapElem targetParent = getParent(targetGroupElem);
			// Try to generate conditions on ancestors, skipping parents located directly under the root
			// and only for containers of the same type mapped by names
			if (sourceParent != null && getParent(sourceParent) != null
					&& targetParent != null && getParent(targetParent) != null
					&& sourceParent.getElemType() == targetParent.getElemType()
					&& sourceParent.getName() != null
					// Both record, map entry or choice has same name
					&& sourceParent.getName().equals(targetParent.getName())) {
				generateConditionIfNeeded(compositeOperation, sourceParent, targetParent, inputContext, checkAncestor);
			}
		}
	}

	/**
	 * Only records, choices and maps that have a parent count as groups. Roots, null and items
	 * held directly by an array are rejected, so array items never get their own condition here.
	 */
	protected boolean isValidGroupForCondition(DSQLMapElem mapElem) {
		if ((mapElem == null)
				|| (!DSQLMapModelUtils.isRecord(mapElem)
						&& !DSQLMapModelUtils.isChoice(mapElem)
						&& !DSQLMapModelUtils.isMap(mapElem))
				|| (getParent(mapElem) == null)
				|| (getParent(mapElem).getElemType() == DSQLMapElemType.ARRAY)) {
			return false;
		}
		return true;
	}

	/**
	 * Dispatches an array of enums onto an enum or an array of enums. Any other target falls back
	 * to the array-of-primitives handling.
	 */
	protected InputDsqlMapContext dropArrayOfEnumOnto(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapElem targetMapElem) {
		if (isEnum(targetMapElem)) {
			return dropArrayOfEnumOntoEnum(
					compositeOperation, sourceArrayElem, (DSQLMapEnum) targetMapElem);
		}
		if (isArrayOfEnum(targetMapElem)) {
			return dropArrayOfEnumOntoArrayOfEnum(
					compositeOperation, sourceArrayElem, (DSQLMapArray) targetMapElem);
		}
		return dropArrayOfPrimitiveOnto(compositeOperation, sourceArrayElem, targetMapElem);
	}

	/**
	 * The array level is dropped: its item enum is mapped onto the single target enum, producing a
	 * SWITCH rather than an iteration.
	 */
	protected InputDsqlMapContext dropArrayOfEnumOntoEnum(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapEnum targetEnumElem) {
		DSQLMapEnum sourceEnumElem = (DSQLMapEnum) sourceArrayElem.getItem();
		return dropEnumOntoEnum(compositeOperation, sourceEnumElem, targetEnumElem);
	}

	/**
	 * Both items are assumed to be enums. The arrays get an iteration query, with the source array
	 * as ancestor when needed. The assigned item path is then turned into a SWITCH, either with a
	 * pass-through DEFAULT for the same enum or with CASE lines paired by symbol text.
	 */
	protected InputDsqlMapContext dropArrayOfEnumOntoArrayOfEnum(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapArray targetArrayElem) {
		DSQLMapEnum sourceEnumElem = (DSQLMapEnum) sourceArrayElem.getItem();
		DSQLMapEnum targetEnumElem = (DSQLMapEnum) targetArrayElem.getItem();

		InputDsqlMapContext inputContext = getParentInputContext(targetArrayElem);

		DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem, inputContext);
		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		dndContext.addCandidate(targetArrayElem);

		inputContext = generateQueries(compositeOperation, sourceArrayElem, targetArrayElem, dndContext,
				inputContext);

		Map<DSQLSymbolElem, DSQLSymbolElem> symbolsMapping = null;
		// Identity mapping of symbols when the source and target enum are equals
		boolean addDefault = false;
		if (DSQLMapModelUtils.areSameEnums(getDSQLMap(), sourceEnumElem, targetEnumElem)) {
			addDefault = true;
		}
		else {
			symbolsMapping = getSymbolsAutoMapping(sourceEnumElem, targetEnumElem);
		}

		replaceAssignPathBySwitchClause(compositeOperation, targetArrayElem, symbolsMapping, addDefault);

		generateConditionIfNeeded(compositeOperation, getParent(sourceArrayElem), getParent(targetArrayElem),
				inputContext);
		return inputContext;
	}

	/**
	 * Convenience overload with no DEFAULT clause.
	 */
	protected void replaceAssignPathBySwitchClause(
			CompositeDsqlOperation compositeOperation, DSQLMapArray targetArrayElem,
			Map<DSQLSymbolElem, DSQLSymbolElem> symbolsMapping) {
		replaceAssignPathBySwitchClause(compositeOperation, targetArrayElem, symbolsMapping, false);
	}

	/**
	 * Rewrites the single path assigned in the fragment already queued for the array into a SWITCH
	 * on that path, and queues the result as a further SetFragmentOperation for the same array.
	 * When no such path assignment exists, nothing is queued.
	 */
	protected void replaceAssignPathBySwitchClause(
			CompositeDsqlOperation compositeOperation, DSQLMapArray targetArrayElem,
			Map<DSQLSymbolElem, DSQLSymbolElem> symbolsMapping, boolean addDefault) {
		String fragment = getDsqlFragment(compositeOperation, targetArrayElem);

		ELNode pathNode = DsqlMapServicesUtils.getSingleAssignNodeOfType(
				dsqlMapServices, fragment, ELNodeType.HPATH);
		if (pathNode != null) {
			DsqlScript dsqlScript = new DsqlScript();
			dsqlScript.setScript(fragment);

			String path = pathNode.getImage();

			String switchClause = generateSwitchClauseForEnum(path, symbolsMapping, addDefault);

			Location beginLoc = pathNode.getRange().getBeginLocation();
			Location endLoc = pathNode.getRange().getEndLocation();

			int startOffset = dsqlScript.getOffset(beginLoc.getLine() - 1, beginLoc.getColumn() - 1);
			int endOffset = dsqlScript.getOffset(endLoc.getLine() - 1, endLoc.getColumn());
			int replaceLength = endOffset - startOffset;

			String newFragment = DocTextUtils.replace(fragment, startOffset, replaceLength, switchClause);
			SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext,
					targetArrayElem, newFragment);
			compositeOperation.add(operation);
		}
	}

	/**
	 * A primitive target receives a copy, an aggregation or a query. An array of primitives
	 * receives an iteration. Any other array goes through the general array path. Non-array,
	 * non-primitive targets give null.
	 */
	protected InputDsqlMapContext dropArrayOfPrimitiveOnto(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapElem targetMapElem) {
		if (isPrimitive(targetMapElem)) {
			return dropArrayOfPrimitiveOntoPrimitive(
					compositeOperation, sourceArrayElem, targetMapElem);
		}
		if (isArrayOfPrimitive(targetMapElem)) {
			return dropArrayOfPrimitiveOntoArrayOfPrimitive(
					compositeOperation, sourceArrayElem, (DSQLMapArray) targetMapElem);
		}
		if (DSQLMapModelUtils.isArray(targetMapElem)) {
			return dropArrayOfPrimitiveOntoArray(
					compositeOperation, sourceArrayElem, (DSQLMapArray) targetMapElem);
		}

		return null;
	}

	/**
	 * The source and target are not used; only the label and this processor's services and undo
	 * context shape the composite.
	 */
	protected CompositeDsqlOperation createCompositeDsqlOperation(DSQLMapElem sourceMapElem,
			DSQLMapElem targetMapElem, String compositeOpLabel) {
		return createCompositeDsqlOperation(dsqlMapServices, undoContext, null, compositeOpLabel);
	}

	/**
	 * Standalone form that wraps the array-to-field drop in its own labelled composite.
	 */
	protected DsqlOperation dropArrayOfPrimitiveOntoPrimitive(DSQLMapArray sourceArrayElem,
			DSQLMapElem targetMapElem) {
		CompositeDsqlOperation compositeOperation = createCompositeDsqlOperation(sourceArrayElem,
				targetMapElem, Messages.getMessage("DnDProcessor.dropArrayOntoField",
						sourceArrayElem.getName(), targetMapElem.getName()));
		dropArrayOfPrimitiveOntoPrimitive(compositeOperation, sourceArrayElem, targetMapElem);
		return compositeOperation;
	}

	/**
	 * Candidates lead to a query. When the context has input ancestors, the values are aggregated
	 * instead. A compatible context, such as a drop onto the same array's item or an array child,
	 * copies the path. When none apply, nothing is set and a null context is passed on to the
	 * condition step.
	 */
	protected InputDsqlMapContext dropArrayOfPrimitiveOntoPrimitive(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapElem targetMapElem) {
		InputDsqlMapContext inputContext = null;

		DnDContext dndContext = getDndContext(sourceArrayElem, targetMapElem);
		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		if (dndContext.hasCandidates()) {
			inputContext = generateQueries(compositeOperation, sourceArrayElem, targetMapElem, dndContext);

		} else if (dndContext.hasInputAncestors()) {
			inputContext = generateAggregationQuery(compositeOperation, sourceArrayElem,
					targetMapElem, dndContext.getCommonAncestor(), dndContext.getInputAncestors());
		} else if (dndContext.isCompatible()) {
			// If dnd on the same array item or on an array child, let's create a copy
			inputContext = dsqlMapServices.getDsqlMapContext().getParentInputContext(targetMapElem);

			String fragment = getPath(dndContext.getCommonAncestor(), sourceArrayElem,
					inputContext);
			addDsqlOperation(compositeOperation, new SetFragmentOperation(dsqlMapServices,
					undoContext, targetMapElem, fragment));
		}
		generateConditionIfNeeded(compositeOperation, getParent(sourceArrayElem), getParent(targetMapElem),
				inputContext);
		return inputContext;
	}

	/**
	 * The target array is always a candidate, so values flow through an iteration query; the
	 * source array becomes an ancestor when the context requires it.
	 */
	protected InputDsqlMapContext dropArrayOfPrimitiveOntoArrayOfPrimitive(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapArray targetArrayElem) {
		InputDsqlMapContext inputContext = getParentInputContext(targetArrayElem);

		DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem, inputContext);
		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		dndContext.addCandidate(targetArrayElem);

		inputContext = generateQueries(compositeOperation, sourceArrayElem, targetArrayElem, dndContext,
				inputContext);

		generateConditionIfNeeded(compositeOperation, getParent(sourceArrayElem),
				getParent(targetArrayElem), inputContext);
		return inputContext;
	}

	/**
	 * Standalone form that wraps the primitive-array-to-array drop in its own labelled composite.
	 */
	protected DsqlOperation dropArrayOfPrimitiveOntoArray(DSQLMapArray sourceArrayElem,
			DSQLMapArray targetArrayElem) {
		CompositeDsqlOperation compositeOperation = createCompositeDsqlOperation(sourceArrayElem,
				targetArrayElem, Messages.getMessage("DnDProcessor.dropArrayOntoArray",
						sourceArrayElem.getName(), targetArrayElem.getName()));
		dropArrayOfPrimitiveOntoArray(compositeOperation, sourceArrayElem, targetArrayElem);
		return compositeOperation;
	}

	/**
	 * Same as the array-of-primitives case but without a parent input context when building the
	 * DnD context; the target array is always a candidate.
	 */
	protected InputDsqlMapContext dropArrayOfPrimitiveOntoArray(
			CompositeDsqlOperation compositeOperation, DSQLMapArray sourceArrayElem,
			DSQLMapArray targetArrayElem) {
		DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem);
		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		dndContext.addCandidate(targetArrayElem);

		InputDsqlMapContext inputContext = generateQueries(compositeOperation,
				sourceArrayElem, targetArrayElem, dndContext);

		generateConditionIfNeeded(compositeOperation, getParent(sourceArrayElem), getParent(targetArrayElem),
				inputContext);
		return inputContext;
	}

	/**
	 * With one index to fill, the next free position is inferred from sibling mappings. With more
	 * than one, every index defaults to zero. Zero or a negative count gives null.
	 */
	protected String generatePathWithIndexes(DSQLMapElem sourceMapElem,
			DSQLMapElem targetMapElem, DSQLMapElem theAncestor, List<DSQLMapElem> ancestorsIn,
			int indexCount, InputDsqlMapContext inputContext) {
		if (indexCount == 1) {
			return generatePathWithIndex(sourceMapElem, targetMapElem, theAncestor, ancestorsIn, inputContext);
		}
		if (indexCount > 1) {
			return generatePathWithDefaultIndexes(sourceMapElem, targetMapElem, theAncestor, ancestorsIn,
					indexCount, inputContext);
		}

		return null;
	}

	protected String generatePathWithDefaultIndexes(DSQLMapElem sourceMapElem,
			DSQLMapElem targetMapElem, DSQLMapElem theAncestor, List<DSQLMapElem> ancestorsIn,
			int defaultIndexesCount, InputDsqlMapContext inputContext) {
		// A new int array holds zeros, so with two indexes the path is built with [0] and [0].
		int[] indexes = new int[defaultIndexesCount];
		InputDsqlMapContext parentInputContext = (inputContext == null)
				? dsqlMapServices.getDsqlMapContext().getParentInputContext(targetMapElem) : inputContext;
		return getPathWithIndexes(theAncestor, ancestorsIn, sourceMapElem, parentInputContext,
				indexes);
	}

	/**
	 * Scans the target's siblings from last to first. The first sibling whose only mapping comes
	 * from the same source, and whose MODEL fragment is an unconditional plain path assignment,
	 * decides the index: the number in the first brackets plus one. For example Line[0].Period
	 * gives index 1. Without such a sibling the index stays 0.
	 */
	protected String generatePathWithIndex(DSQLMapElem sourceMapElem,
			DSQLMapElem targetMapElem, DSQLMapElem theAncestor, List<DSQLMapElem> ancestorsIn,
			InputDsqlMapContext inputContext) {
		int arrayIndex = 0;
		List<DSQLMapElem> siblings = dsqlMapServices.getSiblings(targetMapElem, true);
		if (!siblings.isEmpty()) {
			int size = siblings.size();
			for (int i = size - 1; i >= 0; i--) {
				DSQLMapElem sibling = siblings.get(i);
				if (hasSingleMapping(sibling, sourceMapElem)) {
					FragmentNode fragmentNode = dsqlMapServices.getDsqlFragments().getFragmentNode(
							sibling, DsqlFragments.FragmentType.MODEL);
					if (fragmentNode != null && fragmentNode.getType() == FragmentNode.Type.FULL_EXPRESSION) {
						FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
						if (!fragExprNode.hasConditionalAssignContentNodes() && fragExprNode.hasAssignContentNode()
								&& fragExprNode.getAssignContentNode().hasExpressionNode()) {
							ELNode elNode = fragExprNode.getAssignContentNode().getExpressionNode().getELNode();
							String path = null;
							// A path may be the expression itself or the single child of a ROOT
							// node; other expression shapes are skipped.
							if (elNode.getType() == ELNodeType.HPATH) { // e.g StructureBill.Line[0].Period
								path = elNode.getImage();
							} else if (elNode.getType() == ELNodeType.ROOT && elNode.hasSingleChild()
									&& elNode.getChild(0).getType() == ELNodeType.HPATH) {
								path = elNode.getChild(0).getImage();
							}
							if (path != null) {
								int dotIndex = path.indexOf("["); // e.g StructureBill.Line[0].Period ->
																		// indexOf("[") = 18
								if (dotIndex >= 0) {
									// Only the first bracket pair is read, so for A[2].B[5] the
									// index taken is 2.
									String indexStr = path.substring(path.indexOf("[") + 1, path.indexOf("]"));
									int siblingArrayIndex = -1;
									// A non-numeric index, such as a variable, is ignored and the
									// scan moves on to earlier siblings.
									try {
										siblingArrayIndex = Integer.parseInt(indexStr);
										arrayIndex = siblingArrayIndex + 1;
										// Stops at the nearest qualifying sibling, so the last one
										// mapped from this source sets the next index.
										break;
									} catch (NumberFormatException e) {
									}
								}
							}

						}
					}
				}
			}
		}
		// When the caller passed no context, the target's parent input context is used.
		InputDsqlMapContext parentInputContext = (inputContext == null)
				? dsqlMapServices.getDsqlMapContext().getParentInputContext(targetMapElem) : inputContext;
		return getPathWithIndexes(theAncestor, ancestorsIn, sourceMapElem, parentInputContext,
				arrayIndex);
	}

	/**
	 * True only when the target has exactly one mapping element and its left side is the source
	 * itself, compared by identity. Unmapped targets, or targets fed from several sources, give
	 * false.
	 */
	protected boolean hasSingleMapping(DSQLMapElem targetMapElem, DSQLMapElem sourceMapElem) {
		DsqlMapping dsqlMapping = dsqlMapServices.getDsqlMapping();
		if (dsqlMapping.isMapped(targetMapElem)) {
			List<DsqlMappingElement> mappingElements = dsqlMapping.getMappingElements(targetMapElem);
			if (mappingElements.size() == 1) {
				DsqlMappingElement mappingElement = mappingElements.get(0);
				if (mappingElement.getLeftMappedElement() == sourceMapElem) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns non-REF elements as they are. Without a session, a REF is always expanded. With a
	 * session, a recursive reference, or one already expanded on this side by any open step, gives
	 * null so the auto-map stops there. Otherwise the id is recorded in the current step before
	 * expanding. A step must have been pushed first, since recording peeks the step stack.
	 */
	protected DSQLMapElem getNonReferenceMapElem(DSQLMapElem mapElem, Side side,
			AutoMapSession session) {
		DSQLMapElem nonRefMapElem = mapElem;
		if (DSQLMapElemType.REF.equals(mapElem.getElemType())) {
			if (session != null) {
				DSQLMapRef dsqlMapRef = getDSQLMapRef(mapElem);
				// Avoid to expand recursive reference
				if (DSQLMapModelUtils.isRecursiveReference(dsqlMapRef)) {
					return null;
				}
				// Avoid to expand a ref already expanded during the auto mapping
				String refId = getRefId(mapElem);
				if (session.isRefAlreadyExpanded(refId, side)) {
					return null;
				}
				session.refExpanded(refId, side);
			}
			nonRefMapElem = dsqlMapServices.expand(mapElem, side);
		}
		return nonRefMapElem;
	}

	/**
	 * A null session is tolerated, so non-auto-map callers can share this code.
	 */
	protected void enterAutoMapOnRef(AutoMapSession autoMapSession) {
		if (autoMapSession != null) {
			autoMapSession.enterAutoMapOnRef();
		}
	}

	/**
	 * Must pair with enterAutoMapOnRef so the step stack unwinds; callers do this in finally
	 * blocks.
	 */
	protected void exitAutoMapOnRef(AutoMapSession autoMapSession) {
		if (autoMapSession != null) {
			autoMapSession.exitAutoMapOnRef();
		}
	}

	/**
	 * A direct reference is returned as is, and a ref-or-expanded wrapper yields its inner
	 * reference; anything else gives null.
	 */
	protected DSQLMapRef getDSQLMapRef(DSQLMapElem mapElem) {
		if (mapElem instanceof DSQLMapRef) {
			return (DSQLMapRef) mapElem;
		}
		if (mapElem instanceof DSQLMapRefOrExpanded) {
			return ((DSQLMapRefOrExpanded) mapElem).getMapElemRef();
		}
		return null;
	}

	/**
	 * Reads the reference id the same way as getDSQLMapRef; null for elements that are neither
	 * kind.
	 */
	protected String getRefId(DSQLMapElem mapElem) {
		if (mapElem instanceof DSQLMapRef) {
			return ((DSQLMapRef) mapElem).getRefId();
		}
		if (mapElem instanceof DSQLMapRefOrExpanded) {
			return ((DSQLMapRefOrExpanded) mapElem).getMapElemRef().getRefId();
		}
		return null;
	}

	/**
	 * Expansion without a session, so there is no recursion or duplicate tracking.
	 */
	protected DSQLMapElem getNonReferenceMapElem(DSQLMapElem mapElem, Side side) {
		return getNonReferenceMapElem(mapElem, side, null);
	}

	/**
	 * Auto-mapping applies only between structures. Enum symbols, primitives and arrays of
	 * primitives on either side rule it out.
	 */
	protected boolean canTryAutoMap(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (isEnumSymbol(sourceMapElem) || isEnumSymbol(targetMapElem)) {
			return false;
		}
		if (isPrimitive(sourceMapElem) || isPrimitive(targetMapElem)) {
			return false;
		}
		if (isArrayOfPrimitive(sourceMapElem) || isArrayOfPrimitive(targetMapElem)) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the recursive auto-map into a separate composite and merges its operations only if the
	 * user did not cancel, so a cancelled run adds nothing at all. A null monitor is replaced by a
	 * no-op monitor in the session.
	 */
	protected void tryAutoMap(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, ProgressMonitor progressMonitor) {
		AutoMapSession autoMapSession = new AutoMapSession().setProgressMonitor(progressMonitor);
		autoMapSession.setParamExprsInUse(
				dsqlMapServices.getDsqlParameterizedExpressions().hasUsedParameterizedExpressions());
		CompositeDsqlOperation automapOperations = createCompositeDsqlOperation(sourceMapElem, targetMapElem,
				Messages.getMessage("Automapping {0} to {1}", sourceMapElem.getName(), targetMapElem.getName()));
		tryAutoMap(automapOperations, sourceMapElem, targetMapElem, autoMapSession);

		if (!autoMapSession.isCancelled()) {
			compositeOperation.addAll(automapOperations.getOperations());
		}
	}

	/**
	 * Recursive step. It refuses targets that cannot be edited because of virtual fragments when
	 * parameterized expressions are in use. It pushes a ref step when either side is a reference,
	 * resolves references, and returns false on cancellation, recursion or deleted elements. It
	 * then maps compatible pairs directly, or unwraps one array level on either side. The finally
	 * block pops the step on every exit.
	 */
	protected boolean tryAutoMap(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, AutoMapSession autoMapSession) {
		// Check virtual fragment creation is allowed when parameterized expressions are used
		if (autoMapSession.isParamExprsInUse() && VirtualFragmentUtils
				.isNotEditableDueToVirtualFragments(dsqlMapServices, targetMapElem)) {
			return false;
		}
		// Check if expansion of REF is needed
		boolean ref = isRef(sourceMapElem) || isRef(targetMapElem);
		if (ref) {
			enterAutoMapOnRef(autoMapSession);
		}
		try {
			if (autoMapSession.isCancelled()) {
				return false;
			}
			DSQLMapElem nonRefSourceMapElem = getNonReferenceMapElem(
					sourceMapElem, Side.INPUT, autoMapSession);
			DSQLMapElem nonRefTargetMapElem = getNonReferenceMapElem(
					targetMapElem, Side.OUTPUT, autoMapSession);

			if (nonRefSourceMapElem == null || nonRefTargetMapElem == null
					|| nonRefSourceMapElem.isDeleted() || nonRefTargetMapElem.isDeleted()) {
				return false;
			}
			// Each visited pair advances the monitor by one unit and shows the source name as the
			// subtask.
			autoMapSession.updateWork(new StringBuilder("Automap ").append(nonRefSourceMapElem.getName())
					.toString());

			if (areCompatibleForAutomap(nonRefSourceMapElem, nonRefTargetMapElem)) {
				return autoMap(compositeOperation, nonRefSourceMapElem, nonRefTargetMapElem, autoMapSession);
			}
			// An array of groups onto a single group maps the array's item onto the target; the
			// opposite case below maps the source onto the target array's item.
			if (isDropArrayOfXOntoY(nonRefSourceMapElem, nonRefTargetMapElem, DSQLMapElemType.RECORD, DSQLMapElemType.MAP,
					DSQLMapElemType.CHOICE)) {
				return autoMap(compositeOperation, ((DSQLMapArray) nonRefSourceMapElem).getItem(),
						nonRefTargetMapElem, autoMapSession);
			}
			if (isDropXOntoArrayOfY(nonRefSourceMapElem, nonRefTargetMapElem, DSQLMapElemType.RECORD, DSQLMapElemType.MAP,
					DSQLMapElemType.CHOICE)) {
				return autoMap(compositeOperation, nonRefSourceMapElem,
						((DSQLMapArray) nonRefTargetMapElem).getItem(), autoMapSession);
			}
			return false;
		} finally {
			if (ref) {
				exitAutoMapOnRef(autoMapSession);
			}
		}
	}

	/**
	 * Equal element types always match. Records accept records, maps, map entries and choices.
	 * Choices accept records and choices. Maps accept records and maps. Map entries accept records
	 * and map entries. Any other kind, including arrays of differing kinds, matches only when both
	 * sides are primitive.
	 */
	protected boolean areCompatibleForAutomap(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (sourceMapElem.getElemType() == targetMapElem.getElemType()) {
			return true;
		}
		switch (sourceMapElem.getElemType()) {
		case RECORD:
			if (!isRecord(targetMapElem) && !isMap(targetMapElem) && !isMapEntry(targetMapElem)
					&& !isChoice(targetMapElem)) {
				return false;
			}
			break;
		case CHOICE:
			if (!isRecord(targetMapElem) && !isChoice(targetMapElem)) {
				return false;
			}
			break;
		case MAP:
			if (!isRecord(targetMapElem) && !isMap(targetMapElem)) {
				return false;
			}
			break;
		case MAP_ENTRY:
			if (!isRecord(targetMapElem) && !isMapEntry(targetMapElem)) {
				return false;
			}
			break;
		default:
			if (isPrimitive(sourceMapElem) && isPrimitive(targetMapElem)) {
				break;
			}
			return false;
		}
		return true;
	}

	/**
	 * Dispatches on the source kind. The ARRAY branch casts the target too, relying on the caller
	 * having matched element types. Primitives are mapped only onto free targets; an occupied
	 * target gives false and keeps its content.
	 */
	protected boolean autoMap(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, AutoMapSession autoMapSession) {
		switch (sourceMapElem.getElemType()) {
		case RECORD:
			return autoMapRecords(compositeOperation, (DSQLMapRecord) sourceMapElem, targetMapElem, autoMapSession);
		case ARRAY:
			return autoMapArrays(compositeOperation, (DSQLMapArray) sourceMapElem,
					(DSQLMapArray) targetMapElem, autoMapSession);
		case CHOICE:
			return autoMapChoices(compositeOperation, (DSQLMapChoice) sourceMapElem,
					targetMapElem, autoMapSession);
		case MAP:
			return autoMapMaps(compositeOperation, (DSQLMapMap) sourceMapElem, targetMapElem, autoMapSession);
		case MAP_ENTRY:
			return autoMapMapEntries(compositeOperation, (DSQLMapMapEntry) sourceMapElem,
					targetMapElem, autoMapSession);
		default:
			if (isFree(targetMapElem)) {
				autoMapPrimitives(compositeOperation, sourceMapElem, targetMapElem);
				return true;
			}
			return false;
		}
	}

	/**
	 * Walks the source fields by position, finds the target field with the same name, and maps
	 * recursively. A name already mapped successfully is not mapped twice. The result is true if
	 * any field mapped.
	 */
	protected boolean autoMapRecords(CompositeDsqlOperation compositeOperation,
			DSQLMapRecord sourceRecord, DSQLMapElem targetMapElem, AutoMapSession autoMapSession) {
		boolean mapped = false;
		int size = sourceRecord.getSize();
		Set<String> mappedTargetElems = new HashSet<>();
		for (int i = 0; i < size; ++i) {
			if (autoMapSession.isCancelled()) {
				return false;
			}
			DSQLMapElem sourceField = sourceRecord.getField(i);
			String fieldName = sourceField.getName();
			// Avoid auto map twice the same field
			if (!mappedTargetElems.contains(fieldName)) {
				DSQLMapElem targetField = getField(targetMapElem, fieldName);
				if (targetField != null) {
					// The recursive call sits before the OR so it still runs after an earlier
					// field has mapped.
					mapped = tryAutoMap(compositeOperation, sourceField, targetField, autoMapSession) || mapped;
					if (mapped) {
						mappedTargetElems.add(fieldName);
					}
				}
			}
		}
		return mapped;
	}

	/**
	 * Resolves a child by name for auto-mapping. Records look up fields and choices look up
	 * alternatives. A map exposes only entry, its entries element, and a map entry exposes only
	 * key and value. Other names and kinds give null.
	 */
	protected DSQLMapElem getField(DSQLMapElem mapElem, String name) {
		switch (mapElem.getElemType()) {
		case RECORD:
			return ((DSQLMapRecord) mapElem).getField(name);
		case CHOICE:
			return ((DSQLMapChoice) mapElem).getAlternative(name);
		case MAP:
			if ("entry".equals(name)) {
				return ((DSQLMapMap) mapElem).getEntries();
			}
			return null;
		case MAP_ENTRY:
			switch (name) {
			case "key":
				return ((DSQLMapMapEntry) mapElem).getKey();
			case "value":
				return ((DSQLMapMapEntry) mapElem).getValue();
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Resolves references on both items under one ref step. Enum items get the symbol SWITCH
	 * handling, checked first so they do not fall into the plain primitive copy. Primitive items
	 * get an iteration copy. A primitive on only one side fails. Structured items are auto-mapped
	 * recursively.
	 */
	protected boolean autoMapArrays(CompositeDsqlOperation compositeOperation,
			DSQLMapArray sourceArray, DSQLMapArray targetArray, AutoMapSession autoMapSession) {
		DSQLMapElem sourceArrayItem = sourceArray.getItem();
		DSQLMapElem targetArrayItem = targetArray.getItem();
		boolean ref = isRef(sourceArrayItem) || isRef(targetArrayItem);
		if (ref) {
			enterAutoMapOnRef(autoMapSession);
		}
		try {
			DSQLMapElem sourceItem = getNonReferenceMapElem(sourceArrayItem, Side.INPUT, autoMapSession);
			DSQLMapElem targetItem = getNonReferenceMapElem(targetArrayItem, Side.OUTPUT, autoMapSession);

			if (sourceItem == null || targetItem == null
					|| sourceItem.isDeleted() || targetItem.isDeleted()
					|| !areCompatibleForAutomap(sourceItem, targetItem)) {
				return false;
			}

			if (isEnum(sourceItem) && isEnum(targetItem)) {
				dropArrayOfEnumOntoArrayOfEnum(
						compositeOperation, sourceArray, targetArray);
				return true;
			}
			if (isPrimitive(sourceItem) && isPrimitive(targetItem)) {
				dropArrayOfPrimitiveOntoArrayOfPrimitive(
						compositeOperation, sourceArray, targetArray);
				return true;
			}
			if (isPrimitive(sourceItem) || isPrimitive(targetItem)) {
				return false;
			}
			return tryAutoMap(compositeOperation, sourceItem, targetItem, autoMapSession);
		} finally {
			if (ref) {
				exitAutoMapOnRef(autoMapSession);
			}
		}
	}

	/**
	 * Maps the source entries onto the target's entry child. Only when that succeeds is a
	 * condition added on the map itself, without walking further up the ancestors.
	 */
	protected boolean autoMapMaps(CompositeDsqlOperation compositeOperation,
			DSQLMapMap sourceMap, DSQLMapElem targetMapElem, AutoMapSession autoMapSession) {
		boolean mapped = false;
		DSQLMapElem targetEntryField = getField(targetMapElem, "entry");
		if (targetEntryField != null) {
			mapped = tryAutoMap(compositeOperation, sourceMap.getEntries(), targetEntryField, autoMapSession);
		}
		if (mapped) {
			InputDsqlMapContext parentInputContext = getParentInputContext(targetMapElem);
			generateConditionIfNeeded(compositeOperation, sourceMap, targetMapElem, parentInputContext,
					false);
		}
		return mapped;
	}

	/**
	 * The key is copied whenever the target has a key child, even if that child already has
	 * content. The value is resolved through references under its own ref step and auto-mapped
	 * recursively; the result is true if either part was handled.
	 */
	protected boolean autoMapMapEntries(CompositeDsqlOperation compositeOperation,
			DSQLMapMapEntry sourceMapEntry, DSQLMapElem targetMapElem, AutoMapSession autoMapSession) {
		boolean mapped = false;
		DSQLMapElem targetKeyField = getField(targetMapElem, "key");
		if (targetKeyField != null) {
			dropPrimitiveOntoPrimitive(compositeOperation, sourceMapEntry.getKey(), targetKeyField);
			mapped = true;
		}
		DSQLMapElem targetValueField = getField(targetMapElem, "value");
		if (targetValueField != null) {
			boolean ref = isRef(sourceMapEntry.getValue()) || isRef(targetValueField);
			if (ref) {
				enterAutoMapOnRef(autoMapSession);
			}
			try {
				DSQLMapElem sourceMapEntryValue = getNonReferenceMapElem(sourceMapEntry.getValue(), Side.INPUT,
						autoMapSession);
				DSQLMapElem targetMapEntryValue = getNonReferenceMapElem(targetValueField, Side.OUTPUT,
						autoMapSession);
				if (sourceMapEntryValue != null && targetMapEntryValue != null
						&& !sourceMapEntryValue.isDeleted() && !targetMapEntryValue.isDeleted()) {
					mapped = tryAutoMap(compositeOperation, sourceMapEntryValue, targetMapEntryValue,
							autoMapSession) || mapped;
				}
			} finally {
				if (ref) {
					exitAutoMapOnRef(autoMapSession);
				}
			}
		}
		return mapped;
	}

	/**
	 * Pairs alternatives by name, skipping a name that has already mapped successfully. It returns
	 * false as soon as the session is cancelled, even if earlier alternatives mapped.
	 */
	protected boolean autoMapChoices(CompositeDsqlOperation compositeOperation,
			DSQLMapChoice sourceMapChoice, DSQLMapElem targetMapElem, AutoMapSession autoMapSession) {
		boolean mapped = false;
		// Avoid auto map twice the same alternative
		Set<String> mappedTargetAlternatives = new HashSet<>();
		// Iterate over a copy of the source alternatives
		List<DSQLMapElem> sourceAlternatives = new ArrayList<>(sourceMapChoice.getAlternatives());
		for (DSQLMapElem sourceAlternative : sourceAlternatives) {
			if (autoMapSession.isCancelled()) {
				return false;
			}
			boolean altMapped = false;
			String altName = sourceAlternative.getName();
			if (!mappedTargetAlternatives.contains(altName)) {
				DSQLMapElem targetAlternative = getField(targetMapElem, altName);
				if (targetAlternative != null) {
					altMapped = tryAutoMap(compositeOperation, sourceAlternative, targetAlternative, autoMapSession);
				}
				if (altMapped) {
					mappedTargetAlternatives.add(altName);
				}
			}
			mapped = mapped || altMapped;
		}
		return mapped;
	}

	/**
	 * Enum pairs get a symbol SWITCH; any other primitive pair gets a plain path assignment.
	 */
	protected void autoMapPrimitives(CompositeDsqlOperation compositeOperation,
			DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (DSQLMapModelUtils.isEnum(sourceMapElem) && DSQLMapModelUtils.isEnum(targetMapElem)) {
			dropEnumOntoEnum(compositeOperation, (DSQLMapEnum) sourceMapElem,
					(DSQLMapEnum) targetMapElem);
		} else {
			dropPrimitiveOntoPrimitive(compositeOperation, sourceMapElem, targetMapElem);
		}
	}

	/**
	 * Auto-map state for one run. Each stack step records at most one expanded source ref and one
	 * expanded target ref. A ref counts as expanded if any open step recorded it on that side,
	 * which stops infinite expansion along one path while letting sibling branches expand it again
	 * after the step is popped.
	 */
	private static class AutoMapSession {
		private Stack<AutoMapStep> autoMapSteps = new Stack<>();
		private boolean paramExprsInUse;
		private ProgressMonitor progressMonitor;

		public boolean isParamExprsInUse() {
			return paramExprsInUse;
		}

		public void setParamExprsInUse(boolean paramExprsInUse) {
			this.paramExprsInUse = paramExprsInUse;
		}

		public void enterAutoMapOnRef() {
			autoMapSteps.push(new AutoMapStep());
		}

		/**
		 * Records into the top step only; an empty stack here throws EmptyStackException.
		 */
		public void refExpanded(String refId, Side side) {
			autoMapSteps.peek().refExpanded(refId, side);
		}

		/**
		 * Searches every open step, not just the top, so an expansion anywhere up the current path
		 * blocks re-expansion.
		 */
		public boolean isRefAlreadyExpanded(String refId, Side side) {
			return autoMapSteps.stream().anyMatch(s -> s.isRefExpanded(refId, side));
		}

		public void exitAutoMapOnRef() {
			autoMapSteps.pop();
		}

		/**
		 * Records one expansion per side; a second expansion on the same side within one step
		 * overwrites the first id.
		 */
		private class AutoMapStep {
			private String sourceRefId;
			private String targetRefId;

			public void refExpanded(String refId, Side side) {
				if (side.isInput()) {
					this.sourceRefId = refId;
				} else {
					this.targetRefId = refId;
				}
			}

			/**
			 * The side picks which recorded id is compared, so the same id on the other side does
			 * not count.
			 */
			public boolean isRefExpanded(String refId, Side side) {
				return side.isInput() ? refId.equals(sourceRefId) : refId.equals(targetRefId);
			}
		}

		/**
		 * A null monitor is replaced by a no-op monitor, so isCancelled and updateWork never meet
		 * a null monitor. It returns the session for chaining.
		 */
		public AutoMapSession setProgressMonitor(ProgressMonitor progressMonitor) {
			if (progressMonitor == null) {
				this.progressMonitor = new NullProgressMonitor();
			}
			else {
				this.progressMonitor = progressMonitor;
			}
			return this;
		}

		public boolean isCancelled() {
			return progressMonitor.isCanceled();
		}

		/**
		 * Each call shows the step as a subtask and reports one unit of work.
		 */
		public void updateWork(String step) {
			progressMonitor.subTask(step);
			progressMonitor.worked(1);
		}
	}
}
