package org.talend.transform.dsql.map.editor.operations;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Dsql operation
 * 
 */
public interface DsqlOperation extends IUndoableOperation, DsqlOperationUpdatePolicy {
	/**
	 * getDsqlMapApi : retrieves the operation's DsqlMapApi
	 * 
	 * @return DsqlMapApi
	 */
	public DsqlMapApi getDsqlMapApi();

	/**
	 * getDsqlMap : retrieves the operation's Dsql Map
	 * 
	 * @return DSQLMap
	 */
	public DSQLMap getDsqlMap();

	/**
	 * getDSQLMapElem : retrieves the Dsql map element impacted by the operation
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return DSQLMapElem
	 */
	public DSQLMapElem getDSQLMapElem(OperationEventType eventType);

	/**
	 * isMultiDsqlMapElem.
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return boolean
	 */
	public boolean isMultiDsqlMapElem(OperationEventType eventType);

	/**
	 * getMapElements.
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return List<DSQLMapElem>
	 */
	public List<DSQLMapElem> getMapElements(OperationEventType eventType);

	/**
	 * Whether the documents need to be refreshed after this operation
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return boolean
	 */
	public boolean needRefresh(OperationEventType eventType);

	/**
	 * getRefreshElement.
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return DSQLMapElem
	 */
	public DSQLMapElem getRefreshElement(OperationEventType eventType);

	/**
	 * Does it need the focus on its map element ?
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return boolean
	 */
	public boolean needFocus(OperationEventType eventType);

	/**
	 * getFocusElement.
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return DSQLMapElem
	 */
	public DSQLMapElem getFocusElement(OperationEventType eventType);

	/**
	 * getFocusSelection.
	 * 
	 * @param eventType
	 *            OperationEventType
	 * @return DocSelection
	 */
	public DocSelection getFocusSelection(OperationEventType eventType);
}
