/*
 * Undoable operation that replaces the root map element on one side of a DSQL map. The constructor
 * records the element currently on that side. execute and redo install the new element, and undo
 * puts the recorded one back, all through setRootMapElem. The remaining overrides tell the update
 * policy that this is a root map element update for the chosen side. They report that an update
 * and focus are needed only when the input root changes while an output root exists.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy.UpdateKind;

public class SetRootMapElemOperation extends AbstractDsqlOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.setRootMapElem");

    private final DSQLMap dsqlMap;

    /**
     * Captured in the constructor, so undo restores the element that was in place when the
     * operation was built, not when execute ran.
     */
    private DSQLMapElem oldRootMapElem;

    private DSQLMapElem newRootMapElem;

    private final Side side;

    public SetRootMapElemOperation(DsqlMapServices dsqlMapServices, IUndoContext context, DSQLMap dsqlMap,
            DSQLMapElem newRootMapElem, Side side) {
        super(dsqlMapServices, context, LABEL, null);

        this.dsqlMap = dsqlMap;

        this.side = side;

        this.newRootMapElem = newRootMapElem;

        // If the map's root changes between construction and execute, undo still restores this
        // earlier value.
        this.oldRootMapElem = side.isInput() ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.operations.IUndoableOperation#execute(org.eclipse.core.runtime.IProgressMonitor,
     * org.eclipse.core.runtime.IAdaptable)
     */
    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Redo repeats this same assignment, so execute and redo always leave the side holding
        // newRootMapElem.
        setRootMapElem(newRootMapElem);

        return Status.OK_STATUS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.operations.IUndoableOperation#redo(org.eclipse.core.runtime.IProgressMonitor,
     * org.eclipse.core.runtime.IAdaptable)
     */
    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        setRootMapElem(newRootMapElem);

        return Status.OK_STATUS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.operations.IUndoableOperation#undo(org.eclipse.core.runtime.IProgressMonitor,
     * org.eclipse.core.runtime.IAdaptable)
     */
    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        setRootMapElem(oldRootMapElem);

        return Status.OK_STATUS;
    }

    /**
     * Routes the element to the setter matching side; a Side other than INPUT or OUTPUT leaves the
     * map unchanged.
     */
    protected void setRootMapElem(DSQLMapElem rootMapElem) {
        switch (side) {
        case INPUT:
            dsqlMap.setInputMapElem(rootMapElem);
            break;

        case OUTPUT:
            dsqlMap.setOutputMapElem(rootMapElem);
            break;

        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.transform.dsql.map.services.operations.AbstractDsqlOperation#needUpdateAfterRootMapElementChanged()
     */
    @Override
    public boolean needUpdateAfterRootMapElementChanged() {
        // Replacing the input root while an output root exists returns true. Replacing the input
        // root while the output root is null returns false, and so does any output-side change.
        if (side.equals(Side.INPUT) && dsqlMap.getOutputMapElem() != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean needFocus(OperationEventType type) {
        // Focus follows the same rule as the update need, whatever the event type.
        return needUpdateAfterRootMapElementChanged();
    }

    @Override
    public UpdateKind getUpdateKind(OperationEventType type) {
        // Update kind and side ignore the event type, so undo, redo and execute are all reported
        // the same way.
        return UpdateKind.UPDATE_ROOT_MAP_ELEM;
    }

    @Override
    public Side getUpdateSide(OperationEventType type) {
        return side;
    }

}
