/*
 * Adds a copy of an existing parameterized expression definition to the DSQL map as an undoable
 * operation, under the source's name. The constructor keeps the source definition and its name.
 * Execute gathers holders through the unknown-function provider and the names recorded as
 * unknown-function error holders for that name, then creates the new definition, adds it to the
 * map and copies description, parameters and content from the source. Redo re-adds the instance
 * execute built and undo removes by name, so execute must run first; the update policy is told to
 * create on do or redo and to delete on undo.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.List;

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

public class PasteParamExprOperation extends AbstractParamExprOpWithHolders {

	private static final String LABEL = Messages
			.getMessage("DsqlOperations.pastoperation.paramExpression");

	private DSQLParamExprDefinition sourceParamExprDef;

	private DSQLParamExprDefinition newParamExprDef;

	private String name;

	/**
	 * Null until execute finds unknown-function error holders for the name; isMultiParamExprs and
	 * the UPDATE_PARAM_EXPR branch of getParamExprNames read it as it stands.
	 */
	private String[] impactedParamExprNames;

	public PasteParamExprOperation(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext,
			DSQLParamExprDefinition sourceParamExprDef) {

		super(dsqlMapServices, undoContext, LABEL);

		this.sourceParamExprDef = sourceParamExprDef;

		// The name is read once here, so execute, undo and every name query use the value the
		// source had at construction.
		this.name = sourceParamExprDef.getName();
	}

	@Override
	protected ParamExprHolders.HoldersProvider getHoldersProvider() {
		return HoldersProviders.getUnknownFunctionHoldersProvider();
	}

	/**
	 * Assigns the field only when the name has unknown-function errors; otherwise it keeps its
	 * previous value, which is null on a first run. For holder names [a, b] it becomes a
	 * two-element array.
	 */
	protected void setupImpactedParamExprNames(String paramExprName) {
		if (getDsqlMapServices().getDsqlParameterizedExpressions()
				.hasUnknownFunctionErrors(paramExprName)) {
			List<String> names = getDsqlMapServices()
					.getDsqlParameterizedExpressions()
					.getUnknownFunctionErrorHolderNames(paramExprName);
			impactedParamExprNames = names.toArray(new String[names.size()]);
		}
	}

	public String getParamExprName(OperationEventType eventType) {
		return name;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		// Holders and impacted names are computed before the new definition is added to the map.
		setupHolders(name, getDsqlMapServices());
		setupImpactedParamExprNames(name);
		newParamExprDef = new DSQLParamExprDefinition(name);
		getDsqlMap().addParameterizedExprDefinition(newParamExprDef);

		newParamExprDef.setDescription(sourceParamExprDef.getDescription());
		newParamExprDef.setParameters(sourceParamExprDef.getParametersAsArray());
		newParamExprDef.setContent(sourceParamExprDef.getContent());
		
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		// Re-adds the same instance execute built, so the copied fields come back without reading
		// the source again; before execute this field is null.
		getDsqlMap().addParameterizedExprDefinition(newParamExprDef);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		getDsqlMap().removeParameterizedExprDefinition(name);
		return Status.OK_STATUS;
	}

	@Override
	public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
		// Done or redone maps to CREATE_PARAM_EXPR; undone maps to DELETE_PARAM_EXPR.
		return eventType.isDoneOrRedone() ? DsqlOperationUpdatePolicy.UpdateKind.CREATE_PARAM_EXPR
				: DsqlOperationUpdatePolicy.UpdateKind.DELETE_PARAM_EXPR;
	}

	@Override
	public boolean forceUpdate(OperationEventType eventType) {
		return true;
	}
	
	@Override
	public boolean needRefresh(OperationEventType eventType) {
		return eventType.isUndoneOrRedone();
	}
	
	@Override
	public boolean needFocus(OperationEventType eventType) {
		return true;
	}
	
	@Override
	public boolean isMultiParamExprs(OperationEventType eventType) {
		if (impactedParamExprNames != null
				&& impactedParamExprNames.length > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public String[] getParamExprNames(OperationEventType eventType) {
		return new String[] { getParamExprName(eventType) };
	}

	@Override
	public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
		if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR) {
			return impactedParamExprNames;
		} else {
			return super.getParamExprNames(eventType, updateKind);
		}
	}

}
