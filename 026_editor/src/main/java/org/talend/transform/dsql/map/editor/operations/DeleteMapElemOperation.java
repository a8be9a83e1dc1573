/*
 * Deletes one map element and can restore it to the same position. An unrolled or split element
 * lives in the list of the array it came from. Any other element is a child of the parent captured
 * at construction. execute records the owning array and the element's index before removing it,
 * undo reinserts it at that index, and redo removes it again using the recorded owner. On undo,
 * listeners get the restored element, and when it has children they get the whole subtree.
 */
package org.talend.transform.dsql.map.editor.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapGroupElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * DeleteMapElemOperation : delete a DsqlMap element
 *
 */
public class DeleteMapElemOperation extends AbstractDsqlOperation {

    /** Label of DeleteMapElemOperation operation */
    private static final String LABEL = Messages.getMessage("DsqlOperations.delete");
    /**
     * Captured in the constructor, before any removal, so it is still known after the element is
     * detached.
     */
    private DSQLMapElem parent;
    /**
     * Set only for unrolled or split elements; it stays null for plain children.
     */
    private DSQLMapArray baseElem;
    /**
     * Position before removal, recorded by execute; undo reinserts at this same index into either
     * the array's list or the parent's children.
     */
    private int childIndex;
    /**
     * Built once on first request and reused: the deleted element followed by all its descendants.
     */
    private List<DSQLMapElem> mapElems;

    /**
     * Constructor DeleteMapElemOperation.
     * @param dsqlMapApi DsqlMapApi
     * @param undoContext IUndoContext
     * @param mapElem DSQLMapElem
     */
    public DeleteMapElemOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem) {
        super(dsqlMapApi, undoContext, LABEL, mapElem);
        setUpdatePolicy(MAP_ELEM_DELETED);
        parent = DSQLMapModelUtils.getParent(mapElem);
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #execute(IProgressMonitor, IAdaptable)
     */
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        // Owner and index are computed at execution time rather than in the constructor, so they
        // match the model as it is just before removal.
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
     * delete.
     * @param mapElem DSQLMapElem
     * @param parent DSQLMapElem
     * @param baseElem DSQLMapArray
     */
    protected void delete(DSQLMapElem mapElem, DSQLMapElem parent, DSQLMapArray baseElem) {
        if (mapElem.isUnrolledOrSplit()) {
            baseElem.removeUnrolledSplitElem(mapElem);
        } else {
            // A parent that is not a DSQLMapGroupElem is left unchanged; undo applies the same
            // guard.
            if (parent instanceof DSQLMapGroupElem) {
                ((DSQLMapGroupElem) parent).removeChild(mapElem);
            }
        }
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #redo(IProgressMonitor, IAdaptable)
     */
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        // Reuses the parent and owner from the first execute without recomputing the index.
        delete(mapElem, parent, baseElem);
        return Status.OK_STATUS;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #undo(IProgressMonitor, IAdaptable)
     */
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        DSQLMapElem mapElem = getInternalMapElem();
        if (mapElem.isUnrolledOrSplit()) {
            baseElem.addUnrolledSplitElem(childIndex, mapElem);
        } else {
            if (parent instanceof DSQLMapGroupElem) {
                ((DSQLMapGroupElem) parent).addChild(childIndex, mapElem);
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #needRefresh(OperationEventType)
     */
    @Override
    public boolean needRefresh(OperationEventType eventType) {
        return true;
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #getRefreshElement(OperationEventType)
     */
    @Override
    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
        // Refresh starts from the parent because the deleted element itself may be detached.
        return DsqlMapEditorUtils.getRefreshElement(parent);
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.DsqlOperation
     *  #needFocus(OperationEventType)
     */
    public boolean needFocus(OperationEventType eventType) {
        // Focus is requested only on undo, when the element is back in the model.
        return eventType.isUndone();
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.DsqlOperation
     *      #isMultiDsqlMapElem(OperationEventType)
     */
    public boolean isMultiDsqlMapElem(OperationEventType eventType) {
        if (eventType.isUndone()) {
            // After undo the restored element counts as multi only if it has children, so
            // listeners then read the whole subtree from getMapElements.
            return DSQLMapModelUtils.hasChildren(getInternalMapElem());
        }
        return false;
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.DsqlOperation
     *      #getMapElements(OperationEventType)
     */
    public List<DSQLMapElem> getMapElements(OperationEventType eventType) {
        if (mapElems == null) {
            mapElems = new ArrayList<DSQLMapElem>();
            populateMapElements(getInternalMapElem(), mapElems);
        }
        return Collections.unmodifiableList(mapElems);
    }

    /**
     * Pre-order walk: each element is added before its children, and the children include unrolled
     * and split elements.
     */
    protected void populateMapElements(DSQLMapElem mapElem, List<DSQLMapElem> mapElems) {
        mapElems.add(mapElem);
        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            for (DSQLMapElem child : DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem)) {
                populateMapElements(child, mapElems);
            }
        }
    }
}
