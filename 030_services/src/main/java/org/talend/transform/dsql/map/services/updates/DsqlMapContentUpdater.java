/*
 * Declares the contract for components that update shown content when a DSQL map or its
 * parameterized expressions change. Most update methods receive a ContentUpdateContext describing
 * the operation and event. The interface also extends the update notification provider contract.
 */
package org.talend.transform.dsql.map.services.updates;

import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotificationProvider;

public interface DsqlMapContentUpdater extends DsqlMapUpdateNotificationProvider {

   boolean isFree();

   void update(DSQLMap dsqlMap);

   void updateParamExpr(ContentUpdateContext updateContext);

   void updateParamExprs(ContentUpdateContext updateContext);

   void updateOnParamExprCreated(ContentUpdateContext updateContext);

   void renameParamExpr(DSQLMap dsqlMap, String oldName, String newName);

   void deleteParamExpr(DSQLMap dsqlMap, String name);

   void update(ContentUpdateContext updateContext);

   void update(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> updatedMapElems,
      ContentUpdateContext updateContext);

   void update(DSQLMap dsqlMap, DSQLMapElem mapElem, boolean newSide, boolean outputActive,
      ContentUpdateContext updateContext);

   void delete(DSQLMapElem baseMapElem);

   /**
    * Unlike the one-argument form, this variant also receives the list of map elements deleted
    * under the base element.
    */
   void delete(DSQLMapElem baseMapElem, List<DSQLMapElem> deletedMapElems);

   void emitUpdateNoChangeEvent();

   void clear();

   void dispose();

}
