/*
 * Groups several DsqlOperations so that history and listeners treat them as one step. execute and
 * redo run the children in insertion order. undo runs them in reverse. canExecute, canRedo and
 * canUndo are true only when every child agrees, which includes an empty composite. When the
 * composite is built without an element, each add widens its own element to the common ancestor of
 * the children's elements. The impacted elements per event type are collected lazily from the
 * children and cached. Refresh and focus targets can be forced through explicit setters.
 */
package org.talend.transform.dsql.map.editor.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ICompositeOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * CompositeDsqlOperation : contains several sub-operations (DsqlOperations)
 * This composite operation delegate actions (execute, redo, undo) to sub-operations
 * the history and the listeners considers the composite operation as a single one.
 *
 */
public class CompositeDsqlOperation extends AbstractDsqlOperation implements ICompositeOperation {

    /**
     * The list of operations
     */
    private List<DsqlOperation> operations = new ArrayList<DsqlOperation>();

    /** The Map elements impacted by this operation */
    private Map<OperationEventType, List<DSQLMapElem>> multiDsqlMapElems;
    /**
     * True only when the constructor received a null element; only then does add recompute the
     * internal element from the children.
     */
    private boolean updateRootMapElem;

    /**
     * The choice is fixed at construction, so a composite given an explicit element keeps it
     * whatever children are added.
     */
    public CompositeDsqlOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, String label, DSQLMapElem mapElem) {
        super(dsqlMapApi, undoContext, label, mapElem);
        updateRootMapElem = (mapElem == null);
    }

    /**
     * Only DsqlOperation children are accepted, because the event methods call DsqlOperation
     * methods on every child; anything else raises a DsqlMapEditorException carrying the
     * operation's label.
     */
    protected void checkOperation(IUndoableOperation operation) {
        if (!(operation instanceof DsqlOperation)) {
            throw new DsqlMapEditorException(Messages.getMessage("DsqlOperations.invalidOperation",
                    operation.getLabel()));
        }
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    /**
     * @see DsqlOperation#isMultiDsqlMapElem(OperationEventType)
     */
    public boolean isMultiDsqlMapElem(OperationEventType eventType) {
        // Uses the same lazy per-event cache as getMapElements. A single impacted element counts
        // as multi only if it differs from the composite's own element: children touching only A
        // give false when the composite's element is A, but true when it is A's parent. Two or
        // more elements always give true, and an empty list gives false.
        initMultiMapIfNeeded();
        List<DSQLMapElem> result = multiDsqlMapElems.get(eventType);
        if (result == null) {
            populateMultiMaps(eventType);
            result = multiDsqlMapElems.get(eventType);
        }
        if (result.size() == 1) {
            DSQLMapElem mapElem = result.get(0);
            return (mapElem != getInternalMapElem());
        }
        else if (result.size() > 1) {
            return true;
        }
        return false;
    }

    protected void initMultiMapIfNeeded() {
        if (multiDsqlMapElems == null) {
            multiDsqlMapElems = new HashMap<OperationEventType, List<DSQLMapElem>>();
        }
    }

    protected void populateMultiMaps(OperationEventType eventType) {
        // A set merges duplicates when several children touch the same element; the resulting list
        // follows the set's iteration order, not child order.
        Set<DSQLMapElem> mapElems = new HashSet<DSQLMapElem>();
        for (DsqlOperation op : operations) {
            // Multi-element children contribute their whole list, others their single element for
            // this event type.
            if (op.isMultiDsqlMapElem(eventType)) {
                mapElems.addAll(op.getMapElements(eventType));
            } else {
                mapElems.add(op.getDSQLMapElem(eventType));
            }
        }
        // Cached once per event type and not cleared by add or remove, so it reflects the children
        // present at the first query.
        multiDsqlMapElems.put(eventType, new ArrayList<DSQLMapElem>(mapElems));
    }

    /**
     * @see DsqlOperation#getMapElements(OperationEventType)
     */
    public List<DSQLMapElem> getMapElements(OperationEventType eventType) {
        initMultiMapIfNeeded();
        List<DSQLMapElem> result = multiDsqlMapElems.get(eventType);
        if (result == null) {
            populateMultiMaps(eventType);
            result = multiDsqlMapElems.get(eventType);
        }
        return result;
    }

    /**
     * getOperation.
     * @param index int
     * @return DsqlOperation
     */
    public DsqlOperation getOperation(int index) {
        return operations.get(index);
    }

    /**
     * getFirstOperation.
     * @return DsqlOperation
     */
    public DsqlOperation getFirstOperation() {
        // Returns null instead of throwing when there are no children; getLastOperation does the
        // same.
        return operations.isEmpty() ? null : operations.get(0);
    }

    /**
     * getLastOperation.
     * @return DsqlOperation
     */
    public DsqlOperation getLastOperation() {
        return operations.isEmpty() ? null : operations.get(operations.size() - 1);
    }

    /**
     * Getter for operations.
     * @return List<DsqlOperation>
     */
    public List<DsqlOperation> getOperations() {
        // Read-only view; the list changes only through add and remove.
        return Collections.unmodifiableList(operations);
    }

    /**
     * @see org.eclipse.core.commands.operations.ICompositeOperation
     *  #add(IUndoableOperation)
     */
    public void add(IUndoableOperation operation) {
        checkOperation(operation);
        operations.add((DsqlOperation) operation);
        // Will be used to compute impacted map elements
        if (updateRootMapElem) {
            // The first child sets the element directly; later children widen it, so children on B
            // and C, both under A, leave A as the composite's element.
            DSQLMapElem internalMapElem = getInternalMapElem();
            DSQLMapElem mapElem = ((AbstractDsqlOperation) operation).getInternalMapElem();
            if (internalMapElem == null) {
                internalMapElem = mapElem;
            } else {
                internalMapElem = DsqlMapEditorUtils.getCommonAncestor(internalMapElem, mapElem);
            }
            setInternalMapElem(internalMapElem);
        }
    }

    /**
     * @see org.eclipse.core.commands.operations.ICompositeOperation
     *  #remove(IUndoableOperation)
     */
    public void remove(IUndoableOperation operation) {
        checkOperation(operation);
        // The internal element and any cached impacted lists are left as they were.
        operations.remove(operation);
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #canExecute()
     */
    @Override
    public boolean canExecute() {
        // Stops at the first child that refuses.
        for (DsqlOperation op : operations) {
            if (!op.canExecute()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #execute(IProgressMonitor,IAdaptable)
     */
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
    throws ExecutionException {
        // Child statuses are not inspected; if a child throws, the loop stops and the children
        // before it stay executed.
        for (DsqlOperation op : operations) {
            op.execute(monitor, info);
        }
        return Status.OK_STATUS;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #canRedo()
     */
    @Override
    public boolean canRedo() {
        for (DsqlOperation op : operations) {
            if (!op.canRedo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #redo(IProgressMonitor,IAdaptable)
     */
    public IStatus redo(IProgressMonitor monitor, IAdaptable info)
    throws ExecutionException {
        for (DsqlOperation op : operations) {
            op.redo(monitor, info);
        }
        return Status.OK_STATUS;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #canUndo()
     */
    @Override
    public boolean canUndo() {
        for (DsqlOperation op : operations) {
            if (!op.canUndo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see org.eclipse.core.commands.operations.IUndoableOperation
     *  #undo(IProgressMonitor,IAdaptable)
     */
    public IStatus undo(IProgressMonitor monitor, IAdaptable info)
    throws ExecutionException {
        // Reverse order undoes each child against the state the later children left, so adding X
        // and then editing X is undone edit first.
        for (int i = operations.size() - 1; i >= 0; i--) {
            DsqlOperation op = operations.get(i);
            op.undo(monitor, info);
        }
        return Status.OK_STATUS;
    }

    /** The map element to refresh */
    private DSQLMapElem refreshElem;
    /** The map element to focus */
    private DSQLMapElem focusElem;

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #needRefresh(OperationEventType)
     */
    @Override
    public boolean needRefresh(OperationEventType eventType) {
        // A forced refresh element always triggers a refresh; otherwise the base class decides.
        return (refreshElem != null) ? true : super.needRefresh(eventType);
    }

    /**
     * setRefreshElem : The element to refresh
     * @param mapElem DSQLMapElem
     */
    public void setRefreshElem(DSQLMapElem mapElem) {
        refreshElem = mapElem;
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #getRefreshElement(OperationEventType)
     */
    @Override
    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
        // Falls back to the base class's element when no refresh element was set; getFocusElement
        // does the same for focus.
        return (refreshElem != null) ? refreshElem : super.getRefreshElement(eventType);
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #needFocus(OperationEventType)
     */
    @Override
    public boolean needFocus(OperationEventType eventType) {
        // A forced focus element always requests focus; otherwise the base class decides.
        return (focusElem != null) ? true : super.needFocus(eventType);
    }

    /**
     * setFocusElem : The element to focus
     * @param mapElem DSQLMapElem
     */
    public void setFocusElem(DSQLMapElem mapElem) {
        focusElem = mapElem;
    }

    /**
     * @see org.talend.transform.dsql.map.editor.operations.AbstractDsqlOperation
     *      #getFocusElement(OperationEventType)
     */
    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
        return (focusElem != null) ? focusElem : super.getFocusElement(eventType);
    }
}
