package org.talend.transform.dsql.map.services.context;

import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.errors.DsqlErrorUpdater;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;

/**
 * Responsible for managing context of each DSQLMap (Mapping) -> DSQLMapElem (Input/Output/Union/...) -> DSQLMapFilter ->
 * DSQLMapEntry
 */
public interface DsqlMapContext extends InputContextProvider, DsqlErrorUpdater {

    /**
     * Whether the job that produces contexts has no pending work.
     */
    boolean isJobFree();

    /**
     * Generates contexts for the whole map and sends change notifications to the listener.
     */
    void generateAllDsqlMapContexts(
            DSQLMap dsqlMap, DsqlMapUpdateNotificationListener listener);

    /**
     * Generate DsqlMapContext for the <code>DSQLMapElem</code> and notify changes using
     * <code>DsqlMapUpdateNotificationListener</code>. Always generate context of all children.
     * 
     * @param mapElem
     * @param listener
     */
    void updateDsqlMapContext(
            DSQLMapElem mapElem, DsqlMapUpdateNotificationListener listener);

    /**
     * Remove stored contexts (and sub contexts) of mapElem and its children by depth-first.
     * 
     * @param mapElem
     * @param listener null if UI notifications are not required
     */
    void deleteContexts(DSQLMapElem mapElem, DsqlMapUpdateNotificationListener listener);

    /**
     * Remove stored contexts (and sub contexts) of deleted children and notify updates using <code>
     * DsqlMapUpdateNotificationListener</code>. Used before context re-generation.
     * 
     * @param mapElem
     * @param deletedChildren
     * @param listener null if UI notifications are not required
     */
    void deleteContexts(DSQLMapElem mapElem, List<DSQLMapElem> deletedChildren, DsqlMapUpdateNotificationListener listener);

    /**
     * Get the root input context.
     * 
     * @return the root input context
     */
    InputDsqlMapContext getRootInputContext();

    /**
     * Get first direct input context of <code>mapElem</code>.
     * 
     * @param mapElem
     * @return first direct input context
     */
    InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem);

    /**
     * Returns the context at the other end of the element's direct contexts from
     * getFirstDirectContext.
     */
    InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem);

    /**
     * Get the parent input context of <code>mapElem</code>.
     */
    @Override
    InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem);

    /**
     * Does <code>mapElem</code> have direct input contexts ?
     * 
     * @param mapElem
     * @return true is mapElem have direct input context
     */
    boolean hasDirectInputContext(DSQLMapElem mapElem);

    /**
     * True when the given context is the element's first direct context.
     */
    boolean isFirstDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputDsqlMapContext);

    /**
     * True when the given context is the element's last direct context.
     */
    boolean isLastDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputDsqlMapContext);

    boolean isDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputDsqlMapContext);

    /**
     * Get all direct input contexts of <code>mapElem</code>.
     * 
     * @param mapElem
     * @return all direct input contexts
     */
    List<InputDsqlMapContext> getAllDirectInputContexts(DSQLMapElem mapElem);

    /**
     * Get direct input context at <code>index</code> of <code>mapElem</code>.
     * 
     * @param mapElem
     * @param index
     * @return direct input context at <code>index</code> of <code>mapElem</code>.
     */
    @Override
    InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index);

    /**
     * Index of the given context among the element's direct contexts, in the same numbering that
     * getDirectInputContext(mapElem, index) uses.
     */
    int getDirectInputContextIndex(DSQLMapElem mapElem, InputDsqlMapContext inputDsqlMapContext);

    @Override
    boolean hasParallelDirectInputContext(DSQLMapElem mapElem);

    /**
     * Get the direct input context at index <code>index</code> of <code>mapElem</code>. Return <code>null</code> if it doesn't
     * contains <code>range</code>. Return <code>null</code>, if the <code>range</code> has error. Otherwise, return last context.
     * 
     * @param mapElem
     * @param index
     * @param range
     * @return the direct input context
     * @see ContextRegistry#getDirectInputContext
     */
    @Override
    InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index, Range range);

    /**
     * True if a node descendant have changed since the last context generation.
     * 
     * @param mapElem node to check
     * @return true if <code>mapElem</code> need to be re-generated
     */
    boolean needToBeRegenerated(DSQLMapElem mapElem);

    /**
     * Clear all context and listener.
     */
    void clear();

    /**
     * Dispose context options storage
     */
    void dispose();
}
