/*
 * Renames one parameterized expression definition in place as an undoable step. The constructor
 * looks up the definition by its old name once and keeps that object. execute and redo then set
 * the new name on it, and undo puts the old name back. NAME is the only field reported as updated,
 * and its old and new values swap with the event type so listeners always see the transition that
 * just happened. Updates are reported as UPDATE_PARAM_EXPR, and a refresh is asked for only on
 * undo or redo.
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

/**
 * The parameterized expression operation for the parameterized expression name modification.
 */
public class ChangeParamExprNameOperation extends AbstractParamExprOperation {
    
    /** Label of the operation. */
    private static final String LABEL = Messages.getMessage("DsqlOperations.changeParamExprName");
    
    /** The parameterized expression definition. */
    private DSQLParamExprDefinition paramExprDef;
    
    /** Old parameterized expression name. */
    private String oldName;
    
    /** New parameterized expression name. */
    private String newName;
    
    /**
     * Construct the operation.
     * 
     * @param dsqlMapServices the map services
     * @param undoContext the undo context
     * @param oldName the old parameterized expression name
     * @param newName the new parameterized expression name
     */
    public ChangeParamExprNameOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String oldName, String newName) {
        super(dsqlMapServices, undoContext, LABEL, null);
        // The lookup by oldName happens at construction, before execute renames the definition.
        // Afterwards it can no longer be found by oldName, so keeping this reference is what lets
        // undo and redo reach the same object.
        this.paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(oldName);
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public String getParamExprName(OperationEventType eventType) {
        // Read from the live definition, so this returns newName after execute or redo and oldName
        // after undo.
        return this.paramExprDef.getName();
    }
    
    @Override
    public boolean isFieldUpdated(ParamExprField field, OperationEventType eventType) {
        if (field == ParamExprField.NAME) {
            return true;
        }
        return false;
    }

    @Override
    public String getOldValue(ParamExprField field, OperationEventType eventType) {
        if (field == ParamExprField.NAME) {
            // When done or redone, the change went from oldName to newName; on undo it went the
            // other way. For example, renaming "a" to "b" and then undoing reports old "b" and new
            // "a".
            return (eventType.isDoneOrRedone()) ? this.oldName : this.newName;
        }
        return super.getOldValue(field, eventType); // will raise an exception
    }

    @Override
    public String getNewValue(ParamExprField field, OperationEventType eventType) {
        if (field == ParamExprField.NAME) {
            return (eventType.isDoneOrRedone()) ? this.newName : this.oldName;
        }
        return super.getNewValue(field, eventType); // will raise an exception
    }
    
    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // execute and redo perform the same single assignment, so redo needs no state beyond
        // newName.
        this.paramExprDef.setName(this.newName);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        this.paramExprDef.setName(this.newName);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Restores the name captured at construction; nothing else on the definition is touched.
        this.paramExprDef.setName(this.oldName);
        return Status.OK_STATUS;
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
    }
    
    @Override
    public boolean needRefresh(OperationEventType eventType) {
        // The first execute asks for no refresh; only undo and redo do.
        return eventType.isUndoneOrRedone();
    }

}
