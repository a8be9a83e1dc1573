/*
 * Wraps a group of text edits to one parameterized expression's content. It reports them as a
 * single UPDATE_PARAM_EXPR change on that expression and on every expression that refers to it.
 * The referencing holders are gathered once at construction. The name arrays then list the
 * modified expression first, followed by those holders. CONTENT is the only field reported as
 * updated, but its old and new values cannot be read through this operation, and both getters
 * throw. A refresh is asked for only on undo or redo.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.CompositeModifyTextOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationException;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * The DSQL paramExpr operation aimed at modifying text, with multiple operations.
 */
public class CompositeModifyParamExprContentOperation extends CompositeModifyTextOperation implements ParameterizedExprOperation {
    
    /** The parameterized expression name */
    private String name;
    
    /** The impacted parameterized expression names */
    private String[] impactedParamExprNames;
    /**
     * Construct the operation.
     * 
     * @param dsqlMapServices the map services
     * @param undoContext the undo context
     * @param label the label of the operation
     * @param name the parameterized expression name
     */
    public CompositeModifyParamExprContentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String label, String name) {
        // The map element is null; the expression is identified by name alone.
        super(dsqlMapServices, undoContext, label, null);
        this.name = name;
        // Computed here, before the edits run, from the references present in the model at that
        // time.
        this.setupImpactedParamExprNames(name);
    }
    
    /**
     * Setup the impacted parameterized expressions.
     * 
     * @param name the parameterized expression name from which to find the applicable expressions
     */
    protected void setupImpactedParamExprNames(String name) {
        // When the expression is not referenced, the field stays null rather than becoming an
        // empty array; the readers below handle both cases.
        if (this.getDsqlMapServices().getDsqlParameterizedExpressions().isReferencedByParamExprs(name, true)) {
            Set<String> paramExprHolderNames = this.getDsqlMapServices().getDsqlParameterizedExpressions().getParamExprHolderKeys(name, true);
            // Holder names are kept as getParamExprHolderKeys returns them, with no case folding
            // and no removal of this expression's own name.
            this.impactedParamExprNames = paramExprHolderNames.toArray(new String[paramExprHolderNames.size()]);
        }
    }
    
    @Override
    public String getParamExprName(OperationEventType eventType) {
        return this.name;
    }
    
    @Override
    public boolean isFieldUpdated(ParamExprField field, OperationEventType eventType) {
        if (field == ParamExprField.CONTENT) {
            return true;
        }
        return false;
    }

    @Override
    public String getOldValue(ParamExprField field, OperationEventType eventType) {
        // Content edits carry no old/new text pair here, so callers must not ask for values even
        // though isFieldUpdated returns true for CONTENT.
        throw new DsqlOperationException(Messages.getMessage("DsqlParamExprOperations.cannotGetOldValue", field, getLabel()));
    }

    @Override
    public String getNewValue(ParamExprField field, OperationEventType eventType) {
        throw new DsqlOperationException(Messages.getMessage("DsqlParamExprOperations.cannotGetNewValue", field, getLabel()));
    }
    
    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
    }
    
    @Override
    public boolean needRefresh(OperationEventType eventType) {
        return eventType.isUndoneOrRedone();
    }

    @Override
    public boolean isMultiParamExprs(OperationEventType eventType) {
        // True only when at least one other expression refers to this one; a null or empty
        // impacted list means a single-expression update.
        if (this.impactedParamExprNames != null && this.impactedParamExprNames.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType) {
        // Both overloads give the same result for UPDATE_PARAM_EXPR.
        return getParamExprNames(eventType, DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR);
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
        if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR) {
            // no impacted names when the expression is not referenced
            int impactedCount = (this.impactedParamExprNames != null) ? this.impactedParamExprNames.length : 0;
            // Allocates one slot beyond the holders for the modified expression itself. For
            // example, name "total" with holders {"x","y"} gives ["total","x","y"], and with no
            // holders it gives ["total"].
            String[] result = new String[impactedCount + 1];
            result[0] = this.name;
            if (impactedCount > 0) {
                System.arraycopy(
                    this.impactedParamExprNames, 0, 
                    result, 1, 
                    impactedCount);
            }
            return result;
        }
        // Any other update kind gets the shared no-names list.
        return NO_PARAM_EXPR_NAMES;
    }
}
