/*
 * Removes one parameterized expression definition from the DSQL map as an undoable operation, and
 * reports which names and map elements the removal touches. Execute calls setupHolders with the
 * call-reference holders provider, optionally collects the names of other parameterized
 * expressions that reference the deleted one, then removes the definition and keeps the position
 * it held. Undo reinserts the same definition object at that position, and redo removes it by name
 * again. The update queries report a deletion on done or redone and a creation on undone, and list
 * the referencing expressions under UPDATE_PARAM_EXPR.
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

/**
 * DSQL parameterized expression 'delete' operation.
 *
 */

public class DeleteParameterizedExprOperation extends AbstractParamExprOpWithHolders {

    private static final String LABEL = Messages.getMessage("DsqlOperations.deleteParamExpr"); //$NON-NLS-1$

    private DSQLParamExprDefinition paramExprDef;

    /**
     * Position returned by removeParameterizedExprDefinition in execute; undo reinserts the
     * definition at this position.
     */
    private int index;

    /**
     * Stays null when checkImpacted is false or nothing references the deleted expression;
     * isMultiParamExprs treats null and empty alike.
     */
    private String[] impactedParamExprNames;

    private boolean checkImpacted;

    /**
     * Constructor.
     * 
     * @param dsqlMapServices
     * @param undoContext
     * @param paramExprDef
     */
    public DeleteParameterizedExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext,
            DSQLParamExprDefinition paramExprDef) {
        // Defaults to looking up referencing expressions.
        this(dsqlMapServices, undoContext, paramExprDef, true);

    }

    /**
     * Constructor.
     * 
     * @param dsqlMapServices
     * @param undoContext
     * @param paramExprDef
     * @param isCheckImpacted
     */
    public DeleteParameterizedExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext,
            DSQLParamExprDefinition paramExprDef, boolean isCheckImpacted) {
        super(dsqlMapServices, undoContext, LABEL);
        this.paramExprDef = paramExprDef;
        this.checkImpacted = isCheckImpacted;
    }

    //
    // AbstractParamExprOpWithHolders
    //

    @Override
    protected ParamExprHolders.HoldersProvider getHoldersProvider() {
        return HoldersProviders.getParamExprCallRefHoldersProvider();
    }

    /**
     * Fills the field only when isReferencedByParamExprs is true; otherwise the field keeps its
     * previous value.
     */
    protected void setupImpactedParamExprNames(String name) {
        if (getDsqlMapServices().getDsqlParameterizedExpressions().isReferencedByParamExprs(name, true)) {
            Set<String> paramExprHolderNames = getDsqlMapServices().getDsqlParameterizedExpressions()
                    .getParamExprHolderKeys(name, true);
            impactedParamExprNames = paramExprHolderNames
                    .toArray(new String[paramExprHolderNames.size()]);
        }
    }

    //
    // ParameterizedExprOperation
    //

    @Override
    public String getParamExprName(OperationEventType eventType) {
        return paramExprDef.getName();
    }

    //
    // IUndoableOperation
    //

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        String paramExprName = paramExprDef.getName();
        // Holders and impacted names are gathered before the removal below, while the map still
        // contains the definition.
        setupHolders(paramExprName, getDsqlMapServices());
        if (this.checkImpacted) {
            setupImpactedParamExprNames(paramExprName);
        }
        // Kept for undo, which needs the original position.
        this.index = getDsqlMap().removeParameterizedExprDefinition(paramExprName);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Redo does not recompute holders, impacted names or index; it reuses those from execute.
        getDsqlMap().removeParameterizedExprDefinition(paramExprDef.getName());
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Reinserts the same definition object held by this operation.
        getDsqlMap().addParameterizedExprDefinition(this.index, paramExprDef);
        return Status.OK_STATUS;
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        // After execute or redo the expression is gone, so DELETE_PARAM_EXPR; after undo it is
        // back, so CREATE_PARAM_EXPR.
        return eventType.isDoneOrRedone() ? DsqlOperationUpdatePolicy.UpdateKind.DELETE_PARAM_EXPR
                : DsqlOperationUpdatePolicy.UpdateKind.CREATE_PARAM_EXPR;
    }

    @Override
    public boolean needRefresh(OperationEventType eventType) {
        // The initial execute asks for no refresh; only undo and redo do.
        return eventType.isUndoneOrRedone();
    }

    @Override
    public boolean forceUpdate(OperationEventType eventType) {
        return true;
    }

    @Override
    public boolean isMultiParamExprs(OperationEventType eventType) {
        // True as soon as one other expression references the deleted one.
        if (this.impactedParamExprNames != null && this.impactedParamExprNames.length > 0) {
            return true;
        }
        return false;
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType) {
        return new String[] { this.getParamExprName(eventType) };
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
        // Under UPDATE_PARAM_EXPR the referencing expression names are returned, which may be null
        // when none were found; every other kind goes to the base class.
        if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR) {
            return this.impactedParamExprNames;
        }
        return super.getParamExprNames(eventType, updateKind);
    }

}
