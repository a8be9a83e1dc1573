/*
 * Moves an unrolled or split element one step within the list held by its base array, as an
 * undoable operation. The constructor resolves the base array and the element's current index
 * once. execute and redo remove the element at that index and insert it at index + delta, and undo
 * does the reverse pair. The stored index is never recomputed, so these steps assume the list has
 * not changed between them.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class MoveOperation extends AbstractDsqlOperation {

    public static final String MOVE_UP = Messages.getMessage("DsqlOperations.moveUp");

    public static final String MOVE_DOWN = Messages.getMessage("DsqlOperations.moveDown");

    /**
     * Deltas for the constructor: UP moves the element toward index 0, and DOWN moves it toward
     * the end.
     */
    public static final int UP = -1;

    public static final int DOWN = 1;

    private DSQLMapArray baseElem;

    private int index;

    private int delta;

    public MoveOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String label, DSQLMapElem mapElem, int delta) {
        super(dsqlMapServices, undoContext, label, mapElem);
        // An unrolled or split element moves inside the array it came from. Any other element must
        // itself be a DSQLMapArray, or the cast throws.
        baseElem = mapElem.isUnrolledOrSplit() ? mapElem.getUnrolledOrSplitFromElem() : (DSQLMapArray) mapElem;
        index = baseElem.getUnrolledOrSplitElemIndex(mapElem);
        this.delta = delta;
    }

    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        baseElem.removeUnrolledSplitElem(index);
        // Example: index 3 with UP removes the element at 3 and inserts it at 2; undo removes it
        // at 2 and reinserts it at 3.
        baseElem.addUnrolledSplitElem(index + delta, mapElem);
        return Status.OK_STATUS;
    }

    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        return execute(monitor, info);
    }

    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        baseElem.removeUnrolledSplitElem(index + delta);
        baseElem.addUnrolledSplitElem(index, mapElem);
        return Status.OK_STATUS;
    }

    public boolean needRefresh(OperationEventType eventType) {
        return true;
    }

    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
        // The refresh starts from the parent of the base array rather than from the moved element.
        return DsqlMapServicesUtils.getRefreshElement(DSQLMapModelUtils.getParent(baseElem));
    }
}
