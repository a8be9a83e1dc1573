/*
 * Switches a map element to another schema representation and back. The old representation is read
 * from the element at construction, so undo returns to the value it had when the operation was
 * built; execute and redo apply the new one. Every change goes through changeRep, which delegates
 * to DSQLMapModelUtils.swapRepresentationWithAlternative. The update hooks request no map update,
 * a refresh of the element itself, and no focus change.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * The operation used to switch the representation of a map element.
 *
 */
public class SetRepresentationOperation extends AbstractDsqlOperation {
    
    private static final String LABEL = Messages.getMessage("DsqlOperations.setRepresentation"); //$NON-NLS-1$

    private SchemaExternalConstants.Representation oldRepresentation;
    private SchemaExternalConstants.Representation newRepresentation;

    public SetRepresentationOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMapElem mapElem, SchemaExternalConstants.Representation newRepresentation) {
		super(dsqlMapServices, undoContext, LABEL, mapElem);
		this.newRepresentation = newRepresentation;
        // This is captured before execute; if the representation changes between construction and
        // execute, undo still goes back to this earlier value.
        this.oldRepresentation = mapElem.getRepresentation().getRep();
    }

    /**
     * This is the single point of change for execute, redo and undo; because it is protected, a
     * subclass can replace the swap for all three at once.
     */
    protected void changeRep(DSQLMapElem mapElem, SchemaExternalConstants.Representation newRep) {
        DSQLMapModelUtils.swapRepresentationWithAlternative(mapElem, newRep);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        changeRep(mapElem, newRepresentation);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        changeRep(mapElem, newRepresentation);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        // Undo uses the same swap call as execute, only with the captured representation.
        changeRep(mapElem, oldRepresentation);
        return Status.OK_STATUS;
    }
    
    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
    	// No structural update is reported; the refresh of this element requested below is left to
    	// show the change.
    	return DsqlOperationUpdatePolicy.UpdateKind.NONE;
    }
    
    @Override
    public boolean needRefresh(OperationEventType eventType) {
    	return true;
    }
    
    @Override
    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
    	// Refresh the current map elem
    	return getInternalMapElem();
    }
    
    @Override
    public boolean needFocus(OperationEventType eventType) {
    	// Focus stays where it was after any of the three events.
    	return false;
    }     
}
