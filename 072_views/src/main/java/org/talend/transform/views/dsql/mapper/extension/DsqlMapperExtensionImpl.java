/*
 * Adapts a DSQL mapper widget to an extension interface that exchanges the map as JSON text and
 * the selection as "side:path" strings. setInput parses the JSON into a DSQLMap; once a map
 * exists, later input is copied into that same object, and if the mapper has been built its caches
 * are cleared and its trees refreshed. createControl builds the mapper around that map and reads
 * the operation history, so setOperationHistory has to come first. With a supplied history, the
 * mapper's undo calls go through an inner wrapper that forwards calls and translates listener
 * events; without one, a local history is used.
 */
package org.talend.transform.views.dsql.mapper.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenConfig;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.LocalDsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapper;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtension;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionOperationHistory;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionOperations;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.views.Messages;

public class DsqlMapperExtensionImpl implements DsqlMapperExtension {

    /**
     * Lowercased side names serve as selection-string prefixes: an input element becomes "input:"
     * followed by its absolute path.
     */
    private static final String INPUT = DSQLMap.Side.INPUT.name().toLowerCase();
    private static final String OUTPUT = DSQLMap.Side.OUTPUT.name().toLowerCase();

    private Control mapperControl;
    private DsqlMapper mapper;
    private DsqlMapperExtensionOperationHistory operationHistory;
    private DSQLMap dsqlMap;
    private DsqlMapperExtensionOperations dsqlMapperOperations;

    @Override
    public void setOperationHistory (DsqlMapperExtensionOperationHistory operationHistory) {
        // Once createControl has built the mapper, its history has already been chosen from this
        // field, so a later change could not reach it and the call throws instead.
        if (mapper != null) {
            throw new IllegalStateException(Messages.DsqlMapperExtension_alreadyInitialized);
        }
        this.operationHistory = operationHistory;
    }

    @Override
    public void setInput (String input) {
        // The text is parsed before any mapper state is touched; a null input gives a null map,
        // which empties the existing map rather than replacing it.
        DSQLMap inputMap = (input == null) ? null : DsqlMapServicesUtils.loadMap(input);

        if (mapper != null) {
            // Caches are cleared while the old root elements are still on the map, because
            // clearing element paths walks the current input and output elements.
            clearMapper();
        }

        // Once a map exists it is changed in place rather than replaced, because createControl
        // handed that exact instance to the mapper's setup.
        if (dsqlMap == null) {
            dsqlMap = inputMap;
        } else if (inputMap != null) {
            updateMap(dsqlMap, inputMap);
        } else {
            clearMap(dsqlMap);
        }

        if (mapper != null) {
            updateMapper(true);
        }

    }

    /**
     * Name, structure paths and root elements are copied by reference. The parameterized
     * expression definitions are then fully replaced, so none from the previous map survive.
     */
    protected void updateMap (DSQLMap targetMap, DSQLMap sourceMap) {
        targetMap.setName(sourceMap.getName());
        targetMap.setInputStructurePath(sourceMap.getInputStructurePath());
        targetMap.setOutputStructurePath(sourceMap.getOutputStructurePath());
        targetMap.setInputMapElem(sourceMap.getInputMapElem());
        targetMap.setOutputMapElem(sourceMap.getOutputMapElem());

        clearParamExprDefs(targetMap);
        loadParamExprDefs(targetMap, sourceMap);
    }

    protected void clearMap (DSQLMap dsqlMap) {
        dsqlMap.setName(null);
        dsqlMap.setInputStructurePath(null);
        dsqlMap.setOutputStructurePath(null);
        dsqlMap.setInputMapElem(null);
        dsqlMap.setOutputMapElem(null);

        clearParamExprDefs(dsqlMap);
    }

    protected void clearParamExprDefs (DSQLMap dsqlMap) {
        // Does nothing when the map has no definitions; otherwise each named definition is
        // removed.
        if (dsqlMap.hasParameterizedExprDefinitions()) {
            for (String paramExprName : dsqlMap.getAllParameterizedExprNames()) {
                dsqlMap.removeParameterizedExprDefinition(paramExprName);
            }
        }
    }

    protected void loadParamExprDefs (DSQLMap targetMap, DSQLMap sourceMap) {
        if (sourceMap.hasParameterizedExprDefinitions()) {
            for (String paramExprName : sourceMap.getAllParameterizedExprNames()) {
                targetMap.addParameterizedExprDefinition(sourceMap.getParameterizedExprDefinition(paramExprName));
            }
        }
    }

    protected void clearMapper () {
        // The mapper is non-null only after createControl, which already created the map, so
        // getDsqlMap here returns the existing instance and never a new empty one.
        mapper.getDsqlParameterizedExpressions().clear();
        mapper.getDsqlContentUpdater().clear();
        mapper.getDsqlOperationHistory().clear();
        mapper.getDsqlVariables().clearAll();
        mapper.getDsqlMapElemPaths().clear(getDsqlMap().getInputMapElem());
        mapper.getDsqlMapElemPaths().clear(getDsqlMap().getOutputMapElem());
        mapper.getDsqlEnumSymbols().clear();
    }

    protected void updateMapper (boolean autoExpand) {
        // Selection history on both sides is dropped after the model refresh, so elements from the
        // replaced map are not recalled. With autoExpand, both trees are then expanded to the
        // map's elements.
        mapper.refresh(true);

        mapper.getTreeMapper().getSelectionService().clearSelectionHistory(TreeMapper.Side.LEFT);
        mapper.getTreeMapper().getSelectionService().clearSelectionHistory(TreeMapper.Side.RIGHT);

        mapper.getTreeMapper().refresh(true, true);

        if (autoExpand) {
            DsqlMapperUtils.expandTreeViewer(mapper, getDsqlMap(), TreeMapper.Side.LEFT);
            DsqlMapperUtils.expandTreeViewer(mapper, getDsqlMap(), TreeMapper.Side.RIGHT);
        }
    }

    @Override
    public String getInput (boolean pretty) {
        if (dsqlMap == null) {
            return null;
        }

        JSONObject json = dsqlMap.toJson();
        // The pretty form indents by 3 spaces per level, through JSONObject.toString(int).
        return pretty ? json.toString(3) : json.toString();
    }

    @Override
    public String getFullDsqlScript () {
        // Generation needs both root elements; if either is missing the result is null rather than
        // a partial script.
        if (dsqlMap == null || dsqlMap.getInputMapElem() == null || dsqlMap.getOutputMapElem() == null) {
            return null;
        }

        DsqlScriptGenConfig config = new DsqlScriptGenConfig(true, "   ", false, true);
        DsqlScriptGenerator dsqlScriptGenerator = new DsqlScriptGenerator(config);
        // With a null progress monitor the generator reports no progress; a null result from it is
        // passed on as null.
        GeneratedScript generatedScript = dsqlScriptGenerator.generate(dsqlMap, false, new NullProgressMonitor());
        return (generatedScript != null) ? generatedScript.getScript() : null;
    }

    protected DSQLMap getDsqlMap () {
        // The map is created lazily as an empty DSQLMap, so the mapper can be built before any
        // input arrives; a later setInput then fills this same instance.
        if (dsqlMap == null) {
            dsqlMap = new DSQLMap();
        }

        return dsqlMap;
    }

    @Override
    public Control createControl (Composite parent) {
        mapper = new DsqlMapper() {

            @Override
            protected DsqlOperationHistory createDsqlOperationHistory () {
                // The history is a wrapper over the extension's history when one was set before
                // this point, otherwise a local history.
                return (DsqlMapperExtensionImpl.this.operationHistory != null)
                        ? new InternalOperationHistory(DsqlMapperExtensionImpl.this.operationHistory)
                        : (DsqlOperationHistory) new LocalDsqlOperationHistory();
            }

        };

        mapper.setup(null, getDsqlMap(), null);
        mapperControl = mapper.createControl(parent);
        // The operations object exists only from here on, so getDsqlMapperOperations throws if it
        // is called before createControl.
        dsqlMapperOperations = new DsqlMapperExtensionOperationsImpl(mapper);

        return mapperControl;
    }

    @Override
    public DsqlMapperExtensionOperations getDsqlMapperOperations () {
        if (dsqlMapperOperations == null) {
            throw new IllegalStateException(Messages.DsqlMapperExtension_unsupportedAccessToOperations);
        }

        return dsqlMapperOperations;
    }

    @Override
    public Control getControl () {
        return mapperControl;
    }

    @Override
    public void setFocus () {
        if (mapper != null) {
            mapper.setFocus();
        }
    }

    @Override
    public void addSelectionChangedListener (ISelectionChangedListener selectionChangedListener) {
        if (mapper == null) {
            throw new IllegalStateException(Messages.DsqlMapperExtension_notInitialized);
        }
        mapper.addSelectionChangedListener(selectionChangedListener);
    }

    @Override
    public ISelection getSelection () {
        if (mapper == null) {
            return null;
        }

        String path;
        String selectedPath;
        DSQLMap.Side side;
        // Each selected DSQLMapElem becomes its side name, a colon and its absolute path; other
        // selected items are skipped. An input element with absolute path P yields "input:P".
        IStructuredSelection selection = (IStructuredSelection) mapper.getSelection();
        List<String> selectedElementPaths = new ArrayList<String>();
        Iterator<?> iter = selection.iterator();

        while (iter.hasNext()) {
            Object selectedItem = iter.next();
            if (selectedItem instanceof DSQLMapElem) {
                DSQLMapElem selectedElem = (DSQLMapElem) selectedItem;
                // The side is found from which root of the map contains the element.
                side = DSQLMapModelUtils.getDsqlMapSide(dsqlMap, selectedElem);
                path = mapper.getDsqlMapElemPaths().getAbsolutePath(selectedElem);
                selectedPath = side.name().toLowerCase() + ":" + path; //$NON-NLS-1$
                selectedElementPaths.add(selectedPath);
            }
        }

        return new StructuredSelection(selectedElementPaths);
    }

    @Override
    public void removeSelectionChangedListener (ISelectionChangedListener selectionChangedListener) {
        if (mapper == null) {
            throw new IllegalStateException(Messages.DsqlMapperExtension_notInitialized);
        }
        mapper.removeSelectionChangedListener(selectionChangedListener);
    }

    @Override
    public void setSelection (ISelection selection) {
        if (mapper == null) {
            return;
        }

        // Reverses getSelection. Strings without either prefix, and paths that resolve to no
        // element, are dropped. If nothing resolves, the mapper's current selection is left as it
        // was rather than cleared.
        if (selection instanceof IStructuredSelection) {
            String path;
            DSQLMapElem mapElem;
            boolean input;
            List<DSQLMapElem> selectedElements = new ArrayList<DSQLMapElem>();
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;

            Iterator<?> iter = structuredSelection.iterator();
            while (iter.hasNext()) {
                Object selectedItem = iter.next();
                if (selectedItem instanceof String) {
                    String selectedPath = (String) selectedItem;

                    input = false;
                    path = null;

                    if (selectedPath.startsWith(INPUT)) {
                        input = true;
                        // The substring skips the prefix plus one separator character, so
                        // "input:P" gives P. Neither prefix starts the other, so checking input
                        // first decides nothing.
                        path = selectedPath.substring(INPUT.length()+1);
                    } else if (selectedPath.startsWith(OUTPUT)) {
                        path = selectedPath.substring(OUTPUT.length()+1);
                    }

                    if (path != null) {
                        mapElem = (input) ? mapper.getDsqlMapElemPaths().getInputMapElem(path) : mapper.getDsqlMapElemPaths().getOutputMapElem(path);
                        if (mapElem != null) {
                            selectedElements.add(mapElem);
                        }
                    }
                }
            }

            if (!selectedElements.isEmpty()) {
                mapper.setSelection(new StructuredSelection(selectedElements));
            }
        }
    }

    @Override
    public void dispose () {
        // Only the mapper is disposed; calling this before createControl does nothing.
        if (mapper != null) {
            mapper.dispose();
        }
    }

    /**
     * Forwards history calls to the extension's history and bridges listeners. Each DSQL listener
     * is wrapped once and the wrapper is kept in the map, so adding the same listener twice
     * registers it only once, and removing it unregisters that exact wrapper.
     */
    private class InternalOperationHistory implements DsqlOperationHistory {
        private DsqlMapperExtensionOperationHistory mapperOperationHistory;
        private Map<DsqlOperations.DsqlOperationListener, DsqlMapperExtensionOperationHistory.DsqlMapperOperationListener> listenerMap;

        public InternalOperationHistory (DsqlMapperExtensionOperationHistory mapperOperationHistory) {
            this.listenerMap = new HashMap<DsqlOperations.DsqlOperationListener, DsqlMapperExtensionOperationHistory.DsqlMapperOperationListener>();
            this.mapperOperationHistory = mapperOperationHistory;
        }

        @Override
        public void setup (IUndoContext undoContext, int historySize) {
            mapperOperationHistory.setup(undoContext, historySize);
        }

        @Override
        public void execute (DsqlOperation op) {
            mapperOperationHistory.execute(op);
        }

        @Override
        public boolean canUndo () {
            return mapperOperationHistory.canUndo();
        }

        @Override
        public void undo () {
            mapperOperationHistory.undo();
        }

        @Override
        public boolean canRedo () {
            return mapperOperationHistory.canRedo();
        }

        @Override
        public void redo () {
            mapperOperationHistory.redo();
        }

        @Override
        public void addOperationListener (DsqlOperations.DsqlOperationListener listener) {
            DsqlMapperExtensionOperationHistory.DsqlMapperOperationListener mapperOpListener = listenerMap.get(listener);
            if (mapperOpListener == null) {
                mapperOpListener = new InternalMapperOperationListener(listener);
                listenerMap.put(listener, mapperOpListener);
                mapperOperationHistory.addOperationListener(mapperOpListener);
            }
        }

        @Override
        public void removeOperationListener (DsqlOperations.DsqlOperationListener listener) {
            DsqlMapperExtensionOperationHistory.DsqlMapperOperationListener mapperOpListener = listenerMap.remove(listener);
            if (mapperOpListener != null) {
                mapperOperationHistory.removeOperationListener(mapperOpListener);
            }
        }

        @Override
        public void clear () {
            mapperOperationHistory.clear();
        }

        @Override
        public void dispose () {
            // Every wrapper still registered is removed from the delegate before the delegate
            // itself is disposed.
            if (!listenerMap.isEmpty()) {
                for (DsqlMapperExtensionOperationHistory.DsqlMapperOperationListener listener : listenerMap.values()) {
                    mapperOperationHistory.removeOperationListener(listener);
                }

                listenerMap.clear();
            }

            mapperOperationHistory.dispose();
        }

    }

    /**
     * Passes on only operations that are DsqlOperation instances, turning EXECUTE, UNDO and REDO
     * into DONE, UNDONE and REDONE.
     */
    private static class InternalMapperOperationListener implements DsqlMapperExtensionOperationHistory.DsqlMapperOperationListener {
        private DsqlOperations.DsqlOperationListener listener;

        public InternalMapperOperationListener (DsqlOperations.DsqlOperationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onOperationExecuted (IUndoableOperation operation, DsqlMapperExtensionOperationHistory.DsqlMapperOperationType type) {
            if (operation instanceof DsqlOperation) {
                DsqlOperation dsqlOperation = (DsqlOperation) operation;

                OperationEventType eventType = getOperationEventType(type);
                if (eventType != null) {
                    listener.onOperationExecuted(dsqlOperation, eventType);
                }
            }
        }

        /**
         * Any other type leaves the result null, and onOperationExecuted then drops the event.
         */
        private OperationEventType getOperationEventType (DsqlMapperExtensionOperationHistory.DsqlMapperOperationType type) {
            OperationEventType eventType = null;

            switch (type) {
            case EXECUTE:
                eventType = OperationEventType.DONE;
                break;
            case UNDO:
                eventType = OperationEventType.UNDONE;
                break;
            case REDO:
                eventType = OperationEventType.REDONE;
                break;
            }

            return eventType;
        }

    }

}
