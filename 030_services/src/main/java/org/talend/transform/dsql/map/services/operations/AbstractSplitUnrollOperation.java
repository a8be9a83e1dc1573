/*
 * Creates a new split or unrolled element from an array and makes that step undoable. execute
 * resolves the base array, hands it to the subclass's splitOrUnroll and keeps the element it
 * returns. redo puts that same element back at index 0 of the base and undo removes it again, so
 * execute must run before either of them. The event methods report the new element, always ask for
 * a refresh around the base's parent, and request focus only after a redo.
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
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public abstract class AbstractSplitUnrollOperation extends AbstractDsqlOperation {

    private DSQLMapElem newMapElem;

    protected AbstractSplitUnrollOperation(final DsqlMapServices dsqlMapServices, final IUndoContext undoContext,
            final String label, final DSQLMapArray arrayElem) {
        super(dsqlMapServices, undoContext, label, arrayElem);
        // Marks the operation as one that creates a map element.
        setUpdatePolicy(MAP_ELEM_CREATED);
    }

    protected abstract DSQLMapElem splitOrUnroll(DSQLMapArray arrayElem);

    /**
     * When the held array is itself a split, the work targets the array it was split from, so a
     * split of a split hangs off the original array.
     */
    protected DSQLMapArray getBase() {
        DSQLMapArray array = (DSQLMapArray) getInternalMapElem();

        if (array.isSplit()) {
            return array.getSplitFromElem();
        }

        return array;
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMapArray base = getBase();

        newMapElem = splitOrUnroll(base);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMapArray base = getBase();

        // Reinserts at index 0, whatever position splitOrUnroll gave the element.
        base.addUnrolledSplitElem(0, newMapElem);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMapArray base = getBase();

        base.removeUnrolledSplitElem(newMapElem);
        return Status.OK_STATUS;
    }

    @Override
    public boolean hasDSQLMapElem(final OperationEventType eventType) {
        // Stays false until execute has stored a new element.
        if (newMapElem != null) {
            return true;
        }

        return false;
    }

    @Override
    public DSQLMapElem getDSQLMapElem(final OperationEventType eventType) {
        return newMapElem;
    }

    @Override
    public boolean needRefresh(final OperationEventType eventType) {
        return true;
    }

    @Override
    public DSQLMapElem getRefreshElement(final OperationEventType eventType) {
        return DsqlMapServicesUtils.getRefreshElement(DSQLMapModelUtils.getParent(getBase()));
    }

    @Override
    public boolean needFocus(final OperationEventType eventType) {
        // focus only on redo
        return eventType.isRedone();
    }

}
