/*
 * Undoable map operation that renames a DSQL map element. The element's current name is saved at
 * construction. Execute and redo set the new name on the base element held by the superclass, and
 * undo sets the saved name again. Each of the three returns OK, and none of them has a failure
 * path. For every event type, the operation reports the root-map-element update kind together with
 * the side given at construction. Whatever reacts to the operation is therefore told to refresh
 * the root element on that one side.
 */
package org.talend.transform.views.dsql.controller.cmd;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.operations.AbstractDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.views.dsql.controller.Messages;

public class SetRootMapElemNameOperation extends AbstractDsqlOperation {

    /**
     * The label is looked up once, when the class is loaded, and shared by all instances.
     */
    private static final String LABEL = Messages.getMessage("DsqlOperations.setMapElemName.label"); //$NON-NLS-1$

    private String oldName;
    private String newName;
    private final DSQLMap.Side side;

    public SetRootMapElemNameOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String name,
            DSQLMapElem mapElem, DSQLMap.Side side) {
        super(dsqlMapServices, undoContext, LABEL, mapElem);
        this.newName = name;
        // Captured before any execute, so undo restores the name the element had when this
        // operation was built.
        this.oldName = mapElem.getName();
        this.side = side;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        getDSQLMapElemBase().setName(newName);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        getDSQLMapElemBase().setName(newName);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        getDSQLMapElemBase().setName(oldName);
        return Status.OK_STATUS;
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        // Returned unchanged for DONE, UNDONE and REDONE, because a rename affects the same root
        // element in each direction.
        return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_ROOT_MAP_ELEM;
    }

    @Override
    public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
        return side;
    }

}
