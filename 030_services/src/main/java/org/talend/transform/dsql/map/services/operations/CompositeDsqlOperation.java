/*
 * Groups DsqlOperations into one undoable step. execute and redo run the nested operations in
 * insertion order and undo runs them last to first; each can-query returns true only if every
 * nested operation agrees, which is also the answer when there are none. When the composite is
 * built without a map element, each add widens the root element to the common ancestor of the
 * added operations' elements. Questions about which map elements an event touches are answered
 * from the nested operations and cached per event type on first request. add and remove leave
 * those caches as they are, so such queries belong after the nesting is complete.
 */
package org.talend.transform.dsql.map.services.operations;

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
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class CompositeDsqlOperation extends AbstractDsqlOperation implements ICompositeOperation {

    /**
     * Nested operations in insertion order; this order fixes the execution order and, reversed,
     * the undo order.
     */
    private List<DsqlOperation> operations = new ArrayList<DsqlOperation>();

    /**
     * For each event type, the distinct map elements touched by the nested operations. Filled
     * lazily by populateMultiMaps and null until first needed.
     */
    private Map<OperationEventType, List<DSQLMapElem>> multiDsqlMapElems;

    /**
     * For each event type, the one map element shared by the nested operations. It holds null when
     * there is none or more than one. Filled lazily by checkSingleDsqlMapElem.
     */
    private Map<OperationEventType, SingleDsqlMapElem> singleDsqlMapElems;

    /**
     * True when the constructor received no map element. In that case add keeps the root element
     * at the common ancestor of the nested elements.
     */
    private boolean updateRootMapElem;

    /**
     * When set, it overrides the inherited focus answers for every event type.
     */
    private DSQLMapElem focusElem;

    /**
     * When set, it forces a refresh and overrides the inherited refresh element for every event
     * type.
     */
    private DSQLMapElem refreshElem;

    /**
     * Notified after each add, in the order the listeners were registered.
     */
    private final List<CompositeDsqlOperationListener> listeners = new ArrayList<>();

    /**
     * Told of each operation added to a composite operation.
     */
    public interface CompositeDsqlOperationListener {

        /**
         * Called after the operation is stored and, when the root is managed automatically, after
         * the root element has been widened.
         */
        void onOperationAdded(CompositeDsqlOperation compositeOperation, DsqlOperation addedOperation);
    }

    /**
     * Create a new composite operation.
     * 
     * @param dsqlMapServices
     * 
     * @param mapElem if not {@code null}, the composite operation won't update its root map element, else the root
     * element will be managed automatically.
     */
    public CompositeDsqlOperation(final DsqlMapServices dsqlMapServices, final IUndoContext undoContext, final String label,
            final DSQLMapElem mapElem) {

        super(dsqlMapServices, undoContext, label, mapElem);
        this.updateRootMapElem = mapElem == null;
    }

    protected void checkOperation(final IUndoableOperation operation) {
        // Rejects anything that is not a DsqlOperation with a DsqlMapServicesException, because
        // the nested list and every delegation rely on that type.
        if (!(operation instanceof DsqlOperation)) {
            throw new DsqlMapServicesException(
                    Messages.getMessage("DsqlOperations.invalidOperation", operation.getLabel())); //$NON-NLS-1$
        }
    }

    /**
     * Check if the composite operation doesn't have any nested operation.
     * 
     * @return {@code true} if it doesn't have any nested operation.
     */
    public boolean isEmpty() {
        return operations.isEmpty();
    }

    @Override
    public boolean hasDSQLMapElem(final OperationEventType eventType) {
        // The inherited answer wins. Only when it reports no element does the composite look for
        // one element shared by all nested operations.
        boolean result = super.hasDSQLMapElem(eventType);
        if (!result) {
            initSingleMapElemIfNeeded();
            SingleDsqlMapElem singleDsqlMapElem = singleDsqlMapElems.get(eventType);
            if (singleDsqlMapElem == null) {
                singleDsqlMapElem = checkSingleDsqlMapElem(eventType);
            }
            result = singleDsqlMapElem.hasDsqlMapElem();
        }
        return result;
    }

    @Override
    public DSQLMapElem getDSQLMapElem(final OperationEventType eventType) {
        // Uses the same fallback as hasDSQLMapElem, and both read the same cached holder for the
        // event type.
        DSQLMapElem mapElem = super.getDSQLMapElem(eventType);
        if (mapElem == null) {
            initSingleMapElemIfNeeded();
            SingleDsqlMapElem singleDsqlMapElem = singleDsqlMapElems.get(eventType);
            if (singleDsqlMapElem == null) {
                // check if multiple nested operations refer to the same map element
                singleDsqlMapElem = checkSingleDsqlMapElem(eventType);
            }
            mapElem = singleDsqlMapElem.getDsqlMapElem();
        }
        return mapElem;
    }

    private void initSingleMapElemIfNeeded() {
        if (singleDsqlMapElems == null) {
            singleDsqlMapElems = new HashMap<OperationEventType, SingleDsqlMapElem>();
        }
    }

    /**
     * Scans the nested operations for a single common element. Operations returning null are
     * skipped, while any multi-element operation or a second distinct element ends the scan with
     * null. For nested results A, null, A the answer is A; for A, B it is null. The result is
     * cached for the event type even when it is null.
     */
    protected SingleDsqlMapElem checkSingleDsqlMapElem(final OperationEventType eventType) {
        DSQLMapElem theMapElem = null;
        for (DsqlOperation op : operations) {
            if (op.isMultiDsqlMapElem(eventType)) {
                theMapElem = null;
                break;
            }
            DSQLMapElem mapElem = op.getDSQLMapElem(eventType);
            if (mapElem == null) {
                continue;
            }
            if (theMapElem == null || theMapElem == mapElem) {
                theMapElem = mapElem;
                continue;
            } else {
                theMapElem = null;
                break;
            }
        }

        SingleDsqlMapElem singleDsqlMapElem = new SingleDsqlMapElem(theMapElem);
        singleDsqlMapElems.put(eventType, singleDsqlMapElem);

        return singleDsqlMapElem;
    }

    @Override
    public boolean isMultiDsqlMapElem(final OperationEventType eventType) {
        initMultiMapIfNeeded();
        List<DSQLMapElem> result = multiDsqlMapElems.get(eventType);
        if (result == null) {
            populateMultiMaps(eventType);
            result = multiDsqlMapElems.get(eventType);
        }
        // A single element counts as multi only when it differs from a non-null root. With root R,
        // a single element R gives false and a single element S gives true.
        if (result.size() == 1) {
            // if there is one map element and it is different than the main one, we consider it as a multiple DsqlMapElem
            // operation
            DSQLMapElem mapElem = result.get(0);
            if (getInternalMapElem() == null || mapElem == getInternalMapElem()) {
                return false;
            } else {
                return true;
            }
        } else if (result.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Construct if needed the common ancestor of all returned {@link DSQLMapElem}s. If only one {@link DSQLMapElem} is
     * returned by {@link #getMapElements(OperationEventType)}, then it is returned.
     * 
     * @param eventType
     * @return the common ancestor of all returned {@link DSQLMapElem}s.
     */
    public DSQLMapElem getCommonAncestor(final OperationEventType eventType) {
        initMultiMapIfNeeded();
        List<DSQLMapElem> result = multiDsqlMapElems.get(eventType);
        if (result == null) {
            populateMultiMaps(eventType);
            result = multiDsqlMapElems.get(eventType);
        }
        // A single element is returned as it is, several go to
        // DSQLMapModelUtils.getCommonAncestor, and none yields null.
        if (result.size() == 1) {
            return result.get(0);
        } else if (result.size() > 1) {
            return DSQLMapModelUtils.getCommonAncestor(result);
        }
        return null;
    }

    protected void initMultiMapIfNeeded() {
        if (multiDsqlMapElems == null) {
            multiDsqlMapElems = new HashMap<OperationEventType, List<DSQLMapElem>>();
        }
    }

    protected void populateMultiMaps(final OperationEventType eventType) {
        // Multi-element operations contribute their whole element list and the others their single
        // element, if any. The set drops duplicates, so the cached list holds each element once,
        // in no set order.
        Set<DSQLMapElem> mapElems = new HashSet<DSQLMapElem>();
        for (DsqlOperation op : operations) {
            if (op.isMultiDsqlMapElem(eventType)) {
                mapElems.addAll(op.getMapElements(eventType));
                continue;
            }
            DSQLMapElem mapElem = op.getDSQLMapElem(eventType);
            if (mapElem != null) {
                mapElems.add(mapElem);
            }
        }
        multiDsqlMapElems.put(eventType, new ArrayList<DSQLMapElem>(mapElems));
    }

    @Override
    public List<DSQLMapElem> getMapElements(final OperationEventType eventType) {
        initMultiMapIfNeeded();
        List<DSQLMapElem> result = multiDsqlMapElems.get(eventType);
        if (result == null) {
            populateMultiMaps(eventType);
            result = multiDsqlMapElems.get(eventType);
        }
        return result;
    }

    /**
     * Return the operation at the given index.
     * 
     * @param index
     * @return the operation at the given index.
     */
    public DsqlOperation getOperation(final int index) {
        return operations.get(index);
    }

    /**
     * Return the first {@link DsqlOperation} or {@code null} if there is no operation.
     * 
     * @return the first {@link DsqlOperation} or {@code null}.
     */
    public DsqlOperation getFirstOperation() {
        return operations.isEmpty() ? null : operations.get(0);
    }

    /**
     * Return the last {@link DsqlOperation} or {@code null} if there is no operation.
     * 
     * @return the last {@link DsqlOperation} or {@code null}.
     */
    public DsqlOperation getLastOperation() {
        return operations.isEmpty() ? null : operations.get(operations.size() - 1);
    }

    /**
     * Gets all nested {@link DsqlOperation}s. The returned list is unmodifiable.
     * 
     * @return all nested {@code operations}.
     */
    public List<DsqlOperation> getOperations() {
        return Collections.unmodifiableList(operations);
    }

    /**
     * Adds an operation to this composite.
     * 
     * @param operation the operation to be added.
     */
    public void add(final IUndoableOperation operation) {
        checkOperation(operation);
        operations.add((DsqlOperation) operation);

        // The first non-null nested element becomes the root. Each later non-null element replaces
        // the root with the common ancestor of the two, and null elements leave the root
        // unchanged.
        if (updateRootMapElem) {
            DSQLMapElem internalMapElem = getInternalMapElem();
            DSQLMapElem mapElem = ((AbstractDsqlOperation) operation).getInternalMapElem();
            if (internalMapElem == null) {
                internalMapElem = mapElem;
            } else {
                if (mapElem != null) {
                    internalMapElem = DsqlMapServicesUtils.getCommonAncestor(internalMapElem, mapElem);
                }
            }
            setInternalMapElem(internalMapElem);
        }
        // Iterates over a copy, so a listener may add or remove listeners during the callback
        // without disturbing the loop.
        for (CompositeDsqlOperationListener listener : new ArrayList<>(listeners)) {
            listener.onOperationAdded(this, (DsqlOperation) operation);
        }
    }

    public void addCompositeDsqlOperationListener(final CompositeDsqlOperationListener listener) {
        listeners.add(listener);
    }

    public void removeCompositeDsqlOperationListener(final CompositeDsqlOperationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes an operation from this composite.
     * 
     * @param operation the operation to be removed.
     */
    public void remove(final IUndoableOperation operation) {
        checkOperation(operation);
        // Only drops the operation from the list; the root element keeps any widening that came
        // from it.
        operations.remove(operation);
    }

    @Override
    public boolean canExecute() {
        for (DsqlOperation op : operations) {
            if (!op.canExecute()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // Nested statuses are not examined, and OK is returned. An exception from one operation
        // stops the loop after the earlier operations have already run.
        for (DsqlOperation op : operations) {
            op.execute(monitor, info);
        }
        return Status.OK_STATUS;
    }

    @Override
    public boolean canRedo() {
        for (DsqlOperation op : operations) {
            if (!op.canRedo()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        for (DsqlOperation op : operations) {
            op.redo(monitor, info);
        }
        return Status.OK_STATUS;
    }

    @Override
    public boolean canUndo() {
        for (DsqlOperation op : operations) {
            if (!op.canUndo()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // Reverse order, so each nested operation is undone only after every operation added after
        // it has been undone.
        for (int i = operations.size() - 1; i >= 0; i--) {
            operations.get(i).undo(monitor, info);
        }
        return Status.OK_STATUS;
    }

    @Override
    public boolean needRefresh(final OperationEventType eventType) {
        // A set refresh element forces a refresh for every event type.
        return refreshElem != null ? true : super.needRefresh(eventType);
    }

    /**
     * Set the refreshElem.
     * 
     * @param mapElem
     */
    public void setRefreshElem(final DSQLMapElem mapElem) {
        this.refreshElem = mapElem;
    }

    @Override
    public DSQLMapElem getRefreshElement(final OperationEventType eventType) {
        return refreshElem != null ? refreshElem : super.getRefreshElement(eventType);
    }

    @Override
    public boolean needFocus(final OperationEventType eventType) {
        return focusElem != null ? true : super.needFocus(eventType);
    }

    /**
     * Set the focusElem.
     * 
     * @param mapElem
     */
    public void setFocusElem(final DSQLMapElem mapElem) {
        this.focusElem = mapElem;
    }

    @Override
    public DSQLMapElem getFocusElement(final OperationEventType eventType) {
        return focusElem != null ? focusElem : super.getFocusElement(eventType);
    }

    public void addAll(final List<DsqlOperation> newOperations) {
        // Each operation goes through add, so the type check, root widening and listener calls
        // happen once per element.
        newOperations.forEach(operation -> add(operation));
    }

    /**
     * Wraps the cached single-element answer, so that a computed null can be stored and told apart
     * from an event type that has not been checked yet.
     */
    private static class SingleDsqlMapElem {

        private DSQLMapElem mapElem;

        public SingleDsqlMapElem(final DSQLMapElem mapElem) {
            this.mapElem = mapElem;
        }

        public boolean hasDsqlMapElem() {
            if (mapElem != null) {
                return true;
            }
            return false;
        }

        public DSQLMapElem getDsqlMapElem() {
            return mapElem;
        }

    }

}
