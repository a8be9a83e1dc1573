package org.talend.transform.dsql.map.editor.context;

import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.editor.utils.DsqlErrorUpdater;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Callers must pass a map element that belongs to the model under the root. The direct-context
 * index is a global order across all direct input contexts, not a position in the element's own
 * list. For example, T3.order.a.x lists only [ctx_T2], yet its index is 1. So
 * getDirectInputContext(T3.order.a.x, 0) returns null, and getDirectInputContextIndex gives -1 for
 * a context that is not direct. updateDsqlMapContext leaves upstream contexts stale, so use
 * generateAllDsqlMapContexts after changes that cross an output-input chain.
 */
public interface DsqlMapContext extends DsqlErrorUpdater {

	/**
	 * Whether the map is "job free", i.e. either initializing, or no job (including preview) is running.
	 * 
	 * @return true if the map is "job free"
	 */
	boolean isJobFree();

	/**
	 * Generate the map contexts. The context of a map refers to the upstream data relative to this map. 
	 * Such upstream data is used by the map to:
	 * - evaluate dynamic fields
	 * - evaluate enum values
	 * - refactor an expression when renaming an upstream field, a pre-processing, a variable, a custom function
	 * 
	 * @param map the map (or more generally map output model) for which to generate the map contexts
	 * @param listener the notification listener for map updates
	 */
	void generateAllDsqlMapContexts(DSQLMap map, DsqlMapUpdateNotificationListener listener);

	/**
	 * Update the map context of a map (or map output model object). The context of a map refers to the upstream data relative to this map. 
	 * Such upstream data is used by the map to:
	 * - evaluate dynamic fields
	 * - evaluate enum values
	 * - refactor an expression when renaming an upstream field, a pre-processing, a variable or a custom function
	 * 
	 * Careful: this method does not regenerate the map contexts of preceding map contexts through output - input chain
	 * For regenerating the preceding map contexts through output - input chain also, refer to 
	 * {@link DsqlMapContext#generateAllDsqlMapContexts(DSQLMap, DsqlMapUpdateNotificationListener)}
	 * 
	 * @param mapElem the model object for which to update the context
	 * @param listener the notification listener for map updates
	 */
	void updateDsqlMapContext(DSQLMapElem mapElem, DsqlMapUpdateNotificationListener listener);

	/**
	 * Delete the map context of the given map element. If such context does not exist, nothing happens.
	 * 
	 * @param mapElem the model object for which to delete the context
	 * @param listener the notification listener for map updates
	 */
	void deleteContexts(DSQLMapElem mapElem, DsqlMapUpdateNotificationListener listener);

	/**
	 * Delete the map contexts contained in a list of elements which were removed from the model.
	 *  
	 * If such context does not exist, nothing happens.
	 * 
	 * @param mapElem the root map element from which to remove dsql contexts
	 * @param removedElems the list of contained map elements which were removed
	 * @param listener the notification listener for map updates
	 */
	void deleteContexts(DSQLMapElem mapElem, List<DSQLMapElem> removedElems, DsqlMapUpdateNotificationListener listener);

	/**
	 * Return the map context of the map element which is the root of the map elements output model.
	 * @return the root map context
	 */
	InputDsqlMapContext getRootInputContext();
	
	/**
	 * Return the map context of the parent map element of a given map element. It is not necessarily
	 * the basis of the table in which the item is if the parent is a record or a group.
	 * 
	 * @param mapElem a given map element which must belong to the model anchored at the root model object
	 * @return the map context of the map element's parent
	 */
	InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem);

	/**
	 * Return the first direct input context of a given map element, which can be a group.
	 * 
	 * @param mapElem a given map element
	 * @return the first direct input context or null if the map element has no direct input context
	 */
	InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem);
	
	/**
	 * Return the last (in terms of order) direct input context of a given map element, which can be a group.
	 * 
	 * @param mapElem a given map element
	 * @return the last direct input context or null if the map element has no direct input context
	 */
	InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem);
	
	/**
	 * Whether the table or a group in the given map element has a direct input context.
	 * It means that the table or group contains fields belonging to an input table, in which case
	 * the table should be recreated when refactoring other fields. Usually the mark up is colored in green. 
	 * 
	 * @param mapElem a given map element
	 * @return true if a direct context exists
	 */
	boolean hasDirectInputContext(DSQLMapElem mapElem);
	
	/**
	 * Whether the given direct input context for a map element is the first one in target data structure.
	 * 
	 * @param mapElem the map element
	 * @param ctx a direct input context given as a parameter which must not be null
	 * @return true if the context is the first direct input context for the map element
	 */
	boolean isFirstDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext ctx);

	/**
	 * Whether the given direct input context for a map element is the last one in target data structure.
	 * 
	 * @param mapElem the map element
	 * @param ctx a direct input context given as a parameter which must not be null
	 * @return true if the context is the last direct input context for the map element
	 */
	boolean isLastDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext ctx);

	/**
	 * Whether the given input context is a direct input context of the map element.
	 * 
	 * @param mapElem the map element
	 * @param ctx the input context to check
	 * @return true if the context is a direct input context for the map element
	 */
	boolean isDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext ctx);
	
	/**
	 * Get the list of all direct input contexts for the given map element.
	 * The list is only calculated for map elements that are the primary (first) item in
	 * a table or if a map element is the beginning of a group, and thereafter, for all direct subitems,
	 * unless when a subitem exists in another input, in which case subsequent subitems and subitems 
	 * of the recursive subitems are not populated. Simply put, for all subitems for which some input is
	 * missing, the subitem and its subitems (recursively) are populated without input; all subsequent
	 * and its subitems (recursively) are also not populated but stay with the list of inputs of their
	 * parent. It is important to notice that if not all items are populated, then there is more than one input. 
	 * 
	 * Please see this for an example:
	 * 
	 * T1.A1, T1.A2, T2.B1 -> T3.order.date, T3.order.a.b1, T3.order.a.b2, T3.order.a.b3, T3.order.a.x, T3.order.flag
	 * => direct input contexts of T3.order = [ctx_T1, ctx_T2]
	 * => direct input contexts of T3.order.date = [ctx_T1]
	 * => direct input contexts of T3.order.a = [ctx_T1, ctx_T2]
	 * => direct input contexts of T3.order.a.b1 = []
	 * => direct input contexts of T3.order.a.b2 = []
	 * => direct input contexts of T3.order.a.b3 = []
	 * => direct input contexts of T3.order.a.x = [ctx_T2]
	 * => direct input contexts of T3.order.flag = [ctx_T1, ctx_T2]
	 * 
	 * @param mapElem a given map element
	 * @return the list of all direct input contexts of direct records or groups that contain elements
	 * from premier scope (input)
	 */
	List<InputDsqlMapContext> getAllDirectInputContexts(DSQLMapElem mapElem);
	
	/**
	 * Return the direct input context of a given map element at a given input context index, when ordered.
	 * It can be null if the map element does not have this index. Indexes begin at 0.
	 * 
	 * Please see the example described in the method {@link DsqlMapContext#getAllDirectInputContexts(DSQLMapElem)} 
	 * of an example on how input are used for map elements:
	 * 
	 * => indexes map for map element T3.order = [ctx_T1, ctx_T2], order = [0, 1]
	 * => indexes map for map element T3.order.date = [ctx_T1], order = [0]
	 * => indexes map for map element T3.order.a = [ctx_T1, ctx_T2], order = [0, 1]
	 * => indexes map for map element T3.order.a.b1 = [], order = []
	 * => indexes map for map element T3.order.a.b2 = [], order = []
	 * => indexes map for map element T3.order.a.b3 = [], order = []
	 * => indexes map for map element T3.order.a.x = [ctx_T2], order = [1]
	 * => indexes map for map element T3.order.flag = [ctx_T1, ctx_T2], order = [0, 1]
	 * => T1: order = 0
	 * => T2: order = 1
	 * => T3: order = --
	 * 
	 * @param mapElem a given map element
	 * @param index the index for which to get the direct input context
	 * @return the direct input context at the given index or null if there is no input for this index
	 */
	InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index);
	
	/**
	 * Return the direct input context index when ordering all direct input contexts (from above depth to below depth 
	 * and from left to right per depth). It can be -1 if the provided input context is not a direct context of this map element
	 * 
	 * Please see the example described in the method {@link DsqlMapContext#getAllDirectInputContexts(DSQLMapElem)} 
	 * of an example of how indexes used for map elements:
	 * 
	 * => indexes map for map element T3.order = [ctx_T1, ctx_T2], order = [0, 1]
	 * => indexes map for map element T3.order.date = [ctx_T1], order = [0]
	 * => indexes map for map element T3.order.a = [ctx_T1, ctx_T2], order = [0, 1]
	 * => indexes map for map element T3.order.a.b1 = [], order = []
	 * => indexes map for map element T3.order.a.b2 = [], order = []
	 * => indexes map for map element T3.order.a.b3 = [], order = []
	 * => indexes map for map element T3.order.a.x = [ctx_T2], order = [1]
	 * => indexes map for map element T3.order.flag = [ctx_T1, ctx_T2], order = [0, 1]
	 * => T1: order = 0
	 * => T2: order = 1
	 * => T3: order = --
	 * 
	 * @param mapElem a given map element
	 * @param ctx the input context for which to get the index
	 * @return the index of this input context
	 */
	int getDirectInputContextIndex(DSQLMapElem mapElem, InputDsqlMapContext ctx);
	
	/**
	 * Whether a direct input context can be created in parallel of the direct input contexts 
	 * of the parent. E.g for the model 
	 * 
	 * T3.order
	 * 		+ date (from T1), 
	 * 		+ a.b1 (from T1), 
	 * 		+ a.b2 (from T1), 
	 * 		+ a.b3 (from T1), 
	 * 		+ a.x (from T2), 
	 * 		+ flag
	 *         
	 * Whether we can create the [ctx_T1, ctx_T2] for order in parallel of [ctx_T1, ctx_T2] for a
	 * 
	 * @param mapElem a given map element
	 * @return whether a parallel direct input context can be created
	 */
	boolean hasParallelDirectInputContext(DSQLMapElem mapElem);
	
	/**
	 * Return the direct input context of a given map element at a given index, for the given input range.
	 * 
	 * @param mapElem a given map element
	 * @param mainIndex the index of the direct input context
	 * @param inputLocation the range of the input
	 * @return the direct input context
	 */
	InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int mainIndex, Range inputLocation);

	/**
	 * Whether the context of a map element needs to be regenerated.
	 * 
	 * The answer depends on the actual implementation.
	 * 
	 * @param mapElem the map element for which to decide whether its context needs to be regenerated
	 * @return true if the context needs to be regenerated, false otherwise
	 */
	boolean needToBeRegenerated(DSQLMapElem mapElem);
	
	/**
	 * Clear the map contexts.
	 */
	void clear();

	/**
	 * Dispose the map contexts.
	 */
	void dispose();

}
