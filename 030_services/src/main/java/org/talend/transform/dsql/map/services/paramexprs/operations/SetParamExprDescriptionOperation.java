/*
 * Sets the description of a named parameterized expression as an undoable operation. Unlike the
 * content change, the old value is snapshotted inside execute. Execute, redo and undo each look
 * the definition up by name in the DSQL map, so a definition with that name must exist each time
 * one of them runs. Only the DESCRIPTION field is reported as changed, the update kind is always
 * UPDATE_PARAM_EXPR, and a refresh is requested on undo and redo only.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

public class SetParamExprDescriptionOperation extends
		AbstractParamExprOperation {

	private static final String LABEL = Messages
			.getMessage("DsqlOperations.setParamExprDesc"); //$NON-NLS-1$

	private String name;

	/**
	 * Null until execute runs, so getOldValue for a done event returns null before that.
	 */
	private String oldDescription;

	private String newDescription;

	public SetParamExprDescriptionOperation(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext, String name, String description) {
		super(dsqlMapServices, undoContext, LABEL, null);
		this.name = name;
		this.newDescription = description;
	}

	public String getParamExprName(OperationEventType eventType) {
		return name;
	}

	@Override
	public boolean isFieldUpdated(ParameterizedExprOperation.ParamExprField field,
			OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.DESCRIPTION) {
			return true;
		}
		return false;
	}

	@Override
	public String getOldValue(ParameterizedExprOperation.ParamExprField field, OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.DESCRIPTION) {
			// On undo the roles swap, so old reports newDescription and new reports
			// oldDescription.
			return eventType.isDoneOrRedone() ? oldDescription
					: newDescription;
		}
		return super.getOldValue(field, eventType);
	}

	@Override
	public String getNewValue(ParameterizedExprOperation.ParamExprField field, OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.DESCRIPTION) {
			return eventType.isDoneOrRedone() ? newDescription
					: oldDescription;
		}
		return super.getNewValue(field, eventType);
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		DSQLParamExprDefinition paramExprDef = getDsqlMap()
				.getParameterizedExprDefinition(name);

		// The snapshot is taken immediately before the overwrite, so undo restores the text
		// present at execute time rather than at construction.
		oldDescription = paramExprDef.getDescription();
		paramExprDef.setDescription(newDescription);

		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		// Redo reapplies only the new text; it does not refresh oldDescription.
		getDsqlMap().getParameterizedExprDefinition(name).setDescription(
				newDescription);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		getDsqlMap().getParameterizedExprDefinition(name).setDescription(
				oldDescription);
		return Status.OK_STATUS;
	}

	@Override
	public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
		return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
	}

	@Override
	public boolean needRefresh(OperationEventType eventType) {
		// A plain execute does not ask for a refresh; undo and redo do.
		return eventType.isUndoneOrRedone();
	}

}
