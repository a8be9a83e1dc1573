/*
 * Detaches the input or output structure from a DSQL map as an undoable operation. execute saves
 * that side's root map element and structure path into fields, then sets both to null on the map.
 * undo writes the saved pair back through updateDsqlMap, and redo sets them to null again without
 * re-reading the map. The update hooks report a structure update for the chosen side and always
 * ask for a refresh. Focus goes to the restored root only after an undo.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

/**
 * AbstractDsqlOperation to remove structure (input or output).
 *
 */
public class RemoveStructureOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.removeStructure"); //$NON-NLS-1$

    private final DSQLMap dsqlMap;
    private final DSQLMap.Side side;

    /**
     * These fields are filled only by execute and stay null until then, so an undo before any
     * execute writes nulls back.
     */
    private DSQLMapElem rootMapElem;
    private String structurePath;

    public RemoveStructureOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, DSQLMap dsqlMap,
            DSQLMap.Side side) {
        super(dsqlMapServices, undoContext, LABEL, dsqlMap.getOutputMapElem()); // undo/redo attached to output map elem
        this.dsqlMap = dsqlMap;
        this.side = side;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        switch (side) {
        case INPUT:
            rootMapElem = dsqlMap.getInputMapElem();
            structurePath = dsqlMap.getInputStructurePath();
            dsqlMap.setInputMapElem(null);
            dsqlMap.setInputStructurePath(null);
            break;
        case OUTPUT:
            rootMapElem = dsqlMap.getOutputMapElem();
            structurePath = dsqlMap.getOutputStructurePath();
            dsqlMap.setOutputMapElem(null);
            dsqlMap.setOutputStructurePath(null);
            break;
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Redo does not capture again; it keeps the values saved by the first execute for the next
        // undo.
        updateDsqlMap(null, null, side);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        updateDsqlMap(rootMapElem, structurePath, side);
        return Status.OK_STATUS;
    }

    /**
     * The side parameter shadows the field; both callers pass the field, so the side that execute
     * cleared is the one updated.
     */
    private void updateDsqlMap(DSQLMapElem newRootMapElem, String newStructurePath, DSQLMap.Side side) {
        switch (side) {
        case INPUT:
            dsqlMap.setInputMapElem(newRootMapElem);
            dsqlMap.setInputStructurePath(newStructurePath);
            break;
        case OUTPUT:
            dsqlMap.setOutputMapElem(newRootMapElem);
            dsqlMap.setOutputStructurePath(newStructurePath);
            break;
        }
    }
    
    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
    	// Removing a side counts as a structure update, whichever side it is.
    	return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_MAP_STRUCT;
    }
    
    @Override
    public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
    	return side;
    }
    
    @Override
    public boolean needRefresh(OperationEventType eventType) {
    	return true;
    }
    
    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
    	// Only an undo brings a root element back; after execute or redo the side is empty, so
    	// there is nothing to focus.
    	return eventType.isUndone() ? rootMapElem : null;
    }
}
