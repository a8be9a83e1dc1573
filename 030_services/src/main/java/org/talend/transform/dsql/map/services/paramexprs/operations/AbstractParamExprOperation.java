/*
 * Gives parameterized-expression operations default answers to the ParameterizedExprOperation
 * queries, so a subclass overrides only what it actually changes. By default no field is reported
 * as updated. Asking for an old or new field value throws a DsqlOperationException that carries
 * the operation label. The operation reports a single expression, and both name-array lookups
 * return the shared NO_PARAM_EXPR_NAMES. The map element given to the constructor is passed up to
 * AbstractDsqlOperation unchanged.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.AbstractDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationException;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * A helper class for parameterized expressions dsql operations.
 */
public abstract class AbstractParamExprOperation extends AbstractDsqlOperation
                                           implements ParameterizedExprOperation {

    /**
     * Construct the operation.
     * 
     * @param dsqlMapServices the map services
     * @param undoContext the undo context
     * @param label the label of the operation
     * @param mapElem the map element associated to this operation
     */
    public AbstractParamExprOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String label, DSQLMapElem mapElem) {
        // mapElem may be null; the subclasses in these files identify their expression by name and
        // pass null.
        super(dsqlMapServices, undoContext, label, mapElem);
    }
    
    @Override
    public boolean isFieldUpdated(ParamExprField field, OperationEventType eventType) {
        // Returning false by default lets callers that check isFieldUpdated first avoid the
        // throwing value getters below.
        return false;
    }
    @Override
    public String getOldValue(ParamExprField field, OperationEventType eventType) {
        // Reached when a subclass does not handle the requested field; the message names both the
        // field and this operation's label, so the failing operation can be identified.
        throw new DsqlOperationException(Messages.getMessage("DsqlParamExprOperations.cannotGetOldValue", field, getLabel()));
    }

    @Override
    public String getNewValue(ParamExprField field, OperationEventType eventType) {
        throw new DsqlOperationException(Messages.getMessage("DsqlParamExprOperations.cannotGetNewValue", field, getLabel()));
    }
	
	@Override
	public boolean isMultiParamExprs(OperationEventType eventType) { 
		// Single-expression by default, so callers should use getParamExprName rather than the
		// name arrays.
		return false;
	}

	@Override
	public String[] getParamExprNames(OperationEventType eventType) {
		return NO_PARAM_EXPR_NAMES;
	}

	/**
	 * The update kind is ignored here; subclasses that affect other expressions override this to
	 * return names per kind.
	 */
	@Override
	public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
		return NO_PARAM_EXPR_NAMES;
	}
}
