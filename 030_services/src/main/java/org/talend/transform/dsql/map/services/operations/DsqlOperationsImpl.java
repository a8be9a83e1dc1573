/*
 * Turns edit requests on a DSQL map (fragments, enum mappings, arrays, structures, representation,
 * parameterized expressions) into undoable operation objects and runs each one through a
 * DsqlOperationHistory bound to a single undo context. Every public edit builds one operation, or
 * a composite of several, and passes it to execute. execute sends text modifications into a
 * merging composite, so a run of contiguous typing becomes one undo step, and runs every other
 * operation directly. After each run, the generic operation listeners hear a DONE event, and most
 * edits also notify the matching map or parameterized-expression listeners. Undo and redo come
 * back through an internal history listener, and dispose must be the last call.
 */
package org.talend.transform.dsql.map.services.operations;

import com.valtano.transform.runtime.monitor.SimpleProgressMonitor;
import com.valtano.transform.struct.StructNode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.common.ui.dialog.TimeTriggeredProgressMonitorDialog;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.dnd.DsqlMapElemDnDProcessor;
import org.talend.transform.dsql.map.services.dnd.DsqlViewerDnDProcessor;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprViewerDnDProcessor;
import org.talend.transform.dsql.map.services.paramexprs.operations.CompositeDeleteParamExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.CompositeModifyParamExprContentOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.CompositePasteParamExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.DeleteParameterizedExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations;
import org.talend.transform.dsql.map.services.paramexprs.operations.ModifyParamExprContentOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.NewParameterizedExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.ParameterizedExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.PasteParamExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.SetParamExprContentOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.SetParamExprDescriptionOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.SetParamExprParametersOperation;
import org.talend.transform.dsql.map.services.utils.DsqlIndentationService;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * {@link DSQLMap} operations implementation.
 *
 */
public class DsqlOperationsImpl implements DsqlMapOperations, DsqlParamExprOperations {

    /**
     * Undo limit handed to operationHistory.setup together with the undo context, when the history
     * is initialized.
     */
    private final static int LIMIT = 100;

    /**
     * Source of the map, its script, fragments and read-only flag. It is set to null by dispose,
     * so no edit may be made after that.
     */
    private DsqlMapServices dsqlMapServices;
    /**
     * Kept so that dispose can detach it from the history before the history is disposed.
     */
    private DsqlOperations.DsqlOperationListener internalOperationHistoryListener;
    private IUndoContext undoContext;
    /**
     * Composite that later ModifyTextOperations may be appended to. Null means the next text edit
     * starts a new composite. It is reset by every non-text execute, by undo and redo events, by
     * pastes and drops of parameterized expressions, and by dispose.
     */
    private CompositeModifyTextOperation lastExecutedCompositeDsqlOperation;
    /**
     * Set when an operation is recorded in the history or reported as undone or redone. Operations
     * run outside the history, including text edits merged into an existing composite, leave it
     * unchanged.
     */
    private DsqlOperation lastExecutedOperation;

    private DsqlMapElemDnDProcessor mapElemDndProcessor;
    private DsqlViewerDnDProcessor dsqlViewerDnDProcessor;
    /**
     * Created lazily by getRenameOperations and disposed in dispose only if it was created.
     */
    private RenameOperations renameOperations;
    /**
     * Created lazily by getPasteFragmentOperations and disposed in dispose only if it was created.
     */
    private PasteFragmentOperation pasteOperations;
    /**
     * Generic listeners that are told about every operation executed, undone or redone, as opposed
     * to the per-action map and parameterized-expression listener groups.
     */
    private ListenerList<DsqlOperations.DsqlOperationListener> operationListeners;
    private DsqlMapOperationListeners mapOperationListeners;
    private DsqlParamExprOperationListeners paramExprOperationListeners;
    private DsqlOperationHistory operationHistory;
    /**
     * Created lazily on the first indent request.
     */
    private DsqlIndentationService indentationService;
    private ParamExprViewerDnDProcessor paramExprViewerDnDProcessor;

    /**
     * Constructor.
     *
     * @param dsqlMapServices
     *            the {@link DsqlMapServices} instance.
     */
    public DsqlOperationsImpl(DsqlMapServices dsqlMapServices, DsqlOperationHistory operationHistory) {
        // Both fields must be assigned before init, because init reads the map from
        // dsqlMapServices and configures operationHistory.
        this.dsqlMapServices = dsqlMapServices;
        this.operationHistory = operationHistory;
        init();
    }

    /**
     * Order matters: the undo context is built first because the three drop processors and the
     * history setup all receive it.
     */
    private void init() {
        // The undo context is keyed on the map object itself, so every operation created by this
        // instance or its processors shares one undo stack for that map.
        undoContext = new ObjectUndoContext(dsqlMapServices.getDsqlMap());
        mapElemDndProcessor = new DsqlMapElemDnDProcessor(dsqlMapServices, undoContext);
        dsqlViewerDnDProcessor = new DsqlViewerDnDProcessor(dsqlMapServices, undoContext);
        paramExprViewerDnDProcessor = new ParamExprViewerDnDProcessor(dsqlMapServices, undoContext);
        operationListeners = new ListenerList<DsqlOperations.DsqlOperationListener>();
        mapOperationListeners = new DsqlMapOperationListeners();
        paramExprOperationListeners = new DsqlParamExprOperationListeners();
        // Runs last, so that the undo context and the listener lists already exist when the
        // history starts reporting events.
        initOperationHistory();
    }

    /**
     * Initializes / configures the operation history.
     */
    protected void initOperationHistory() {
        // Setup undo Limit
        operationHistory.setup(undoContext, LIMIT);

        // Register operation listener to get last executed operation.
        internalOperationHistoryListener = new DsqlOperations.DsqlOperationListener() {

            // Only undo and redo are handled here; DONE events are not acted on in this listener,
            // because executeOperation records the last operation and notifies listeners itself.
            @Override
            public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
                switch (eventType) {
                case UNDONE:
                case REDONE:
                    // Dropping the merging composite after an undo or redo makes the next
                    // keystroke start a new undo step instead of extending one that has just been
                    // undone or redone.
                    lastExecutedCompositeDsqlOperation = null;
                    lastExecutedOperation = operation;
                    // Only the generic operation listeners learn of undo and redo; the map and
                    // parameterized-expression listener groups are not called here.
                    notifyListenersOnOperationExecuted(operation, eventType);
                    break;
                }
            }
        };

        // Registered once per instance; the same object is removed again in dispose.
        operationHistory.addOperationListener(internalOperationHistoryListener);
    }

    @Override
    public IUndoContext getUndoContext() {
        return undoContext;
    }

    /**
     * Returns the {@link RenameOperations} instance.
     *
     * @return the {@link RenameOperations} instance.
     */
    protected RenameOperations getRenameOperations() {
        // Built on first use with the shared undo context, so rename operations land on the same
        // undo stack as every other edit.
        if (renameOperations == null) {
            renameOperations = new RenameOperations(dsqlMapServices, undoContext);
        }
        return renameOperations;
    }

    /**
     * Returns the {@link DsqlIndentationService} instance.
     *
     * @return the {@link DsqlIndentationService} instance.
     */
    protected DsqlIndentationService getIndentationService() {
        // Built on first use. Unlike the rename and paste helpers, it is not disposed in dispose.
        if (indentationService == null) {
            indentationService = new DsqlIndentationService(dsqlMapServices);
        }
        return indentationService;
    }

    /**
     * Returns the DSQL fragment of the given {@link DSQLMapElem}.
     *
     * @return the DSQL fragment of the given {@link DSQLMapElem}.
     */
    protected String getDsqlFragment(DSQLMapElem mapElem) {
        // The MODEL view of the element's fragment is the text that removal and line editing work
        // on. It can be null, and callers such as populateRemoveFragments and deleteLines check
        // for null or empty text.
        return dsqlMapServices.getDsqlFragments().getFragment(mapElem, DsqlFragments.FragmentType.MODEL);
    }

    @Override
    public void modifyFragment(DSQLMapElem mapElem, int start, int replaceLength, String newText) {
        // The operation goes through execute, so its routing depends on whether it is a
        // ModifyTextOperation. Listeners are called only after execute returns, so they see the
        // map as changed.
        ModifyTextFragmentOperation operation = new ModifyTextFragmentOperation(dsqlMapServices, undoContext, mapElem,
                start, replaceLength, newText);
        execute(operation);

        // Notify listener
        mapOperationListeners.notifyOnModifyFragment(operation, mapElem, start, replaceLength, newText);
    }

    @Override
    public void removeFragment(DSQLMapElem mapElem) {
        // A single element is wrapped in a list so that removeFragments decides whether it is a
        // leaf or has children.
        List<DSQLMapElem> elements = new ArrayList<DSQLMapElem>();
        elements.add(mapElem);
        removeFragments(elements);
    }

    @Override
    public void removeFragments(List<DSQLMapElem> mapElements) {
        // An empty selection executes nothing and sends no notification.
        if (mapElements.isEmpty()) {
            return;
        }

        DsqlOperation removeFragmentsOperation = null;

        // There are three cases: a single leaf gets one plain RemoveFragmentOperation, several
        // elements get a composite focused on their common ancestor, and a single element with
        // children gets a composite focused on that element.
        if (mapElements.size() == 1 && !DSQLMapModelUtils.hasChildren(mapElements.get(0))) {
            RemoveFragmentOperation operation = new RemoveFragmentOperation(dsqlMapServices, undoContext,
                    mapElements.get(0));
            execute(operation);
            removeFragmentsOperation = operation;

        } else if (mapElements.size() != 1) {
            // Multiple selection
            List<DSQLMapElem> finalMapElements = new ArrayList<>();

            // getCommonAncestor returns the ancestor that becomes the composite's focus and fills
            // finalMapElements with the elements to walk. Only that list, not the raw selection,
            // is expanded below.
            DSQLMapElem commonAncestor = DSQLMapModelUtils.getCommonAncestor(mapElements, finalMapElements);
            List<DSQLMapElem> impactedElements = new ArrayList<>();
            for (DSQLMapElem mapElem : finalMapElements) {
                // One impactedElements list is shared by all walks, so a virtual-fragment ancestor
                // collected from one selected element lets descendants reached later be collected
                // too.
                populateRemoveFragments(impactedElements, mapElem);
            }
            // If no element in the selected subtrees has a non-blank fragment, nothing is executed
            // and listeners are not notified.
            if (!impactedElements.isEmpty()) {
                CompositeDsqlOperation compoOperation = createCompositeDsqlOperation(dsqlMapServices, undoContext,
                        commonAncestor, DsqlOperationUpdatePolicy.FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE,
                        Messages.getMessage("DsqlOperations.removeFragments"));
                populateRemoveFragmentOperation(compoOperation, impactedElements);
                execute(compoOperation);
                removeFragmentsOperation = compoOperation;
            }

        } else {
            // Only one selection
            DSQLMapElem mapElem = mapElements.get(0);

            List<DSQLMapElem> impactedElements = new ArrayList<DSQLMapElem>();
            populateRemoveFragments(impactedElements, mapElem);
            if (!impactedElements.isEmpty()) {
                // The anonymous subclass asks for focus on every event type, so the element stays
                // focused after the removal is done, undone or redone.
                CompositeDsqlOperation compoOperation = new CompositeDsqlOperation(dsqlMapServices, undoContext,
                        Messages.getMessage("DsqlOperations.removeFragments"), mapElem) {
                    @Override
                    public boolean needFocus(OperationEventType eventType) {
                        // Always focus the element.
                        return true;
                    }
                };
                // Same update policy as the multi-selection composite built through
                // createCompositeDsqlOperation.
                compoOperation.setUpdatePolicy(DsqlOperationUpdatePolicy.FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE);

                populateRemoveFragmentOperation(compoOperation, impactedElements);
                execute(compoOperation);
                removeFragmentsOperation = compoOperation;
            }
        }

        // Notify listener
        if (removeFragmentsOperation != null) {
            // Listeners receive the selection as given, not the expanded list of elements whose
            // fragments were actually removed.
            mapOperationListeners.notifyOnRemoveFragments(removeFragmentsOperation, mapElements);
        }
    }

    /**
     * Populates the impactedElements list with the children that can be removed.
     *
     * @param impactedElements
     *            the {@link List} of impacted {@link DSQLMapElem} elements.
     * @param mapElem
     *            the {@link DSQLMapElem} element.
     */
    protected void populateRemoveFragments(List<DSQLMapElem> impactedElements, DSQLMapElem mapElem) {
        // An element that cannot be edited on its own because of virtual fragments is handled only
        // when its virtual-root ancestor is already in the list; otherwise it and its whole
        // subtree are skipped. This works because the walk is depth-first pre-order, so such an
        // ancestor, if collected, was added before its descendants.
        if (VirtualFragmentUtils.isNotEditableDueToVirtualFragments(dsqlMapServices, mapElem)) {
            DSQLMapElem ancestor = VirtualFragmentUtils.getAncestorWithVirtualComplexRootFragment(dsqlMapServices,
                    mapElem);
            if (!impactedElements.contains(ancestor)) {
                // The ancestor is not going to be impacted, then don't need to manage this map element : the
                // Virtual Fragment will take that in charge.
                return;
            }
        }
        // Only fragments with text left after trim become removal targets. A fragment of "  \n" is
        // skipped, but its children are still visited.
        if (getDsqlFragment(mapElem) != null && !getDsqlFragment(mapElem).trim().isEmpty()) {
            impactedElements.add(mapElem);
        }
        // The walk is pre-order, so parents precede their children in the list. For example,
        // parent P with fragment "x" and children A (blank) and B ("y") yields [P, B]. Split
        // arrays are unrolled so that their split children are visited too.
        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
            for (DSQLMapElem child : children) {
                populateRemoveFragments(impactedElements, child);
            }
        } else {
            return;
        }
    }

    /**
     * Populates the {@link CompositeDsqlOperation} by wrapping {@link RemoveFragmentOperation} for each {@link DSQLMapElem}
     * of the impactedElements list.
     *
     * @param compoOperation
     *            the {@link CompositeDsqlOperation} to populate.
     * @param impactedElements
     *            the list of impacted elements.
     */
    protected void populateRemoveFragmentOperation(CompositeDsqlOperation compoOperation,
            List<DSQLMapElem> impactedElements) {
        // One RemoveFragmentOperation is added per element in list order, which keeps parents
        // before their children inside the composite.
        for (DSQLMapElem mapElem : impactedElements) {
            RemoveFragmentOperation operation = new RemoveFragmentOperation(dsqlMapServices, undoContext, mapElem);
            compoOperation.add(operation);
        }
    }

    @Override
    public void removeEnumSymbolMapping(List<DSQLMapElem> elements) {
        // An empty selection executes nothing and sends no notification.
        if (elements.isEmpty()) {
            return;
        }
        DsqlOperation removeEnumOp = null;
        // With several items selected, they are grouped per enum element, and one
        // RemoveEnumMappingInfo decides whether the whole mapping of that enum or only some of its
        // symbols are removed.
        if (elements.size() != 1) {
            // Multiple selection
            Map<DSQLMapElem, RemoveEnumMappingInfo> enumMappingInfo = new HashMap<DSQLMapElem, RemoveEnumMappingInfo>();
            for (DSQLMapElem mapElem : elements) {
                // A selected symbol is keyed by its enum, and an enum that is an item of an array
                // is lifted to the array. The RemoveEnumMappingInfo constructor derives its own
                // element the same way.
                if (DsqlMapServicesUtils.isEnumSymbol(mapElem)) {
                    DSQLSymbolElem symbolElem = (DSQLSymbolElem) mapElem;
                    DSQLMapElem elem = symbolElem.getEnum();
                    if (DSQLMapModelUtils.isItemOfArray(elem)) {
                        elem = DSQLMapModelUtils.getParent(elem);
                    }
                    // Enums that have no mapping are ignored, so selecting only unmapped items
                    // produces an empty composite.
                    if (hasEnumSymbolMapping(elem)) {
                        RemoveEnumMappingInfo info = enumMappingInfo.get(elem);
                        if (info == null) {
                            info = new RemoveEnumMappingInfo(symbolElem);
                            enumMappingInfo.put(elem, info);
                        } else {
                            // Once an enum is marked for full removal, more of its symbols add
                            // nothing, because the full removal covers them.
                            if (!info.isFullEnumMapping()) {
                                info.addEnumSymbol(symbolElem);
                            }
                        }
                    }
                } else if (DSQLMapModelUtils.isEnum(mapElem) || DSQLMapModelUtils.isArrayOfEnum(mapElem)) {
                    if (hasEnumSymbolMapping(mapElem)) {
                        RemoveEnumMappingInfo info = enumMappingInfo.get(mapElem);
                        if (info == null) {
                            info = new RemoveEnumMappingInfo(mapElem);
                            enumMappingInfo.put(mapElem, info);
                        } else {
                            if (!info.isFullEnumMapping()) {
                                info.setFullEnumMapping();
                            }
                        }
                    }
                }
            }

            // The common ancestor of all affected enums becomes the composite's initial focus; the
            // second list filled by getCommonAncestor is not used afterwards.
            List<DSQLMapElem> elemList = new ArrayList<DSQLMapElem>(enumMappingInfo.keySet());
            List<DSQLMapElem> tempList = new ArrayList<DSQLMapElem>();
            DSQLMapElem commonAncestor = DSQLMapModelUtils.getCommonAncestor(elemList, tempList);

            CompositeDsqlOperation compoOperation = createCompositeDsqlOperation(dsqlMapServices, undoContext,
                    commonAncestor, DsqlOperationUpdatePolicy.FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE,
                    Messages.getMessage("DsqlOperations.removeEnumMappings"));

            for (Map.Entry<DSQLMapElem, RemoveEnumMappingInfo> entry : enumMappingInfo.entrySet()) {
                // Each pass overwrites the focus element, so the focus left at the end belongs to
                // the last entry in the HashMap's iteration order.
                compoOperation.setFocusElem(entry.getKey());
                RemoveEnumMappingInfo info = entry.getValue();
                // A full entry yields one RemoveEnumMappingOperation on the enum; a partial entry
                // yields one RemoveEnumSymbolMappingOperation per collected symbol.
                if (info.isFullEnumMapping()) {
                    RemoveEnumMappingOperation operation = new RemoveEnumMappingOperation(dsqlMapServices, undoContext,
                            info.getMapElem());
                    compoOperation.add(operation);
                } else {
                    List<DSQLSymbolElem> enumSymbols = info.getEnumSymbols();
                    for (DSQLSymbolElem enumSymbol : enumSymbols) {
                        RemoveEnumSymbolMappingOperation operation = new RemoveEnumSymbolMappingOperation(dsqlMapServices,
                                undoContext, enumSymbol);
                        compoOperation.add(operation);
                    }
                }
            }
            // An empty composite, meaning no selected item had a mapping, is neither executed nor
            // reported to listeners.
            if (!compoOperation.isEmpty()) {
                execute(compoOperation);
                removeEnumOp = compoOperation;
            }

        } else {
            // Only one selection

            DsqlOperation operation = null;
            DSQLMapElem elem = elements.get(0);
            // With a single item, there is no hasEnumSymbolMapping check. A symbol or enum gets
            // its removal operation, and any other element leaves operation null, so nothing runs.
            if (DsqlMapServicesUtils.isEnumSymbol(elem)) {
                operation = new RemoveEnumSymbolMappingOperation(dsqlMapServices, undoContext, (DSQLSymbolElem) elem);
            } else if (DSQLMapModelUtils.isEnum(elem) || DSQLMapModelUtils.isArrayOfEnum(elem)) {
                operation = new RemoveEnumMappingOperation(dsqlMapServices, undoContext, elem);
            }

            if (operation != null) {
                execute(operation);
                removeEnumOp = operation;
            }
        }
        // Notify listener
        if (removeEnumOp != null) {
            // Listeners receive the original selection rather than the grouped enums.
            mapOperationListeners.notifyOnRemoveEnumSymbolMapping(removeEnumOp, elements);
        }

    }

    /**
     * Returns true if the given {@link DSQLMapElem} has enum symbol mapping and false otherwise.
     *
     * @return true if the given {@link DSQLMapElem} has enum symbol mapping and false otherwise.
     */
    protected boolean hasEnumSymbolMapping(DSQLMapElem mapElem) {
        // Delegates to DsqlMapServicesUtils with this instance's services.
        return DsqlMapServicesUtils.hasEnumSymbolMapping(dsqlMapServices, mapElem);
    }

    /**
     * Returns a {@link CompositeDsqlOperation}.
     *
     * @param dsqlMapServices
     *            the {@link DsqlMapServices} instance.
     * @param undoContext
     *            the {@link IUndoContext} instance.
     * @param mapElem
     *            the focus {@link DSQLMapElem}.
     * @param updatePolicy
     *            the update policy.
     * @param label
     *            the operation label.
     * @return {@link CompositeDsqlOperation}.
     */
    protected CompositeDsqlOperation createCompositeDsqlOperation(final DsqlMapServices dsqlMapServices,
            final IUndoContext undoContext, final DSQLMapElem mapElem, DsqlOperationUpdatePolicy updatePolicy,
            String label) {
        // Used by the multi-selection paths, whose composites need no overridden focus or refresh
        // behaviour.
        CompositeDsqlOperation compoOperation = new CompositeDsqlOperation(dsqlMapServices, undoContext, label,
                mapElem);
        compoOperation.setUpdatePolicy(updatePolicy);
        return compoOperation;
    }

    @Override
    public boolean canDropOnMapElem(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
        // Checks only; nothing is created or executed.
        return mapElemDndProcessor.canDrop(sourceMapElem, targetMapElem);
    }

    @Override
    public boolean performDropOnMapElem(final DSQLMapElem sourceMapElem, final DSQLMapElem targetMapElem) {
        // The one-element array carries the operation out of the anonymous runnable, because a
        // captured local variable cannot be reassigned from inside it.
        final DsqlOperation[] dropOperation = new DsqlOperation[1];
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // UNKNOWN total work gives an indeterminate progress display; the
                // SimpleProgressMonitor adapts the Eclipse monitor to the ProgressMonitor type the
                // processor expects.
                monitor.beginTask("DnD Progress Information", IProgressMonitor.UNKNOWN);
                ProgressMonitor pm = new SimpleProgressMonitor(monitor);
                dropOperation[0] = mapElemDndProcessor.createDropOperation(sourceMapElem, targetMapElem, pm);
            }
        };
        try {
            // Display.getCurrent is non-null only on a thread that owns an SWT display, so the
            // progress dialog is used only from the UI thread. Following the IRunnableContext
            // contract, the two true arguments to run request forking and cancelability.
            if (Display.getCurrent() != null) {
                TimeTriggeredProgressMonitorDialog dialog = new TimeTriggeredProgressMonitorDialog(
                        Display.getDefault().getActiveShell(), 1000);
                dialog.run(true, true, runnable);
            } else {
                // No display on the current thread: create the operation directly without progress dialog.
                dropOperation[0] = mapElemDndProcessor.createDropOperation(sourceMapElem, targetMapElem,
                        new NullProgressMonitor());
            }
        } catch (InvocationTargetException | InterruptedException e) {
            // A failure inside the runnable, or an interruption, abandons the drop: nothing is
            // executed and no listener is notified.
            return false;
        }
        // A null operation from the processor means there is nothing to drop, and the method
        // reports false.
        if (dropOperation[0] != null) {
            execute(dropOperation[0]);
            mapOperationListeners.notifyOnPerformDropOnMapElem(dropOperation[0], sourceMapElem, targetMapElem);
            return true;
        }
        return false;
    }

    @Override
    public boolean canDropOnFragment(Object sourceElement, DSQLMapElem targetMapElem) {
        // Checks only; nothing is created or executed.
        return dsqlViewerDnDProcessor.canDrop(sourceElement, targetMapElem);
    }

    @Override
    public boolean performDropOnFragment(Object sourceElement, DSQLMapElem targetMapElem, int targetOffset) {

        // Unlike a drop on a map element, this path builds the operation synchronously, without a
        // progress dialog.
        DsqlOperation dropOperation = dsqlViewerDnDProcessor.createDropOperation(sourceElement, targetMapElem,
                targetOffset);

        if (dropOperation != null) {
            execute(dropOperation);

            // Notify listener
            mapOperationListeners.notifyOnPerformDropOnFragment(dropOperation, sourceElement, targetMapElem,
                    targetOffset);
            return true;
        }
        return false;
    }

    @Override
    public void splitArray(DSQLMapArray arrayElem) {
        // The split operation runs through execute and is then reported to the map listeners.
        SplitArrayOperation splitOperation = new SplitArrayOperation(dsqlMapServices, undoContext, arrayElem);
        execute(splitOperation);

        // Notify listener
        mapOperationListeners.notifyOnSplitArray(splitOperation, arrayElem);
    }

    @Override
    public void unrollFromArray(DSQLMapArray arrayElem) {
        // The unroll operation runs through execute and is then reported to the map listeners.
        UnrollFromArrayOperation unrollOperation = new UnrollFromArrayOperation(dsqlMapServices, undoContext, arrayElem);
        execute(unrollOperation);

        // Notify listener
        mapOperationListeners.notifyOnUnrollFromArray(unrollOperation, arrayElem);
    }

    @Override
    public void delete(DSQLMapElem... mapElements) {
        // With more than one element, the parent of the first element is used as focus and refresh
        // target for the whole batch, so the elements are expected to share that parent.
        DsqlOperation delOp = null;
        if (mapElements.length != 1) {
            // Create special Composite Operation to combine the n delete operations

            final DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElements[0]);

            // The overrides make every event refresh that parent and never move the focus.
            CompositeDsqlOperation compoDeleteOp = new CompositeDsqlOperation(dsqlMapServices, undoContext,
                    Messages.getMessage("DsqlOperations.delete"), parent) {

                @Override
                public boolean needRefresh(OperationEventType eventType) {
                    return true;
                }

                @Override
                public DSQLMapElem getRefreshElement(OperationEventType eventType) {
                    return parent;
                }

                @Override
                public boolean needFocus(OperationEventType eventType) {
                    // No focus
                    return false;
                }

            };
            // The MAP_ELEM_DELETED update policy applies to the whole batch.
            compoDeleteOp.setUpdatePolicy(DsqlOperationUpdatePolicy.MAP_ELEM_DELETED);
            // One DeleteMapElemOperation is added per element, in argument order, so one undo
            // restores them all.
            for (DSQLMapElem mapElem : mapElements) {
                DeleteMapElemOperation deleteOperation = new DeleteMapElemOperation(dsqlMapServices, undoContext,
                        mapElem);
                compoDeleteOp.add(deleteOperation);
            }
            execute(compoDeleteOp);
            delOp = compoDeleteOp;

        } else {
            DeleteMapElemOperation deleteOperation = new DeleteMapElemOperation(dsqlMapServices, undoContext,
                    mapElements[0]);
            execute(deleteOperation);
            delOp = deleteOperation;
        }
        // Notify listener
        if (delOp != null) {
            mapOperationListeners.notifyOnDelete(delOp, mapElements);
        }
    }

    @Override
    public void moveUp(DSQLMapElem mapElem) {
        // The MOVE_UP and UP constants are passed straight to MoveOperation, which interprets
        // them.
        MoveOperation moveOperation = new MoveOperation(dsqlMapServices, undoContext, MoveOperation.MOVE_UP, mapElem,
                MoveOperation.UP);
        execute(moveOperation);

        // Notify listener
        mapOperationListeners.notifyOnMoveUp(moveOperation, mapElem);
    }

    @Override
    public void moveDown(DSQLMapElem mapElem) {
        MoveOperation moveOperation = new MoveOperation(dsqlMapServices, undoContext, MoveOperation.MOVE_DOWN, mapElem,
                MoveOperation.DOWN);
        execute(moveOperation);

        // Notify listener
        mapOperationListeners.notifyOnMoveDown(moveOperation, mapElem);
    }

    @Override
    public void deleteLines(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
        // The new fragment text is computed against the map's script, whose line offsets must
        // match this fragment's text. A null result, from an empty fragment or invalid line
        // indexes, leaves the map unchanged.
        UpdateLinesResult result = deleteLines(dsqlMapServices.getDsqlScript(), getDsqlFragment(mapElem), fromLineIndex,
                toLineIndex);
        if (result != null) {
            // The whole fragment is replaced, and the selection from the result places the caret
            // where the deleted lines began.
            SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext, mapElem,
                    result.getUpdatedContent(), result.getSelection());
            execute(operation);

            // Notify listener
            mapOperationListeners.notifyOnDeleteLines(operation, mapElem, fromLineIndex, toLineIndex);
        }
    }

    /**
     * Pairs the rewritten text with the caret position; it is produced by both deleteLines and
     * updateComments.
     */
    private class UpdateLinesResult {

        private String updatedContent;
        private DocSelection selection;

        public UpdateLinesResult(String updatedText, DocSelection selection) {
            this.updatedContent = updatedText;
            this.selection = selection;
        }

        public String getUpdatedContent() {
            return updatedContent;
        }

        public DocSelection getSelection() {
            return selection;
        }
    }

    /**
     * Line offsets come from dsqlScript and are applied to content, so both must describe the same
     * text. Null or empty content returns null.
     */
    protected UpdateLinesResult deleteLines(DsqlScript dsqlScript, String content, int fromLineIndex, int toLineIndex) {
        if (content != null && !content.isEmpty()) {
            // The line count tells whether the range reaches the last line, which has no following
            // line offset.
            int nbrOfLines = dsqlScript.getNumberOfLines();
            try {
                // fromOffset starts the first deleted line; toOffset starts the line after the
                // last deleted one, or is -1 when the range runs to the end.
                int fromOffset = dsqlScript.getLineOffset(fromLineIndex);
                int toOffset = toLineIndex < (nbrOfLines - 1) ? dsqlScript.getLineOffset(toLineIndex + 1) : -1;

                StringBuilder buf = new StringBuilder();

                // A range that starts at offset 0 keeps nothing before it.
                if (fromOffset > 0) {
                    if (toOffset < 0) {
                        String lineDelimiter = dsqlScript.getDefaultLineDelimiter();
                        buf.append(content.substring(0, fromOffset - lineDelimiter.length()));
                    } else {
                        buf.append(content.substring(0, fromOffset));
                    }
                }
                if (toOffset > fromOffset) {
                    buf.append(content.substring(toOffset, content.length()));
                }

                String updatedFragment = buf.toString();
                // The caret goes to where the first deleted line started.
                DocSelection docSelection = new DocSelection(fromOffset);
                return new UpdateLinesResult(updatedFragment, docSelection);
            } catch (BadLocationException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void commentLines(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
        // This toggles: if every line in the range already starts with "//", the markers are
        // removed; otherwise "//" is prepended to every line, including lines that already have
        // one.
        if (linesAreCommented(mapElem, fromLineIndex, toLineIndex)) {
            removeComments(mapElem, fromLineIndex, toLineIndex);
        } else {
            addComments(mapElem, fromLineIndex, toLineIndex);
        }
    }

    /**
     * Returns true if all the given fragment lines of the map element are commented and false otherwise.
     *
     * @return true if all the given fragment lines of the map element are commented and false otherwise.
     */
    protected boolean linesAreCommented(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
        // Uses the map's script and the element's MODEL fragment.
        return linesAreCommented(dsqlMapServices.getDsqlScript(), getDsqlFragment(mapElem), fromLineIndex, toLineIndex);
    }

    /**
     * Returns true if all the given lines of the content are commented and false otherwise.
     *
     * @param script
     *            the {@link DsqlScript} of the content.
     * @param content
     *            the content.
     * @param fromLineIndex
     *            the start line.
     * @param toLineIndex
     *            the end line.
     * @return true if all the given lines of the content are commented and false otherwise.
     */
    protected boolean linesAreCommented(DsqlScript script, String content, int fromLineIndex, int toLineIndex) {
        // A line counts only if "//" sits at its very first column. For example, "  //x" is not
        // commented, so the toggle will add markers. A range with fromLineIndex greater than
        // toLineIndex is reported as commented.
        boolean commented = true;
        try {
            for (int lineIndex = fromLineIndex; lineIndex <= toLineIndex; lineIndex++) {
                // Lines shorter than two characters cannot hold the marker; the check also keeps
                // the two-character substring below within the line.
                if (script.getLineLength(lineIndex) < "//".length()) {
                    commented = false;
                    break;
                }
                int lineOffset = script.getLineOffset(lineIndex);
                String linePrefix = content.substring(lineOffset, lineOffset + 2);
                if (!"//".equals(linePrefix)) {
                    commented = false;
                    break;
                }
            }
        } catch (BadLocationException e) {
            // An invalid line index counts as not commented, so the toggle chooses the adding
            // branch.
            commented = false;
        }
        return commented;
    }

    /**
     * Adds "//" to every line in the range; see updateComments.
     */
    protected void addComments(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
        updateComments(mapElem, fromLineIndex, toLineIndex, true);
    }

    /**
     * Strips two characters from every line in the range; it is only correct when
     * linesAreCommented has confirmed the markers.
     */
    protected void removeComments(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {
        updateComments(mapElem, fromLineIndex, toLineIndex, false);
    }

    /**
     * Used for both adding and removing; listeners hear of either through notifyOnCommentLines.
     */
    protected void updateComments(DSQLMapElem mapElem, int fromLineIndex, int toLineIndex, boolean add) {
        UpdateLinesResult result = updateComments(dsqlMapServices.getDsqlScript(), getDsqlFragment(mapElem),
                fromLineIndex, toLineIndex, add);
        if (result != null) {
            SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, undoContext, mapElem,
                    result.getUpdatedContent(), result.getSelection());
            execute(operation);

            // Notify listener
            mapOperationListeners.notifyOnCommentLines(operation, mapElem, fromLineIndex, toLineIndex);
        }
    }

    protected UpdateLinesResult updateComments(DsqlScript dsqlScript, String content, int fromLineIndex, int toLineIndex,
            boolean add) {
        int nbrOfLines = dsqlScript.getNumberOfLines();
        try {
            int lineIndex = fromLineIndex;
            int fromOffset = dsqlScript.getLineOffset(lineIndex);
            int lineOffset = fromOffset;
            StringBuilder buf = new StringBuilder();
            if (lineOffset > 0) {
                buf.append(content.substring(0, lineOffset));
            }
            // offset of the comment characters to skip
            int offset = add ? 0 : 2;
            while (lineIndex <= toLineIndex) {
                if (add) {
                    buf.append("//");
                }

                // The last line has no following line offset, so its text runs to the end of the
                // content.
                if (lineIndex < (nbrOfLines - 1)) {
                    int nextLineOffset = dsqlScript.getLineOffset(lineIndex + 1);
                    buf.append(content.substring(lineOffset + offset, nextLineOffset));
                } else {
                    buf.append(content.substring(lineOffset + offset, content.length()));
                }
                lineIndex++;
                // lineOffset advances only while lines remain. After the last line it keeps its
                // old value, but then the tail copy is skipped, because lineIndex equals the line
                // count.
                if (lineIndex < nbrOfLines) {
                    lineOffset = dsqlScript.getLineOffset(lineIndex);
                }
            }
            // The lines after the range are copied unchanged from the start of the first line past
            // it.
            if (lineIndex < nbrOfLines) {
                buf.append(content.substring(lineOffset, content.length()));
            }

            String updatedFragment = buf.toString();
            // As in deleteLines, the caret goes to the start of the first line of the range.
            DocSelection docSelection = new DocSelection(fromOffset);
            return new UpdateLinesResult(updatedFragment, docSelection);
        } catch (BadLocationException e) {
            return null;
        }
    }

    @Override
    public void renameGroupAsAlias(DSQLMapElem mapElem, String oldName, String newName) {
        // A null operation from the rename helper means nothing is executed and no listener is
        // notified.
        DsqlOperation renameOperation = getRenameOperations().renameGroupAsAlias(mapElem, oldName, newName);
        if (renameOperation != null) {
            execute(renameOperation);

            // Notify listener
            mapOperationListeners.notifyOnRenameGroupAsAlias(renameOperation, mapElem, oldName, newName);
        }
    }

    @Override
    public void renameVariable(DSQLMapElem mapElem, String oldName, String newName) {
        // A null operation from the rename helper means nothing is executed and no listener is
        // notified.
        DsqlOperation renameOperation = getRenameOperations().renameVariable(mapElem, oldName, newName);
        if (renameOperation != null) {
            execute(renameOperation);

            // Notify listener
            mapOperationListeners.notifyOnRenameVariable(renameOperation, mapElem, oldName, newName);
        }
    }

    @Override
    public void setRepresentation(SchemaExternalConstants.Representation representation, DSQLMap.Side side) {
        // If the map has no root element on that side, nothing is done.
        DSQLMapElem mapElem = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMapServices.getDsqlMap(), side);
        if (mapElem == null) {
            return;
        }
        // A representation that is not one of the root's alternatives is ignored, with no
        // operation and no notification.
        if (DSQLMapModelUtils.isOneOfAlternativeRepresentations(mapElem, representation)) {
            SetRepresentationOperation operation = new SetRepresentationOperation(dsqlMapServices, undoContext, mapElem,
                    representation);
            execute(operation);

            // Notify listener
            mapOperationListeners.notifyOnSetRepresentation(operation, representation, side);
        }
    }

    @Override
    public void enableStreaming(DSQLMapElem mapElem) {
        // The enable operation runs through execute and is then reported to the map listeners.
        EnableStreamingOperation operation = new EnableStreamingOperation(dsqlMapServices, undoContext, mapElem);
        execute(operation);

        // Notify listener
        mapOperationListeners.notifyOnEnableStreaming(operation, mapElem);
    }

    @Override
    public void disableStreaming(DSQLMapElem mapElem) {
        // The disable operation runs through execute and is then reported to the map listeners.
        DisableStreamingOperation operation = new DisableStreamingOperation(dsqlMapServices, undoContext, mapElem);
        execute(operation);

        // Notify listener
        mapOperationListeners.notifyOnDisableStreaming(operation, mapElem);
    }

    @Override
    public void setStructure(StructNode newStructNode, DSQLMap.Side side) {
        // The operation targets the whole map for the given side, not a single element.
        SetStructureOperation operation = new SetStructureOperation(dsqlMapServices, undoContext,
                dsqlMapServices.getDsqlMap(), newStructNode, side);
        execute(operation);

        // Notify listener
        mapOperationListeners.notifyOnSetStructure(operation, newStructNode, side);
    }

    @Override
    public void removeStructure(DSQLMap.Side side) {
        // The operation targets the whole map for the given side, not a single element.
        RemoveStructureOperation removeStructureOp = new RemoveStructureOperation(dsqlMapServices, undoContext,
                dsqlMapServices.getDsqlMap(), side);
        execute(removeStructureOp);

        // Notify listener
        mapOperationListeners.notifyOnRemoveStructure(removeStructureOp, side);
    }

    @Override
    public void createParameterizedExpression(String name) {
        // There is no check on the name here; the operation always runs and listeners are always
        // notified.
        NewParameterizedExprOperation operation = new NewParameterizedExprOperation(dsqlMapServices, undoContext, name);
        execute(operation);
        paramExprOperationListeners.notifyOnCreateParameterizedExpression(operation, name);
    }

    @Override
    public void changeParameterizedExprName(String oldName, String newName) {
        // A null operation from the rename helper means no rename is executed and no listener is
        // notified.
        DsqlOperation renameOperation = getRenameOperations().renameParameterizedExpression(oldName, newName);
        if (renameOperation != null) {
            execute(renameOperation);
            paramExprOperationListeners.notifyOnChangeParameterizedExprName(renameOperation, oldName, newName);
        }

    }

    @Override
    public void setParameterizedExprDescription(String name, String description) {
        // The description change runs through execute and is then reported to the
        // parameterized-expression listeners.
        SetParamExprDescriptionOperation operation = new SetParamExprDescriptionOperation(dsqlMapServices, undoContext,
                name, description);
        execute(operation);
        paramExprOperationListeners.notifyOnSetParameterizedExprDescription(operation, name, description);
    }

    @Override
    public void setParameterizedExprParams(String name, String... parameters) {
        // The varargs array is passed on as given, both to the operation and to the listeners.
        SetParamExprParametersOperation operation = new SetParamExprParametersOperation(dsqlMapServices, undoContext,
                name, parameters);
        execute(operation);
        paramExprOperationListeners.notifyOnSetParameterizedExprParams(operation, name, parameters);
    }

    @Override
    public void renameParameterizedExprParameter(String name, String oldName, String newName) {
        // A null operation from the rename helper means no rename is executed and no listener is
        // notified.
        DsqlOperation renameOperation = getRenameOperations().renameParameter(name, oldName, newName);
        if (renameOperation != null) {
            execute(renameOperation);
            paramExprOperationListeners.notifyOnRenameParameterizedExprParameter(renameOperation, name, oldName, newName);
        }
    }

    @Override
    public void modifyParameterizedExprContent(String name, int start, int replaceLength, String newText) {
        // Listeners are told after execute returns, whatever path execute chose for this
        // operation.
        ModifyParamExprContentOperation operation = new ModifyParamExprContentOperation(dsqlMapServices, undoContext,
                name, start, replaceLength, newText);
        execute(operation);
        paramExprOperationListeners.notifyOnModifyParameterizedExprContent(operation, name, start, replaceLength,
                newText);
    }

    @Override
    public void deleteParamExprContentLines(String name, int fromLineIndex, int toLineIndex, DsqlScript script) {
        // An unknown name makes the call a no-op.
        DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(name);
        if (paramExprDef == null) {
            return;
        }
        // The caller's script supplies the line offsets, so it must hold the same text as the
        // definition's content.
        UpdateLinesResult result = deleteLines(script, paramExprDef.getContent(), fromLineIndex, toLineIndex);
        if (result != null) {
            // The definition is updated by name with its whole new content, and the caret goes to
            // the start of the deleted range.
            SetParamExprContentOperation operation = new SetParamExprContentOperation(dsqlMapServices, undoContext, name,
                    result.getUpdatedContent(), result.getSelection());
            execute(operation);
            paramExprOperationListeners.notifyOnDeleteParamExprContentLines(operation, name, fromLineIndex, toLineIndex,
                    script);
        }
    }

    @Override
    public void commentParamExprContentLines(String name, int fromLineIndex, int toLineIndex, DsqlScript script) {
        // An unknown name makes the call a no-op.
        DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(name);
        if (paramExprDef == null) {
            return;
        }
        // The same toggle as for fragments: all lines commented means remove, otherwise add.
        if (linesAreCommented(paramExprDef, fromLineIndex, toLineIndex, script)) {
            removeComments(paramExprDef, fromLineIndex, toLineIndex, script);
        } else {
            addComments(paramExprDef, fromLineIndex, toLineIndex, script);
        }

    }

    /**
     * Returns true if all the parameterized expresssion lines are commented and false otherwise.
     *
     * @param paramExprDef
     *            the parameterized expression definition.
     * @param fromLineIndex
     *            the start line.
     * @param toLineIndex
     *            the end line.
     * @param script
     *            the {@link DsqlScript} of the parameterized expression.
     * @return true if all the parameterized expresssion lines are commented and false otherwise.
     */
    protected boolean linesAreCommented(DSQLParamExprDefinition paramExprDef, int fromLineIndex, int toLineIndex,
            DsqlScript script) {
        // Checks the definition's content against the caller's script.
        return linesAreCommented(script, paramExprDef.getContent(), fromLineIndex, toLineIndex);
    }

    /**
     * Adds "//" to each line of the definition's content in the range.
     */
    protected void addComments(DSQLParamExprDefinition paramExprDef, int fromLineIndex, int toLineIndex, DsqlScript script) {
        updateComments(paramExprDef, fromLineIndex, toLineIndex, true, script);
    }

    /**
     * Removes the first two characters of each line in the range; it relies on the prior
     * linesAreCommented check.
     */
    protected void removeComments(DSQLParamExprDefinition paramExprDef, int fromLineIndex, int toLineIndex,
            DsqlScript script) {
        updateComments(paramExprDef, fromLineIndex, toLineIndex, false, script);
    }

    /**
     * The result replaces the definition's whole content by name; listeners hear of both adding
     * and removing through one notification.
     */
    protected void updateComments(DSQLParamExprDefinition paramExprDef, int fromLineIndex, int toLineIndex, boolean add,
            DsqlScript script) {
        UpdateLinesResult result = updateComments(script, paramExprDef.getContent(), fromLineIndex, toLineIndex, add);
        if (result != null) {
            SetParamExprContentOperation operation = new SetParamExprContentOperation(dsqlMapServices, undoContext,
                    paramExprDef.getName(), result.getUpdatedContent(), result.getSelection());
            execute(operation);
            paramExprOperationListeners.notifyOnCommentParamExprContentLines(operation, paramExprDef.getName(),
                    fromLineIndex, toLineIndex, script);
        }
    }

    @Override
    public void deleteParameterizedExpressions(DSQLParamExprDefinition... paramExprDefinitions) {
        DsqlOperation delOp = null;
        // Several definitions are sorted by their current index in the map, highest first. For
        // example, definitions at 1, 4 and 2 are processed as 4, 2, 1.
        if (paramExprDefinitions.length != 1) {
            List<DSQLParamExprDefinition> definitions = new ArrayList<>();
            for (DSQLParamExprDefinition def : paramExprDefinitions) {
                definitions.add(def);
            }
            Collections.sort(definitions, new Comparator<DSQLParamExprDefinition>() {
                @Override
                public int compare(DSQLParamExprDefinition def1, DSQLParamExprDefinition def2) {
                    return dsqlMapServices.getDsqlMap().getParameterizedExprDefinitionIndex(def2)
                            - dsqlMapServices.getDsqlMap().getParameterizedExprDefinitionIndex(def1);
                }
            });
            // Begin deletion from the end
            int size = definitions.size();

            // The names passed to the composite follow the same descending order as the child
            // operations.
            String[] paramExprNames = definitions.stream().map(d -> d.getName()).collect(Collectors.toList())
                    .toArray(new String[size]);
            CompositeDeleteParamExprOperation operation = new CompositeDeleteParamExprOperation(dsqlMapServices,
                    undoContext, paramExprNames);
            for (DSQLParamExprDefinition def : definitions) {
                // The child operations use the four-argument constructor with false, whereas the
                // single-definition path uses the three-argument constructor.
                DeleteParameterizedExprOperation op = new DeleteParameterizedExprOperation(dsqlMapServices, undoContext,
                        def, false);
                operation.add(op);
            }
            execute(operation);
            delOp = operation;
        } else {
            // Only one param expr definition.
            DeleteParameterizedExprOperation operation = new DeleteParameterizedExprOperation(dsqlMapServices, undoContext,
                    paramExprDefinitions[0]);
            execute(operation);
            delOp = operation;
        }
        if (delOp != null) {
            // Listeners receive the definitions in the caller's order, not the sorted order.
            paramExprOperationListeners.notifyOnDeleteParameterizedExpressions(delOp, paramExprDefinitions);
        }
    }

    @Override
    public void indentParamExprContent(String name) {
        // A null operation from the indentation service means there is nothing to indent, and the
        // call is a no-op.
        ParameterizedExprOperation operation = getIndentationService().createIndentParamExprOperation(name);
        if (operation != null) {
            execute(operation);
            paramExprOperationListeners.notifyOnIndentParamExprContent(operation, name);
        }
    }

    @Override
    public boolean canUndo() {
        // Delegates to the shared history.
        return operationHistory.canUndo();
    }

    @Override
    public void undo() {
        // The result reaches this class's listeners only through the UNDONE event the history
        // sends to internalOperationHistoryListener.
        operationHistory.undo();
    }

    @Override
    public boolean canRedo() {
        return operationHistory.canRedo();
    }

    @Override
    public void redo() {
        // The result reaches this class's listeners only through the REDONE event the history
        // sends to internalOperationHistoryListener.
        operationHistory.redo();
    }

    @Override
    public void executeDsqlOperation(DsqlOperation operation) {
        // Public entry point with the same routing as internal edits, but no map or
        // parameterized-expression listener is notified.
        execute(operation);
    }

    /**
     * Executes the {@link DsqlOperation}.
     *
     * @param operation
     *            the {@link DsqlOperation}.
     */
    protected void execute(DsqlOperation operation) {
        // Text modifications go to the merging logic. Any other operation first clears the merging
        // composite, so a later keystroke can never join a text step across it.
        if (operation instanceof ModifyTextOperation) {
            executeModifyTextOperation((ModifyTextOperation) operation);
        } else {
            lastExecutedCompositeDsqlOperation = null;
            executeOperation(operation);
        }
    }

    protected void executeOperation(DsqlOperation operation) {
        // The history is bypassed when recording is switched off or the services are read-only;
        // the operation still runs and listeners still hear DONE.
        executeOperation(operation, addInHistory && !dsqlMapServices.isReadOnly());
    }

    /** False: the operations change the map without being recorded in the history. */
    private boolean addInHistory = true;

    @Override
    public void setAddInHistory(boolean addInHistory) {
        // While false, every following operation changes the map without an undo step, until it is
        // set back to true.
        this.addInHistory = addInHistory;
    }

    @Override
    public boolean isAddInHistory() {
        return addInHistory;
    }

    protected void executeOperation(DsqlOperation operation, boolean addInHistory) {
        try {
            // Recording in the history also updates lastExecutedOperation; in both branches, the
            // generic listeners then receive a DONE event.
            if (addInHistory) {
                this.operationHistory.execute(operation);
                lastExecutedOperation = operation;
            } else {
                // Running directly leaves lastExecutedOperation unchanged and adds nothing to the
                // undo stack.
                operation.execute(null, null);
            }

            // Notify listener
            notifyListenersOnOperationExecuted(operation, OperationEventType.DONE);
        } catch (ExecutionException e) {
            // An ExecutionException becomes an unchecked DsqlMapServicesException carrying the
            // operation's label; in that case no DONE notification is sent.
            throw new DsqlMapServicesException(
                    Messages.getMessage("DsqlOperations.cannotExecute", operation.getLabel()), e);
        }
    }

    /**
     * A text edit joins the current composite only if it hits the same text holder object, has the
     * same kind, that kind is not OTHER, and it starts where the previous edit's caret ended. For
     * example, typing "a" at 10 ends at 11, so "b" typed at 11 merges, while typing at 20 starts a
     * new undo step.
     */
    protected void executeModifyTextOperation(ModifyTextOperation operation) {
        if (lastExecutedCompositeDsqlOperation != null) {
            // This local variable shadows the field of the same name and refers to the composite's
            // newest child.
            DsqlOperation lastExecutedOperation = lastExecutedCompositeDsqlOperation.getLastOperation();
            if (lastExecutedOperation instanceof ModifyTextOperation) {
                // Can be added to the existing composite modify text operation
                ModifyTextOperation lastModifyTextOp = (ModifyTextOperation) lastExecutedOperation;
                // Text holders are compared by identity, so two equal but separate holders never
                // merge.
                if (lastModifyTextOp.getTextHolder(OperationEventType.DONE) == operation
                        .getTextHolder(OperationEventType.DONE) && lastModifyTextOp.getKind() == operation.getKind()
                        && operation.getKind() != ModifyTextOperation.Kind.OTHER
                        && lastModifyTextOp.getEndCaretOffset() == operation.getStartCaretOffset()) {
                    // The edit is first added to the composite that the history already holds,
                    // then run outside the history, so one undo of that composite reverts the
                    // whole run of edits.
                    lastExecutedCompositeDsqlOperation.add(operation);
                    executeOperation(operation, false);
                } else {
                    // A broken chain drops the composite, and the code below starts a fresh one.
                    lastExecutedCompositeDsqlOperation = null;
                }

            } else {
                // A composite whose newest child is not a text modification cannot be extended, so
                // a fresh one is started.
                lastExecutedCompositeDsqlOperation = null;
            }
        }
        if (lastExecutedCompositeDsqlOperation == null) {
            // Create composite modify text operation and add the operation
            createAndExecuteModifyTextCompositeOperation(operation);
        }
    }

    /**
     * Creates and executes {@link CompositeModifyTextOperation} for the given {@link ModifyTextOperation}.
     *
     * @param operation
     *            the {@link ModifyTextOperation} operation.
     */
    protected void createAndExecuteModifyTextCompositeOperation(ModifyTextOperation operation) {
        CompositeModifyTextOperation compositeOperation = null;
        // Parameterized-expression edits get a composite keyed by the expression name; other edits
        // get one keyed by the map element, and the label comes from the first edit.
        if (operation instanceof ParameterizedExprOperation) {
            compositeOperation = new CompositeModifyParamExprContentOperation(dsqlMapServices, getUndoContext(),
                    operation.getLabel(),
                    ((ParameterizedExprOperation) operation).getParamExprName(OperationEventType.DONE));
        } else {
            compositeOperation = new CompositeModifyTextOperation(dsqlMapServices, getUndoContext(), operation.getLabel(),
                    operation.getDSQLMapElem(OperationEventType.DONE));
        }
        compositeOperation.add(operation);
        // The composite goes through the normal history path, so it becomes the single undo step
        // for the whole run of edits.
        executeOperation(compositeOperation);
        // The field is set only after execution succeeds; if executeOperation throws, it stays
        // null and the next text edit starts afresh.
        lastExecutedCompositeDsqlOperation = compositeOperation;
    }

    @Override
    public DsqlOperation getLastExecutedOperation() {
        // Reflects history executions and undo/redo events, not edits merged into an existing
        // composite.
        return lastExecutedOperation;
    }

    @Override
    public void addOperationListener(DsqlOperations.DsqlOperationListener listener) {
        // The Eclipse ListenerList does not add a listener that is already registered.
        this.operationListeners.add(listener);

    }

    @Override
    public void removeOperationListener(DsqlOperations.DsqlOperationListener listener) {
        this.operationListeners.remove(listener);

    }

    protected void notifyListenersOnOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
        // getListeners returns a snapshot array, so a listener may add or remove listeners during
        // notification without disturbing this loop.
        for (Object listener : operationListeners.getListeners()) {
            ((DsqlOperations.DsqlOperationListener) listener).onOperationExecuted(operation, eventType);
        }
    }

    @Override
    public void addDsqlMapOperationListener(DsqlMapOperations.DsqlMapOperationListener listener) {
        // Delegates to the map listener group.
        this.mapOperationListeners.addDsqlMapOperationListener(listener);
    }

    @Override
    public void removeDsqlMapOperationListener(DsqlMapOperations.DsqlMapOperationListener listener) {
        this.mapOperationListeners.removeDsqlMapOperationListener(listener);
    }

    @Override
    public void addDsqlParamExprOperationListener(DsqlParamExprOperations.DsqlParamExprOperationListener listener) {
        // Delegates to the parameterized-expression listener group.
        this.paramExprOperationListeners.addDsqlParamExprOperationListener(listener);
    }

    @Override
    public void removeDsqlParamExprOperationListener(DsqlParamExprOperations.DsqlParamExprOperationListener listener) {
        this.paramExprOperationListeners.removeDsqlParamExprOperationListener(listener);
    }

    /**
     * Returns the {@link PasteFragmentOperation} instance.
     *
     * @return the {@link PasteFragmentOperation} instance.
     */
    protected PasteFragmentOperation getPasteFragmentOperations() {
        // Built on first use with the shared undo context and disposed in dispose only if created.
        if (pasteOperations == null) {
            pasteOperations = new PasteFragmentOperation(dsqlMapServices, undoContext);
        }
        return pasteOperations;
    }

    @Override
    public void pasteFragmentFromClipboard(DSQLMapElem destinationElem, DSQLMapElem originalElem) {
        // A null operation means nothing can be pasted; fragment pastes are not reported to the
        // map listeners.
        DsqlOperation pastOperation = getPasteFragmentOperations().createPastOperation(destinationElem, originalElem);
        if (pastOperation != null) {
            execute(pastOperation);
        }
    }

    @Override
    public void pasteFragmentFromClipboard(DSQLMapElem destinationElem, DSQLMapElem originalElem, boolean forall) {
        // Same as the two-argument paste, with forall passed to the paste helper.
        DsqlOperation pastOperation = getPasteFragmentOperations().createPastOperation(destinationElem, originalElem,
                forall);
        if (pastOperation != null) {
            execute(pastOperation);
        }
    }

    @Override
    public void pasteParameterizedExpression(List<DSQLParamExprDefinition> copiedParamExpressions) {
        DsqlOperation pasteOp = null;
        DSQLParamExprDefinition[] pastedParamExprs = null;
        // Names already in the map seed the set used to make each pasted name unique.
        String[] allParamExprNames = dsqlMapServices.getDsqlMap().getAllParameterizedExprNames();
        Set<String> paramExprNames = new HashSet<>();
        if (allParamExprNames != null) {
            for (String paramExprName : allParamExprNames) {
                paramExprNames.add(paramExprName);
            }
        }
        // Any size other than one, including an empty list, takes the composite path.
        if (copiedParamExpressions.size() != 1) {
            // Multiple selection
            for (DSQLParamExprDefinition copiedParamExpr : copiedParamExpressions) {
                // Each copied definition is renamed in place, and its new name joins the set, so
                // two copies of the same name within one paste get distinct names.
                String uniqueName = ParamExprUtils.getUniqueName(copiedParamExpr.getName(), paramExprNames);
                copiedParamExpr.setName(uniqueName);
                paramExprNames.add(uniqueName);
            }

            // The names are read after renaming, so the composite carries the final names.
            List<String> copiedParamExprNames = copiedParamExpressions.stream().map(DSQLParamExprDefinition::getName)
                    .collect(Collectors.toList());
            CompositePasteParamExprOperation mainPasteOp = new CompositePasteParamExprOperation(dsqlMapServices,
                    undoContext, copiedParamExprNames.toArray(new String[copiedParamExprNames.size()]));
            pastedParamExprs = new DSQLParamExprDefinition[copiedParamExpressions.size()];
            for (int i = 0; i < copiedParamExpressions.size(); i++) {
                final DSQLParamExprDefinition copiedParamExpr = copiedParamExpressions.get(i);
                pastedParamExprs[i] = copiedParamExpr;
                PasteParamExprOperation op = new PasteParamExprOperation(dsqlMapServices, undoContext, copiedParamExpr);
                mainPasteOp.add(op);
            }
            // Pastes bypass execute, so the merging composite is cleared here by hand before
            // running the operation in the history.
            lastExecutedCompositeDsqlOperation = null;
            executeOperation(mainPasteOp);
            pasteOp = mainPasteOp;
        } else {
            // Only one paramExpression.
            DSQLParamExprDefinition copiedParamExpr = copiedParamExpressions.get(0);
            // With a single definition, only the existing names matter, so the set is not updated.
            String uniqueName = ParamExprUtils.getUniqueName(copiedParamExpr.getName(), paramExprNames);
            copiedParamExpr.setName(uniqueName);
            PasteParamExprOperation op = new PasteParamExprOperation(dsqlMapServices, undoContext, copiedParamExpr);
            // As in the multi-paste path, the merging composite is cleared because execute is
            // bypassed.
            lastExecutedCompositeDsqlOperation = null;
            executeOperation(op);
            pasteOp = op;
            pastedParamExprs = new DSQLParamExprDefinition[] { copiedParamExpr };
        }
        if (pasteOp != null) {
            // Listeners receive the same, now renamed, definition objects that were pasted.
            paramExprOperationListeners.notifyOnPasteParamExpressions(pasteOp, pastedParamExprs);
        }
    }

    @Override
    public void dispose() {
        // Listener groups are emptied first, so the teardown steps below cause no callbacks.
        if (this.operationListeners != null) {
            this.operationListeners.clear();
        }
        if (mapOperationListeners != null) {
            mapOperationListeners.dispose();
        }
        if (paramExprOperationListeners != null) {
            paramExprOperationListeners.dispose();
        }
        this.lastExecutedCompositeDsqlOperation = null;
        // Once the undo context and services are null, no further edit may be made through this
        // instance.
        undoContext = null;
        if (internalOperationHistoryListener != null) {
            // The internal listener is detached before the history is disposed, so no UNDONE or
            // REDONE event can reach this object afterwards.
            operationHistory.removeOperationListener(internalOperationHistoryListener);
        }
        // The history given to the constructor is disposed here too, so it must not be used by
        // anyone else after this call.
        operationHistory.dispose();
        // Only lazily created helpers that exist are disposed; the indentation service and the
        // drop processors are not disposed here.
        if (renameOperations != null) {
            renameOperations.dispose();
        }
        if (pasteOperations != null) {
            pasteOperations.dispose();
        }
        dsqlMapServices = null;
    }

    /**
     * Collects, for one enum, what to remove: a null symbol list means the whole mapping, and a
     * non-null list means only those symbols.
     */
    private static class RemoveEnumMappingInfo {

        private DSQLMapElem mapElem;
        private List<DSQLSymbolElem> enumSymbols;

        /**
         * This constructor leaves enumSymbols null, so the entry starts as a full removal.
         */
        public RemoveEnumMappingInfo(DSQLMapElem mapElem) {
            this.mapElem = mapElem;

        }

        /**
         * The element is derived exactly as in removeEnumSymbolMapping, lifting an enum that is an
         * array item to its array, so the key and the stored element agree.
         */
        public RemoveEnumMappingInfo(DSQLSymbolElem enumValueElem) {
            this.mapElem = enumValueElem.getEnum();
            if (DSQLMapModelUtils.isItemOfArray(mapElem)) {
                mapElem = DSQLMapModelUtils.getParent(mapElem);
            }
            this.enumSymbols = new ArrayList<DSQLSymbolElem>();
            this.enumSymbols.add(enumValueElem);
        }

        /**
         * True exactly when enumSymbols is null.
         */
        public boolean isFullEnumMapping() {
            if (enumSymbols == null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Must be called only on a partial entry, because clear on an already-null list would
         * throw; the caller checks isFullEnumMapping first.
         */
        public void setFullEnumMapping() {
            this.enumSymbols.clear();
            this.enumSymbols = null;
        }

        /**
         * Must be called only on a partial entry, because the list is null once the entry is full;
         * the caller checks isFullEnumMapping first.
         */
        public void addEnumSymbol(DSQLSymbolElem enumSymbolElem) {
            this.enumSymbols.add(enumSymbolElem);
        }

        public DSQLMapElem getMapElem() {
            return mapElem;
        }

        /**
         * Returns null for a full entry, so it is read only after isFullEnumMapping is false.
         */
        public List<DSQLSymbolElem> getEnumSymbols() {
            return enumSymbols;
        }
    }

    @Override
    public boolean canDropOnParamExpr(Object sourceElement, DSQLParamExprDefinition paramExprDefinition) {
        // Checks only; nothing is created or executed.
        return paramExprViewerDnDProcessor.canDrop(sourceElement, paramExprDefinition);
    }

    @Override
    public boolean performDropOnParamExpr(Object sourceElement, DSQLParamExprDefinition paramExprDefinition, int targetOffset,
            DsqlScript currentScript) {
        // The returned operation bypasses execute: the merging composite is cleared and the
        // operation recorded directly, and only the generic listeners hear of it.
        DsqlOperation modifyOperation = paramExprViewerDnDProcessor.createDropAndExecuteOperation(sourceElement,
                paramExprDefinition, targetOffset, currentScript);

        if (modifyOperation != null) {
            lastExecutedCompositeDsqlOperation = null;
            executeOperation(modifyOperation);
            return true;
        }
        return false;
    }

    @Override
    public void indentFragment(DSQLMapElem mapElem) {
        // A null operation means there is nothing to indent. Fragment indentation is not reported
        // to the map listeners.
        DsqlOperation indentOperation = getIndentationService().createIndentFragmentOperation(mapElem);
        if (indentOperation != null) {
            execute(indentOperation);
        }
    }
}
