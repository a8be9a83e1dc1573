/*
 * Removes a map element from the model and makes the removal undoable. The parent is captured at
 * construction. execute records where the element sat, either its index among the unrolled or
 * split elements of its base array or its child index under the parent, and then removes it. redo
 * repeats the removal from that record, and undo reinserts the element at the recorded index.
 * Refresh always targets the parent, focus is wanted only after undo, and on undo the whole
 * removed subtree is reported as the touched elements.
 */
package org.talend.transform.dsql.map.services.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapGroupElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class DeleteMapElemOperation extends AbstractDsqlOperation {
    private static final String LABEL = Messages.getMessage("DsqlOperations.delete");

    /**
     * Taken in the constructor, before the element is removed, and reused by execute, redo, undo
     * and refresh.
     */
    private DSQLMapElem parent;

    /**
     * Set only when the element is unrolled or split; it stays null otherwise.
     */
    private DSQLMapArray baseElem;

    /**
     * Recorded by execute; undo reinserts at this index, so execute must run first.
     */
    private int childIndex;

    private List<DSQLMapElem> mapElems;

    public DeleteMapElemOperation(final DsqlMapServices dsqlMapServices, final IUndoContext undoContext, final DSQLMapElem mapElem) {
        super(dsqlMapServices, undoContext, LABEL, mapElem);
        setUpdatePolicy(MAP_ELEM_DELETED);

        parent = DSQLMapModelUtils.getParent(mapElem);
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();

        if (mapElem.isUnrolledOrSplit()) {
            baseElem = mapElem.getUnrolledOrSplitFromElem();
            childIndex = baseElem.getUnrolledOrSplitElemIndex(mapElem);
        } else {
            childIndex = DSQLMapModelUtils.getChildIndex(parent, mapElem);
        }

        delete(mapElem, parent, baseElem);

        return Status.OK_STATUS;
    }

    /**
     * A plain element whose parent is not a group is left in place.
     */
    protected void delete(final DSQLMapElem mapElem, final DSQLMapElem parent, final DSQLMapArray baseElem) {
        if (mapElem.isUnrolledOrSplit()) {
            baseElem.removeUnrolledSplitElem(mapElem);
        } else if (parent instanceof DSQLMapGroupElem) {
            ((DSQLMapGroupElem) parent).removeChild(mapElem);
        }
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();

        // Uses the baseElem recorded by execute rather than reading it again from the element.
        delete(mapElem, parent, baseElem);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();

        if (mapElem.isUnrolledOrSplit()) {
            baseElem.addUnrolledSplitElem(childIndex, mapElem);
        } else if (parent instanceof DSQLMapGroupElem) {
            ((DSQLMapGroupElem) parent).addChild(childIndex, mapElem);
        }

        return Status.OK_STATUS;
    }

    @Override
    public boolean needRefresh(final OperationEventType eventType) {
        return true;
    }

    @Override
    public DSQLMapElem getRefreshElement(final OperationEventType eventType) {
        return DsqlMapServicesUtils.getRefreshElement(parent);
    }

    @Override
    public boolean needFocus(final OperationEventType eventType) {
        // We need to focus only on undo
        return eventType.isUndone();
    }

    @Override
    public boolean isMultiDsqlMapElem(final OperationEventType eventType) {
        // the multi-operation on delete is effective only on undo
        if (eventType.isUndone()) {
            // Undo restores the whole subtree, so an element with children reports several
            // elements; every other event type reports a single element.
            return DSQLMapModelUtils.hasChildren(getInternalMapElem());
        }

        return false;
    }

    @Override
    public List<DSQLMapElem> getMapElements(final OperationEventType eventType) {
        // Built once on the first call and then kept, so it lists the subtree as it stood at that
        // moment.
        if (mapElems == null) {
            mapElems = new ArrayList<DSQLMapElem>();
            populateMapElements(getInternalMapElem(), mapElems);
        }
        return Collections.unmodifiableList(mapElems);
    }

    /**
     * Walks depth-first, parent before children, and includes unrolled and split elements. A with
     * children B and C, where B has child D, gives A, B, D, C.
     */
    protected void populateMapElements(final DSQLMapElem mapElem, final List<DSQLMapElem> mapElems) {
        mapElems.add(mapElem);

        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            for (DSQLMapElem child : DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem)) {
                populateMapElements(child, mapElems);
            }
        }
    }

}
