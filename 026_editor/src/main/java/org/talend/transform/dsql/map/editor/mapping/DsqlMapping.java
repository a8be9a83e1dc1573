/*
 * Declares the editor-side contract for the mappings between DSQL map elements. It covers building
 * all mappings for a map, updating or deleting those of one element, and queries: whether elements
 * are mapped, which mapping elements and text fragment belong to an element, and whether its
 * children are mapped. Through DsqlErrorUpdater it also takes part in error updating.
 */
package org.talend.transform.dsql.map.editor.mapping;

import java.util.List;

import org.talend.transform.dsql.map.editor.content.ContentUpdateContext;
import org.talend.transform.dsql.map.editor.utils.DsqlErrorUpdater;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface DsqlMapping extends DsqlErrorUpdater {
    
    void generateAllMappings(DSQLMap map, DsqlMapUpdateNotificationListener listener);

    void updateSingleMapping(DSQLMapElem elem);

    void updateMapping(DSQLMapElem elem, ContentUpdateContext context, DsqlMapUpdateNotificationListener listener);

    void deleteMapping(DSQLMapElem elem, DsqlMapUpdateNotificationListener listener);

    void deleteMapping(DSQLMapElem elem, List<DSQLMapElem> filterOut, DsqlMapUpdateNotificationListener listener);

    boolean isMapped(DSQLMapElem elem);

    boolean areMapped(DSQLMapElem leftElem, DSQLMapElem rightElem);

    List<DsqlMappingElement> getMappingElements(DSQLMapElem elem);

    boolean hasMappingFragment(DSQLMapElem elem);

    String getMappingFragment(DSQLMapElem elem);

    boolean hasMappedChildren(DSQLMapElem elem);

    void clear();

    void dispose();
    
}
