/*
 * Replaces the parameter names of a named parameterized expression as an undoable operation.
 * Execute resolves the definition, gathers holders through the call-reference provider and the
 * names of expressions that reference it, snapshots the current parameters and sets the new ones.
 * Redo and undo look the definition up by name again and write the new or the snapshotted array.
 * Old and new values for the PARAMETERS field are rendered as comma-separated text, and the name
 * list puts this expression ahead of its referencing expressions. A refresh is requested on undo
 * or redo, or whenever setForceRefresh(true) was called.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.Set;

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

public class SetParamExprParametersOperation extends
		AbstractParamExprOpWithHolders {

	private static final String LABEL = Messages
			.getMessage("DsqlOperations.setParamExprParams"); //$NON-NLS-1$

	private String name;

	/**
	 * Null until execute runs; getOldValue and getNewValue pass it to getParametersAsString, which
	 * reads its length.
	 */
	private String[] oldParameters;

	private String[] newParameters;

	/**
	 * False by default; when set, needRefresh also returns true for a plain execute.
	 */
	private boolean forceRefresh;

	private String[] impactedParamExprNames = new String[0];

	public SetParamExprParametersOperation(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext, String name, String... parameters) {
		super(dsqlMapServices, undoContext, LABEL);
		this.name = name;
		this.newParameters = parameters;
	}

	@Override
	protected ParamExprHolders.HoldersProvider getHoldersProvider() {
		return HoldersProviders.getParamExprCallRefHoldersProvider();
	}

	protected void setupImpactedParamExprNames(String name) {
		if (getDsqlMapServices().getDsqlParameterizedExpressions()
				.isReferencedByParamExprs(name, true)) {
			Set<String> paramExprHolderNames = getDsqlMapServices()
					.getDsqlParameterizedExpressions().getParamExprHolderKeys(
							name, true);
			// Stays empty when no expression references this name.
			impactedParamExprNames = paramExprHolderNames
					.toArray(new String[paramExprHolderNames.size()]);
		}
	}

	public String getParamExprName(OperationEventType eventType) {
		return name;
	}

	@Override
	public boolean isFieldUpdated(ParameterizedExprOperation.ParamExprField field,
			OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.PARAMETERS) {
			return true;
		}
		return false;
	}

	@Override
	public String getOldValue(ParameterizedExprOperation.ParamExprField field, OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.PARAMETERS) {
			// On undo the roles swap: old reports the new parameters and new reports the old ones.
			return eventType.isDoneOrRedone() ? getParametersAsString(oldParameters)
					: getParametersAsString(newParameters);
		}
		return super.getOldValue(field, eventType);
	}

	@Override
	public String getNewValue(ParameterizedExprOperation.ParamExprField field, OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.PARAMETERS) {
			return eventType.isDoneOrRedone() ? getParametersAsString(newParameters)
					: getParametersAsString(oldParameters);
		}
		return super.getNewValue(field, eventType);
	}

	/**
	 * Joins with a comma and a space and adds no trailing separator: [x, y, z] gives x, y, z, a
	 * single element gives just that element, and an empty array gives an empty string.
	 */
	private String getParametersAsString(String[] parameters) {
		StringBuilder buf = new StringBuilder();
		 
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(parameters[i]);
		}
		return buf.toString();
	}

	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		DSQLParamExprDefinition paramExprDef = getDsqlMap()
				.getParameterizedExprDefinition(name);
		// Holders and referencing names are computed before the parameters change.
		setupHolders(paramExprDef.getName(), getDsqlMapServices());
		setupImpactedParamExprNames(paramExprDef.getName());

		// The snapshot is taken just before the overwrite, so undo restores what was there at
		// execute time.
		oldParameters = paramExprDef.getParametersAsArray();
		paramExprDef.setParameters(newParameters);

		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		getDsqlMap().getParameterizedExprDefinition(name).setParameters(
				newParameters);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		getDsqlMap().getParameterizedExprDefinition(name).setParameters(
				oldParameters);
		return Status.OK_STATUS;
	}

	@Override
	public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
		return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
	}
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
	
	@Override
	public boolean needRefresh(OperationEventType eventType) {
		// Example: with forceRefresh false, a done event returns false; an undone or redone event
		// returns true either way.
		if (forceRefresh || eventType.isUndoneOrRedone()) {
			return true;
		} else {
			return false;
		}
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
		return getParamExprNames(eventType, DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR);
	}
	
	@Override
	public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
		if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR) {
			// Example: name f referenced by [g] gives [f, g]; with no references the result is
			// [f].
			String[] result = new String[impactedParamExprNames.length + 1];

			result[0] = name;
			System.arraycopy(impactedParamExprNames, 0, result, 1,
					impactedParamExprNames.length);

			return result;
		} else {
			return super.getParamExprNames(eventType, updateKind);
		}
	}


}
