/*
 * Switches a map element to another representation as an undoable operation. The representation in
 * use when the operation is built is kept as the old one. Execute and redo swap the element to the
 * new one, and undo swaps it back, each through changeRep. No update is requested, but the same
 * element is refreshed for every event type, and focus is never requested.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

public class SetRepresentationOperation extends AbstractDsqlOperation {

	private static final String LABEL = Messages.getMessage("DsqlOperations.setRepresentation");

	private Representation oldRepresentation;

	private Representation newRepresentation;

	public SetRepresentationOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem,
			Representation newRepresentation) {		
		super(dsqlMapApi, undoContext, LABEL, mapElem);
		this.newRepresentation = newRepresentation;
		// Captured at construction, so the operation must be created before the element's
		// representation changes, or undo would swap back to the already-changed value.
		this.oldRepresentation = mapElem.getRepresentation().getRep();
	}

	/**
	 * Execute, undo and redo all go through this hook, so a subclass that overrides it changes how
	 * every swap is done.
	 */
	protected void changeRep(DSQLMapElem mapElem, Representation newRep) {
        DSQLMapModelUtils.swapRepresentationWithAlternative(mapElem, newRep);		
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		DSQLMapElem mapElem = getInternalMapElem();
		changeRep(mapElem, newRepresentation);
        return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		DSQLMapElem mapElem = getInternalMapElem();
		changeRep(mapElem, newRepresentation);
        return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		DSQLMapElem mapElem = getInternalMapElem();
		changeRep(mapElem, oldRepresentation);		
        return Status.OK_STATUS;
	}

    /**
     * Works with needRefresh below: no update is requested, and the changed element itself is the
     * refresh target instead.
     */
    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        return DsqlOperationUpdatePolicy.UpdateKind.NONE;
    }
    
	@Override
	public boolean needRefresh(OperationEventType eventType) {
		return true;
	}

    @Override
    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
    	return getInternalMapElem();
    }
	
	@Override
	public boolean needFocus(OperationEventType eventType) {
		return false;
	}

}
