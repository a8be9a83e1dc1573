/*
 * Defines an undoable edit on a DSQL map that combines Eclipse's IUndoableOperation contract with
 * an update policy. It lets listeners query the map, the affected elements, the refresh target and
 * the focus target. Every query takes an OperationEventType, so an answer may differ depending on
 * whether the operation was done, undone or redone.
 */
package org.talend.transform.dsql.map.services.operations;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public interface DsqlOperation extends IUndoableOperation, DsqlOperationUpdatePolicy {
	
	DsqlMapServices getDsqlMapServices();
	
	DSQLMap getDsqlMap();
	
	boolean hasDSQLMapElem(OperationEventType trigger);
	
	DSQLMapElem getDSQLMapElem(OperationEventType trigger);
	
	boolean isMultiDsqlMapElem(OperationEventType trigger);
	
	List<DSQLMapElem> getMapElements(OperationEventType trigger);

	boolean needRefresh(OperationEventType trigger);

	DSQLMapElem getRefreshElement(OperationEventType trigger);

	boolean needFocus(OperationEventType trigger);

	DSQLMapElem getFocusElement(OperationEventType trigger);

	DocSelection getFocusSelection(OperationEventType trigger);
	
}
