package org.talend.transform.dsql.map.services.paramexprs.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * The DSQL paramExpr composite operation, with multiple operations.
 */
public class CompositeParamExprOperation extends CompositeDsqlOperation implements ParameterizedExprOperation {
    
    /** The parameterized expression name */
    private String paramExprName;

    /** The parameterized expression names */
    private String[] paramExprNames;
    
    /**
     * Construct the operation.
     * 
     * @param dsqlMapServices the map services
     * @param undoContext the undo context
     * @param label the label of the operation
     * @param name the parameterized expression name
     */
    public CompositeParamExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String label, String name) {
        // This constructor leaves paramExprNames null, so isMultiParamExprs is false and
        // getParamExprNames returns null.
        super(dsqlMapServices, undoContext, label, null);
        this.paramExprName = name;
    }
    
    /**
     * Construct the operation.
     * 
     * @param dsqlMapServices the map services
     * @param undoContext the undo context
     * @param label the label of the operation
     * @param paramExprNames the parameterized expression names on which the operation applies
     */
    public CompositeParamExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String label, String[] paramExprNames) {
        // This constructor leaves paramExprName null. The array is kept as given, not copied, so
        // later changes made by the caller show through.
        super(dsqlMapServices, undoContext, label, null);
        this.paramExprNames = paramExprNames;
    }

    @Override
    public String getParamExprName(OperationEventType eventType) {
        return this.paramExprName;
    }
    
    @Override
    public boolean isMultiParamExprs(OperationEventType eventType) {
        // True for any non-null array, even an empty one.
        if (this.paramExprNames != null) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public String[] getParamExprNames(OperationEventType eventType) {
        return this.paramExprNames;
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
        // Names are reported only for the update kind this operation gives for the event; any
        // other kind gets an empty array.
        return (updateKind == getUpdateKind(eventType))
            ? this.paramExprNames
            : NO_PARAM_EXPR_NAMES;
    }

    @Override
    public boolean isFieldUpdated(ParamExprField field, OperationEventType eventType) {
        // Child operations are scanned in order, and children that are not parameterized
        // expression operations are skipped.
        for (DsqlOperation op : getOperations()) {
            if (op instanceof ParameterizedExprOperation) {
                ParameterizedExprOperation paramExprOp = (ParameterizedExprOperation) op;
                if (paramExprOp.isFieldUpdated(field, eventType)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Get the parameterized expression operation matching the criteria.
     * 
     * @param field the updated field
     * @param eventType the operation event type
     * @return the parameterized expression operation matching the criteria or <code>null</code>
     */
    public ParameterizedExprOperation getParameterizedExprOperation(ParamExprField field, OperationEventType eventType) {
        // The first matching child wins; null when no child updates the field.
        for (DsqlOperation op : getOperations()) {
            if (op instanceof ParameterizedExprOperation) {
                ParameterizedExprOperation paramExprOp = (ParameterizedExprOperation) op;
                if (paramExprOp.isFieldUpdated(field, eventType)) {
                    return paramExprOp;
                }
            }
        }
        return null;
    }
    
    @Override
    public String getOldValue(ParamExprField field, OperationEventType eventType) {
        // Uses the first child that updates the field. It returns null when none does, unlike the
        // single operations, which throw.
        for (DsqlOperation op : getOperations()) {
            if (op instanceof ParameterizedExprOperation) {
                ParameterizedExprOperation paramExprOp = (ParameterizedExprOperation) op;
                if (paramExprOp.isFieldUpdated(field, eventType)) {
                    return paramExprOp.getOldValue(field, eventType);
                }
            }
        }
        return null;
    }

    @Override
    public String getNewValue(ParamExprField field, OperationEventType eventType) {
        for (DsqlOperation op : getOperations()) {
            if (op instanceof ParameterizedExprOperation) {
                ParameterizedExprOperation paramExprOp = (ParameterizedExprOperation) op;
                if (paramExprOp.isFieldUpdated(field, eventType)) {
                    return paramExprOp.getNewValue(field, eventType);
                }
            }
        }
        return null;
    }
}
