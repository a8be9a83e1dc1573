/*
 * Creates an empty parameterized expression definition under a given name and adds it to the DSQL
 * map as an undoable operation. Before adding it, execute uses the unknown-function holders
 * provider to gather map elements whose unknown-function errors involve the name. It also lists
 * other parameterized expressions with such errors. It then builds and adds the definition. Redo
 * adds the same definition object again, and undo removes it by name. The update queries report a
 * creation on done or redone and a deletion on undone, and list the impacted expressions under
 * UPDATE_PARAM_EXPR.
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

/**
 * DSQL parameterized expression new operation.
 *
 */
public class NewParameterizedExprOperation extends AbstractParamExprOpWithHolders {

    private static final String LABEL = Messages.getMessage("DsqlOperations.createParamExpr"); //$NON-NLS-1$

    private String name;

    /**
     * Null until execute runs; redo adds this instance.
     */
    private DSQLParamExprDefinition newParamExprDef;

    /**
     * Stays null when no unknown-function errors refer to the name.
     */
    private String[] impactedParamExprNames;

    /**
     * Constructor.
     * 
     * @param dsqlMapServices
     * @param undoContext
     * @param name
     */
    public NewParameterizedExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String name) {
        super(dsqlMapServices, undoContext, LABEL);
        this.name = name;
    }

    //
    // AbstractParamExprOpWithHolders
    //

    @Override
    protected ParamExprHolders.HoldersProvider getHoldersProvider() {
        return HoldersProviders.getUnknownFunctionHoldersProvider();
    }

    /**
     * Fills the field only when hasUnknownFunctionErrors is true for the name; otherwise the field
     * keeps its previous value.
     */
    protected void setupImpactedParamExprNames(String paramExprName) {
        if (getDsqlMapServices().getDsqlParameterizedExpressions().hasUnknownFunctionErrors(paramExprName)) {
            List<String> names = getDsqlMapServices().getDsqlParameterizedExpressions()
                    .getUnknownFunctionErrorHolderNames(paramExprName);
            impactedParamExprNames = names.toArray(new String[names.size()]);
        }
    }

    //
    // ParameterizedExprOperation
    //

    @Override
    public String getParamExprName(OperationEventType eventType) {
        return this.name;
    }

    //
    // IUndoableOperation
    //

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Holders and impacted names are gathered before the definition is added below.
        setupHolders(name, getDsqlMapServices());
        setupImpactedParamExprNames(name);
        // Built once here; redo re-adds this same instance instead of creating a new one.
        this.newParamExprDef = new DSQLParamExprDefinition(name);
        getDsqlMap().addParameterizedExprDefinition(this.newParamExprDef);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        getDsqlMap().addParameterizedExprDefinition(this.newParamExprDef);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Removes by name, not by the held instance.
        getDsqlMap().removeParameterizedExprDefinition(this.name);
        return Status.OK_STATUS;
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        // After execute or redo the expression exists, so CREATE_PARAM_EXPR; after undo it is
        // gone, so DELETE_PARAM_EXPR.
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
        // Asks for focus for every event type.
        return true;
    }

    @Override
    public boolean isMultiParamExprs(OperationEventType eventType) {
        // True as soon as one other expression has an unknown-function error referring to the
        // name.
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
        if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR) {
            // May be null when no impacted expressions were found; every other kind goes to the
            // base class.
            return this.impactedParamExprNames;
        }
        return super.getParamExprNames(eventType, updateKind);
    }

}
