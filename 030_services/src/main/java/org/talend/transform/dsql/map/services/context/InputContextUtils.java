/*
 * Static helpers that find input contexts in a tree of InputDsqlMapContext nodes. Children are
 * looked up per holder element, and each context carries a source scope Range. Lookups walk the
 * children lists recursively, either to a fixed depth or down to the deepest match. A context is
 * picked when a range's begin location falls inside its scope. A scope with no valid end counts as
 * open-ended, and a context's scope can be widened by merging in the scopes of all its
 * descendants.
 */
package org.talend.transform.dsql.map.services.context;

import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.utils.RangeUtils;

public class InputContextUtils {
	
	/**
	 * Follows a chain of single children downward under the given holder. It answers true at the
	 * first level that has two or more children, and false when a level has none. For example,
	 * child counts 1, 1, 2 give true, and 1, 1, 0 give false.
	 */
	public static boolean hasParallelInputContextInDecsendants(InputDsqlMapContext inputContext, DSQLMapElem mapElem) {
		int size = inputContext.getChildren(mapElem).size();
		if (size == 1) {
			return hasParallelInputContextInDecsendants(inputContext.getChildren(mapElem).get(0), mapElem);
		} else if (size > 1) {
			return true;
		}
		return false;
	}
	
	public static InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext parentInputContext, 
			int index, Range range) {
		return getDirectInputContext(mapElem, parentInputContext.getChildren(mapElem), -1, index, range);
	}

	public static InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, List<InputDsqlMapContext> inputContexts, 
			int index, Range range) {
		return getDirectInputContext(mapElem, inputContexts, -1, index, range);
	}

	/**
	 * currentIndex is the depth of the parent of childrenContexts, so the public entry points
	 * start at -1 and index 0 means direct children. The first child at depth targetIndex whose
	 * full scope contains the range's begin wins. Shallower children are descended into only if
	 * they have children under the same holder.
	 */
	private static InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, List<InputDsqlMapContext> childrenContexts, 
			int currentIndex, int targetIndex, Range range) {
		InputDsqlMapContext inputContext = null;
		for (InputDsqlMapContext childCtx : childrenContexts) {
			if (targetIndex == currentIndex + 1) {
				if (isRangeInsideContextScope(childCtx, range)) {
					inputContext = childCtx;
					break;
				}
			} else if (childCtx.hasChildren(mapElem)) {
				inputContext = getDirectInputContext(mapElem, childCtx.getChildren(mapElem), currentIndex + 1, targetIndex, range);
				if (inputContext != null) {
					break;
				}
			}
		}
		return inputContext;
	}

	public static InputDsqlMapContext getVirtualInputContext(DSQLMapElem rootVirtualHolder, InputDsqlMapContext parentInputContext, Range range) {
		return getVirtualInputContext(parentInputContext.getChildren(rootVirtualHolder), range);
	}

	/**
	 * Takes the first context in list order whose recursive scope holds the range, then searches
	 * its children under any holder for a deeper match. The result is the innermost containing
	 * context along that path, or null.
	 */
	private static InputDsqlMapContext getVirtualInputContext(List<InputDsqlMapContext> inputContexts, Range range) {
		InputDsqlMapContext targetInputContext = null;
		for (InputDsqlMapContext inputContext : inputContexts) {
			if (isRangeInsideContextScope(inputContext, range, InputDsqlMapContext.RECURSIVE)) {
				targetInputContext = inputContext;
			}
			if (targetInputContext != null && inputContext.hasChildren()) {
				InputDsqlMapContext targetChildInputContext = getVirtualInputContext(inputContext.getChildren(), range);
				if (targetChildInputContext != null) {
					targetInputContext = targetChildInputContext;
				}
			}
			if (targetInputContext != null) {
				break;
			}
		}
		return targetInputContext;
	}
	
	public static boolean isRangeInsideContextScope(InputDsqlMapContext inputContext, Range range) {
		return isRangeInsideContextScope(inputContext, range, InputDsqlMapContext.RECURSIVE);
	}

	/**
	 * Only the range's begin location is tested. With a valid end the scope is half-open, so scope
	 * begin <= range begin < scope end; without one, any range beginning at or after the scope
	 * begin matches. A missing or invalid begin on either side yields false.
	 */
	public static boolean isRangeInsideContextScope(InputDsqlMapContext inputContext, Range range, boolean recursive) {
		Range scope = recursive ? getFullScope(inputContext) : inputContext.getScope();
		if (!hasValidBeginLocation(scope) || !hasValidBeginLocation(range)) {
			return false;
		}
		if (hasValidEndLocation(scope)) {
			if (scope.getBeginLocation().compareTo(range.getBeginLocation()) <= 0 &&
					scope.getEndLocation().compareTo(range.getBeginLocation()) > 0) {
				return true;
			}
			return false;
		}
		if (scope.getBeginLocation().compareTo(range.getBeginLocation()) <= 0) {
			return true;
		}
		return false;
	}
	
	private static boolean hasValidBeginLocation(Range range) {
		if (range != null && range.hasBeginLocation() && range.getBeginLocation().isValid()) {
			return true;
		}
		return false;
	}

	private static boolean hasValidEndLocation(Range range) {
		if (range != null && range.hasEndLocation() && range.getEndLocation().isValid()) {
			return true;
		}
		return false;
	}

	/**
	 * Recursively merges the context's own scope with each descendant's full scope through
	 * RangeUtils.merge, so a parent also covers text claimed by nested contexts.
	 */
	public static Range getFullScope(InputDsqlMapContext inputContext) {
		Range fullScope = inputContext.getScope();
		if (inputContext.hasChildren()) {
			for (InputDsqlMapContext childContext : inputContext.getChildren()) {
				Range childScope = getFullScope(childContext);
				fullScope = RangeUtils.merge(fullScope, childScope);
			}
		}
		return fullScope;
	}

}
