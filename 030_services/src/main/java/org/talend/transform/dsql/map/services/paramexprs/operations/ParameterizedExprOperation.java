package org.talend.transform.dsql.map.services.paramexprs.operations;

import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * Represents an operation applied on a parameterized expression.
 *
 */
public interface ParameterizedExprOperation extends DsqlOperation {

    /**
     * Enumeration of parameterized expression fields involved in an operation.
     *
     */
    public enum ParamExprField {
        /**
         * The field values that isFieldUpdated, getOldValue and getNewValue are asked about.
         */
        NONE, NAME, DESCRIPTION, PARAMETERS, CONTENT
    };

    /**
     * Zero-length, so it cannot be modified and one instance can be shared by every operation that
     * reports no names.
     */
    public static final String[] NO_PARAM_EXPR_NAMES = new String[0];

    /**
     * Gets the parameterized expression name involved in this operation.
     * 
     * @param eventType - the type of event.
     * 
     * @return the parameterized expression name involved in this operation.
     */
    public String getParamExprName(OperationEventType eventType);

    /**
     * Checks if more than one parameterized expression is involved in this operation.
     * 
     * @return true if more than one parameterized expression is involved in this operation, false otherwise.
     */
    public boolean isMultiParamExprs(OperationEventType eventType);

    /**
     * Gets all parameterized expression names involved in the update policy.
     * 
     * @param eventType - the type of event.
     * 
     * @return all parameterized expressions involved in the update policy.
     */
    public String[] getParamExprNames(OperationEventType eventType);

    /**
     * Gets all parameterized expression names involved in an update policy.
     * 
     * @param eventType - the type of event.
     * @param updateKind - the kind of update.
     * 
     * @return all parameterized expressions involved in an update policy.
     */
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind);

    /**
     * Checks if a field has been modified by this operation.
     * 
     * @param field - the field to check.
     * @param eventType - the type of event.
     * 
     * @return true if the field has been modified by this operation, false otherwise.
     */
    public boolean isFieldUpdated(ParamExprField field, OperationEventType eventType);

    /**
     * Gets the old value of a parameterized expression field.
     * 
     * @param paramField - the field to retrieve the old value.
     * @param eventType - the type of event.
     * 
     * @return the old value of a parameterized expression field {string}.
     */
    public String getOldValue(ParamExprField paramField, OperationEventType eventType);

    /**
     * Gets the new value of a parameterized expression field.
     * 
     * @param paramField - the field to retrieve the new value.
     * @param eventType - the type of event.
     * 
     * @return the new value of a parameterized expression field {string}.
     */
    public String getNewValue(ParamExprField paramField, OperationEventType eventType);

    /**
     * Gets the parameterized expression name to focus in the script viewer. If null is returned (default implementation)
     * then the current parameterized expression (involved in the operation) is selected.
     * 
     * @param eventType - the type of event.
     * 
     * @return the parameterized expression name to focus.
     */
    public default String getFocusParamExpr(OperationEventType eventType) {
        // Null tells the viewer to select the expression returned by getParamExprName; override it
        // to move the focus to another expression.
        return null;
    }

}
