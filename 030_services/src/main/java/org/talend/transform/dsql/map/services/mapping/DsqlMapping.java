package org.talend.transform.dsql.map.services.mapping;

import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.errors.DsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.updates.ContentUpdateContext;

/**
 * Mapping services of a DSQL map.
 * <P>
 */
public interface DsqlMapping extends DsqlErrorUpdater {

    /**
     * Generate all elements mappings
     * 
     * @param map
     *            the map to generate mappings for all elements
     * @param listener
     *            listener of mapping generation completion
     */
    void generateAllMappings(DSQLMap map, DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);

    /**
     * Update a single map element mapping.
     * 
     * @param mapElem
     *            the map element to be mapped
     */
    void updateSingleMapping(DSQLMapElem mapElem);

    /**
     * Update a map elem
     * 
     * @param mapElem
     *            the map element
     * @param updateCtx
     *            the update context
     * @param listener
     *            update complete listener
     */
    void updateMapping(DSQLMapElem mapElem, ContentUpdateContext updateCtx,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);

    /**
     * Delete a single map element mapping if any exists.
     * 
     * @param mapElem
     *            the map elem
     * @param listener
     *            the delete complete listener
     */
    void deleteMapping(DSQLMapElem mapElem, DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);

    /**
     * Delete multiple map elements and their related indirect mappings.
     * <P>
     * 
     * @param mapElem
     *            the elem being deleted
     * @param potentialElems
     *            the indirect potential elems
     * @param listener
     *            the delete complete listener
     */
    void deleteMapping(DSQLMapElem mapElem, List<DSQLMapElem> potentialElems,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);

    /**
     * Tells if the map element is mapped.
     * 
     * @param mapElem
     *            the map element is check
     * @return result of check
     */
    boolean isMapped(DSQLMapElem mapElem);

    /**
     * Tells whether two elements are mapped.
     * 
     * @param leftElem
     *            one of the elements
     * @param rightElem
     *            the other element
     * @return the result of check
     */
    boolean areMapped(DSQLMapElem leftElem, DSQLMapElem rightElem);

    /**
     * Get all the mapping elements
     * 
     * @param mapElem
     *            the map elem
     * @return the list of mapping elements
     */
    List<DsqlMappingElement> getMappingElements(DSQLMapElem mapElem);

    /**
     * Tells whether a specific fragment exist
     * 
     * @param mapElem
     *            the map elem to check
     * @param fragmentType
     *            the fragment type
     * @return result of check
     */
    boolean hasMappingFragment(DSQLMapElem mapElem, DsqlFragments.FragmentType fragmentType);

    /**
     * Gets the mapping expression fragment key
     * 
     * @param mapElem
     *            the map element
     * @param fragmentType
     *            the fragment type
     * @return the mapping expression fragment key
     */
    String getMappingFragment(DSQLMapElem mapElem, DsqlFragments.FragmentType fragmentType);

    /**
     * Get the map element mapping context key.
     * <P>
     * The mapping context key is the key where the mapping of the map elem is kept in the mapping context.
     * </P>
     * 
     * @param mapElem
     *            the map elem
     * @return the mapping context key of the map elem
     */
    String getMappingContextKey(DSQLMapElem mapElem);

    /**
     * Tells whether a map element has mapped children or not
     * 
     * @param mapElem
     *            the map element
     * @return result test
     */
    boolean hasMappedChildren(DSQLMapElem mapElem);

    /**
     * Clear all generated mapping
     */
    void clear();

    /**
     * Dispose mapping
     */
    void dispose();

}
