package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * CompoModifyTextFragOperation : composite operation containing
 * ModifyTextFragmentOperation sub-operations
 * 
 * It reacts to the addition of a ModifyTextFragmentOperation and benefits from
 * it to set the same CompoModifyTextFragOperation parent
 * 
 */
public class CompoModifyTextFragOperation extends CompositeDsqlOperation {

	/**
	 * Constructor CompoModifyTextFragOperation.
	 * 
	 * @param dsqlMapApi
	 *            DsqlMapApi
	 * @param undoContext
	 *            IUndoContext
	 * @param label
	 *            String
	 * @param mapElem
	 *            DSQLMapElem
	 */
	public CompoModifyTextFragOperation(DsqlMapApi dsqlMapApi,
	        IUndoContext undoContext, String label, DSQLMapElem mapElem) {
		super(dsqlMapApi, undoContext, label, mapElem);
	}

	/**
	 * @see org.talend.transform.dsql.map.editor.operations.CompositeDsqlOperation
	 *      #add(IUndoableOperation)
	 */
	public void add(IUndoableOperation operation) {
		// The composite adds and checks the operation first; only then is a text fragment
		// sub-operation linked back to this composite. Other operation types are kept without
		// linking.
		super.add(operation);
		if (operation instanceof ModifyTextFragmentOperation) {
			((ModifyTextFragmentOperation) operation)
			        .setParentCompoOp(CompoModifyTextFragOperation.this);
		}
	}
}
