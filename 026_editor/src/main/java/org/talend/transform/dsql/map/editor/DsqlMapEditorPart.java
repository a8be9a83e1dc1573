/*
 * Hosts a DSQL map editor inside the workbench, keeping the map model in step with its input and
 * output structure files. init stores the input and the open-time sync flag; createPartControl
 * then loads the map, reconciles its input sample files with the input structure, builds the
 * DsqlMapEditor and registers listeners and undo/redo handlers. Each time this part is activated,
 * checkMapModelSynchro rebuilds the map model from any structure that changed, retargets undo/redo
 * and shows or hides the execution status. The dirty flag, set by model changes and cleared by
 * saving, drives the workbench save state. The editor field exists only after createPartControl,
 * so the methods that use it need that call to have run first.
 */
package org.talend.transform.dsql.map.editor;

import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.dsql.DsqlMapEditorInput;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.dsqlgen.DSQLMapModelUpdater;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.dependencies.DependenciesManager;
import org.talend.transform.dependencies.DependencyStatus;
import org.talend.transform.dependencies.MapDependencies;
import org.talend.transform.dependencies.MapToStructureDependency;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.view.results.DsqlResultsPanelUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.model.DsqlMapModelAdapter;
import org.talend.transform.dsql.map.services.model.DsqlMapModelListener;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.utils.DsqlStreamingUtils;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Implements the tabbed property contributor so the property sheet page built in getAdapter can
 * find its tabs through getContributorId.
 */
public class DsqlMapEditorPart extends EditorPart implements ITabbedPropertySheetPageContributor {

    public static final String ID = "org.talend.transform.dsql.map.editor.DsqlMapEditor";

    /**
     * Contributor id returned by getContributorId; the TabbedPropertySheetPage created in
     * getAdapter uses it to look up its property tabs.
     */
    public static final String PROP_CONTRIBUTOR_ID =
            "org.talend.transform.dsql.map.editor.dsqlElemNodePropertiesContributor";

    private static final Logger LOG = LoggerFactory.getLogger(DsqlMapEditorPart.class);

    /**
     * Created in createPartControl and null before it, which is why dispose checks it;
     * getEditorApi returns this same object.
     */
    private DsqlMapEditor editor;

    /**
     * Read by isDirty and changed only through setDirty, so each change also fires PROP_DIRTY.
     */
    private boolean dirty;

    private DsqlMapModelListener modelListener;

    private IPartListener partListener;

    /**
     * Timestamp of the last input-structure change that was processed; checkMapDependency skips a
     * change whose timestamp equals this value.
     */
    private Instant lastInputStructChangedEventInstant = null;

    /**
     * Output-side counterpart of the input timestamp, used in the same way for the RIGHT side.
     */
    private Instant lastOutputStructChangedEventInstant = null;

    /**
     * Takes priority over the fragment errors status when showOrHideExecStatus decides what to
     * display.
     */
    private MapExecutionStatus lastExecutionStatus = null;

    /**
     * Shown only when there is no failing execution status.
     */
    private CommonExecutionStatus lastFragmentErrorsStatus = null;

    // Force synchronization of the map with its structures on first activation
    private boolean _syncMapWithStructuresOnOpen;

    /**
     * Cleared whenever the input structure or its sample files change, and disposed together with
     * this part.
     */
    private TestRunContext testRunContext;

    /**
     * Sets site and input before anything else. The part name is the file name without its
     * extension, and null for inputs that are not files.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(getInputName(input));

        // Only a DsqlMapEditorInput can request the sync; any other input yields false.
        // checkMapModelSynchro uses the flag once and then resets it.
        _syncMapWithStructuresOnOpen = (input instanceof DsqlMapEditorInput)
                ? ((DsqlMapEditorInput) input).isSyncMapWithStructuresOnOpen()
                : false;

        // Preload functions view
        site.getPage().showView("com.valtano.transform.funcView",
                null,
                IWorkbenchPage.VIEW_VISIBLE);
    }

    public MapExecutionStatus getLastExecutionStatus() {
        return lastExecutionStatus;
    }

    public void setLastExecutionStatus(MapExecutionStatus lastExecutionStatus) {
        this.lastExecutionStatus = lastExecutionStatus;
    }

    public CommonExecutionStatus getLastFragmentErrorsStatus() {
        return lastFragmentErrorsStatus;
    }

    protected void setLastFragmentErrorsStatus(CommonExecutionStatus lastFragmentErrorsStatus) {
        this.lastFragmentErrorsStatus = lastFragmentErrorsStatus;
    }

    /**
     * Picks the first failing status. A non-OK execution status is shown; otherwise a non-OK
     * fragment errors status is shown; if neither exists or both are OK, the panel is hidden.
     */
    protected void showOrHideExecStatus() {
        if (lastExecutionStatus != null && !lastExecutionStatus.isOK()) {
            DsqlResultsPanelUtils.showExecStatus(this, lastExecutionStatus, false);
        } else if (lastFragmentErrorsStatus != null && !lastFragmentErrorsStatus.isOK()) {
            DsqlResultsPanelUtils.showExecStatus(this, lastFragmentErrorsStatus, false);
        } else {
            DsqlResultsPanelUtils.hideExecStatus();
        }
    }

    /**
     * Registered on the whole page, so it receives events for every part; dispose removes it
     * again.
     */
    protected void setupPartListener() {
        partListener = new IPartListener() {
            @Override
            public void partOpened(IWorkbenchPart part) {
                // Do nothing
            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
                // Do nothing
            }

            @Override
            public void partClosed(IWorkbenchPart part) {
                // Do nothing
            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
                // Do nothing
            }

            @Override
            public void partActivated(IWorkbenchPart part) {
                // The identity check limits the reaction to activation of this part only.
                if (part == DsqlMapEditorPart.this) {
                    // The model is synced before anything else, so the handlers, the status panel
                    // and the selection all see the updated structures.
                    checkMapModelSynchro();
                    // Undo/redo handlers live in the site's global action bars, so they are
                    // pointed back at this editor's undo context on each activation.
                    setupUndoRedoHandlers();
                    showOrHideExecStatus();

                    editor.getTreeMapper().notifySelectionChanged(200);
                }
            }
        };
        getSite().getPage().addPartListener(partListener);
    }

    // Synchronize the map model when any of its structures is updated
    protected void checkMapModelSynchro() {
        // Read-only maps are never synchronized and so never become dirty here.
        if (editor.isReadOnly()) {
            return;
        }

        boolean inputUpdated = false;
        boolean outputUpdated = false;

        // First activation: both sides are rebuilt from their stored structure paths without
        // consulting dependencies. Each side counts as updated whenever its path is set, whatever
        // updateMapModel returns, and the flag is then cleared.
        if (_syncMapWithStructuresOnOpen) {
            DSQLMap dsqlMap = getEditorApi().getDsqlMap();

            if (dsqlMap.getInputStructurePath() != null) {
                IPath inputStructPath = Path.fromPortableString(dsqlMap.getInputStructurePath());
                updateMapModel(dsqlMap, Side.LEFT, inputStructPath);
                inputUpdated = true;
            }

            if (dsqlMap.getOutputStructurePath() != null) {
                IPath outputStructPath = Path.fromPortableString(dsqlMap.getOutputStructurePath());
                updateMapModel(dsqlMap, Side.RIGHT, outputStructPath);
                outputUpdated = true;
            }

            _syncMapWithStructuresOnOpen = false;
        } else {
            // Later activations rely on the dependency records. If there is no record for this map
            // file, nothing changes.
            DependenciesManager dependenciesManager = DependenciesManager.getInstance();
            MapDependencies mapDependencies = dependenciesManager.getMapDependencies(getInputFile());

            if (mapDependencies == null) {
                return;
            }

            inputUpdated = checkMapDependency(mapDependencies, Side.LEFT);
            outputUpdated = checkMapDependency(mapDependencies, Side.RIGHT);
        }

        // After any update, if an output root exists the script model counter is bumped, enum
        // symbols are cleared and the editor refreshes. If only an input root exists, just the
        // enum symbols are cleared.
        if (inputUpdated || outputUpdated) {
            if (getEditorApi().getDsqlMap().getOutputMapElem() != null) {
                getEditorApi().getDsqlScriptViewInfo().incrementModelChangedCounter();
                getEditorApi().getDsqlEnumSymbols().clear();
                getEditorApi().refreshOnMapModelSync();
            } else if (getEditorApi().getDsqlMap().getInputMapElem() != null) {
                getEditorApi().getDsqlEnumSymbols().clear();
            }
            // Input changes also refresh the left tree, recompute the sample files and drop any
            // test-run state built from the old structure.
            if (inputUpdated) {
                getEditorApi().getTreeMapper().getTreeViewer(Side.LEFT).refresh();
                // Synchronize inputSampleFiles with corresponding structure
                getEditorApi().setInputSampleFiles(checkInputSampleFiles());

                if (testRunContext != null) {
                    testRunContext.clear();
                }
            }
            if (outputUpdated) {
                getEditorApi().getTreeMapper().getTreeViewer(Side.RIGHT).refresh();
            }
            // Both the structures notification and the dirty flag apply whichever side changed.
            getEditorApi().structuresUpdated();
            setDirty(true);
        }
    }

    // Synchronize inputSampleFiles with corresponding structure
    private Map<String, IFile> checkInputSampleFiles() {
        DSQLMap dsqlMap = getEditorApi().getDsqlMap();
        Map<String, IFile> inputSampleFiles = loadInputSampleFiles(getInputFile(), dsqlMap);

        IPath inputStructPath = Path.fromPortableString(dsqlMap.getInputStructurePath());
        StructNode structNode = getStructNode(inputStructPath);
        if (structNode == null) {
            return null;
        }

        Map<String, IFile> sampleFilesForMap = inputSampleFiles;
        if (inputSampleFiles != null && !inputSampleFiles.isEmpty()) {
            sampleFilesForMap = matchInputSampleFiles(inputSampleFiles, structNode);
        } else {
            sampleFilesForMap = structNode.getInputSampleFiles();
        }
        // Filtering removes entries in place from whichever map was selected above.
        filterInputSampleFiles(sampleFilesForMap, dsqlMap);

        return sampleFilesForMap;
    }

    // Keep map sample files whose elements exist in the structure, then add the structure's missing ones
    private Map<String, IFile> matchInputSampleFiles(Map<String, IFile> inputSampleFiles, StructNode structNode) {
        Map<String, IFile> res = new LinkedHashMap<>();

        inputSampleFiles.forEach((k, v) -> {
            ElemNode elemNode = structNode.findElem(k);
            if (elemNode != null) {
                res.put(k, v);
            }
        });

        Map<String, IFile> structInputSampleFiles = structNode.getInputSampleFiles();
        if (structInputSampleFiles == null || structInputSampleFiles.isEmpty()) {
            return res;
        }

        structInputSampleFiles.forEach((k, v) -> {
            if (!res.containsKey(k))
            {
                res.put(k, v);
            }
        });

        return res;
    }

    /**
     * Returns true only when the side's map model or structure path was changed.
     */
    protected boolean checkMapDependency(MapDependencies mapDependencies, Side side) {

        DSQLMap dsqlMap = getEditorApi().getDsqlMap();

        MapToStructureDependency mapDependency = getMapToStructureDependency(mapDependencies, side);
        // With no dependency record, the only possible change is a structure that belongs to
        // another project but now exists in this one.
        if (mapDependency == null) {
            return checkStructureMoved(dsqlMap, side);
        }

        if (mapDependency.getStatus() == DependencyStatus.UNCHANGED) {
            return false;
        }

        boolean updated = false;

        Instant instant = null;
        // A missing or unparseable timestamp leaves instant null. A null instant never equals the
        // stored one, so that side is rebuilt on every activation while its status is not
        // UNCHANGED.
        String timestamp = mapDependency.getTimestamp();
        if (timestamp != null) {
            try {
                instant = Instant.parse(timestamp);
            } catch (DateTimeParseException e) {
                LOG.error("Cannot read timestamp of last structure changed event in DSQL map dependencies");
            }
        }

        // Example: the same timestamp seen on two activations rebuilds the model only the first
        // time, because the first pass stores it for this side.
        if (instant == null || !instant.equals(getLastStructChangedEventInstant(side))) {
            updated = updateMapModel(dsqlMap, side, mapDependency.getStructPath());
            setLastStructChangedEventInstant(side, instant);
        }

        return updated;
    }

    // Relocate a structure of another project to the same relative path in the current project, if it exists there
    private boolean checkStructureMoved(DSQLMap dsqlMap, Side side) {

        String structPath = side.isLeft() ?
                dsqlMap.getInputStructurePath() :
                    dsqlMap.getOutputStructurePath();
        if (structPath == null) {
            return false;
        }

        IPath structIPath = Path.fromPortableString(structPath);
        // For a workspace full path, the first segment is the project name.
        String structProject = structIPath.segment(0);

        IProject currentProject = getEditorApi().getProject();
        if (currentProject.getName().equals(structProject)) {
            // struct belongs to current project
            return false;
        }

        // Drops the project segment so the remaining path can be appended under the current
        // project.
        IPath relativeIPath = structIPath.removeFirstSegments(1);

        IPath newStructIPath = currentProject.getFullPath().append(relativeIPath);
        IFile newStructFile = CommonIOUtils.getFileFromFullPath(newStructIPath);
        if (newStructFile == null || !newStructFile.exists()) {
            return false;
        }

        if (side.isLeft()) {
            dsqlMap.setInputStructurePath(newStructIPath.toPortableString());
        } else {
            dsqlMap.setOutputStructurePath(newStructIPath.toPortableString());
        }

        return true;
    }

    /**
     * LEFT maps to the input structure and RIGHT to the output structure, as in every side switch
     * of this class.
     */
    protected MapToStructureDependency getMapToStructureDependency(MapDependencies mapDependencies, Side side) {
        return side.isLeft() ?
                mapDependencies.getInputStructDependency() :
                    mapDependencies.getOutputStructDependency();
    }

    protected Instant getLastStructChangedEventInstant(Side side) {
        return side.isLeft() ? lastInputStructChangedEventInstant : lastOutputStructChangedEventInstant;
    }

    protected void setLastStructChangedEventInstant(Side side, Instant lastEventInstant) {
        switch(side) {
        case LEFT:
            lastInputStructChangedEventInstant = lastEventInstant;
            break;
        case RIGHT:
            lastOutputStructChangedEventInstant = lastEventInstant;
            break;
        default:
            break;
        }
    }

    /**
     * Returns false without touching anything when the side has no map root. Otherwise the path is
     * written first, so it is stored even when the structure cannot be read. A readable structure
     * is merged into the existing root by DSQLMapModelUpdater, the result replaces that side's
     * root, and the method returns true.
     */
    protected boolean updateMapModel(DSQLMap dsqlMap, Side side, IPath structPath) {
        DSQLMapElem mapElemRoot = DsqlMapEditorUtils.getDsqlMapElemRoot(dsqlMap, side);
        if (mapElemRoot == null) {
            return false;
        }

        // The guard avoids building the message string when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Update model of DSQL map " + dsqlMap.getName() +
                    " after modification of structure " + structPath);
        }

        setStructurePath(dsqlMap, side, structPath);
        StructNode structNode = getStructNode(structPath);

        if (structNode != null) {
            // Structure is readable and can be used to update map model
            ElemNode rootElem = structNode.getRootElem();

            DSQLMapModelUpdater mapModelUpdater = new DSQLMapModelUpdater(dsqlMap.getFactory());
            mapElemRoot = mapModelUpdater.update(rootElem, mapElemRoot);

            if (side.equals(Side.LEFT)) {
                dsqlMap.setInputMapElem(mapElemRoot);
            } else {
                dsqlMap.setOutputMapElem(mapElemRoot);
            }

            return true;
        }

        return false;
    }

    /**
     * Returns null when the path resolves to no file or to a file that does not exist; otherwise
     * it casts whatever main node the runtime finds for the file.
     */
    private StructNode getStructNode(IPath structPath) {
        IFile structFile = CommonIOUtils.getFileFromFullPath(structPath);
        if (structFile != null && structFile.exists()) {
            return (StructNode) EditorApi.getEditorApi().getRuntime().findMainNode(structFile);
        }
        return null;
    }

    private void setStructurePath(DSQLMap dsqlMap, Side side, IPath structPath) {
        if (side.isLeft()) {
            dsqlMap.setInputStructurePath(structPath.toPortableString());
        } else {
            dsqlMap.setOutputStructurePath(structPath.toPortableString());
        }
    }

    /**
     * Called from createPartControl and on each activation. An existing global handler is only
     * retargeted to this editor's undo context; a new one is created only when the slot is empty.
     * The cast requires any registered handler to be an OperationHistoryActionHandler.
     */
    protected void setupUndoRedoHandlers() {

        IEditorSite site = this.getEditorSite();

        IUndoContext undoContext = editor.getDsqlMapOperations().getUndoContext();

        OperationHistoryActionHandler handler =
                (OperationHistoryActionHandler) site
                .getActionBars()
                .getGlobalActionHandler(ActionFactory.UNDO.getId());

        if (handler == null) {
            UndoActionHandler undoHandler = new UndoActionHandler(site, undoContext);
            getEditorSite()
                .getActionBars()
                .setGlobalActionHandler(ActionFactory.UNDO.getId(), undoHandler);
        } else {
            handler.setContext(undoContext);
        }

        handler =
                (OperationHistoryActionHandler) getEditorSite()
                .getActionBars()
                .getGlobalActionHandler(ActionFactory.REDO.getId());

        if (handler == null) {
            RedoActionHandler redoHandler = new RedoActionHandler(site, undoContext);
            getEditorSite()
                .getActionBars()
                .setGlobalActionHandler(ActionFactory.REDO.getId(), redoHandler);
        } else {
            handler.setContext(undoContext);
        }
    }

    /**
     * Example: orders.xml has extension xml and becomes orders.
     */
    protected String getInputName(IEditorInput input) {
        if (input instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) input).getFile();
            String fileExtension = file.getFileExtension();

            String name = file.getName();
            return removeExtension(name, fileExtension);
        }
        return null;
    }

    @Override
    public String getTitleToolTip() {
        return getTitleTooltip(getEditorInput());
    }

    /**
     * Example: file maps/orders.xml in project Proj gives the tooltip Proj/maps/orders.
     */
    protected String getTitleTooltip(IEditorInput input) {
        if (input instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) input).getFile();
            String fileExtension = file.getFileExtension();

            // Complete path (project name and project relative path) in editor tab tooltip
            String path = file.getProjectRelativePath().toString();
            IProject project = file.getProject();
            path = project.getName() + "/" + path;
            return removeExtension(path, fileExtension);
        }
        return null;
    }

    /**
     * Also removes the dot before the extension (the extra -1). Example: orders.xml has length 10
     * and extension length 3, giving substring(0, 6) = orders.
     */
    protected String removeExtension(String filename, String extension) {
        return filename.endsWith(extension) ?
                filename.substring(0, filename.length() - extension.length() - 1) : filename;
    }

    /**
     * The order matters: the map is loaded and its samples reconciled and persisted first, then
     * setup runs before createControl. The model listener is added only for writable maps.
     * Handlers, the part listener and the selection provider come last, once the editor exists.
     */
    @Override
    public void createPartControl(Composite parent) {

        IFile file = getInputFile();
        IProject project = file.getProject();

        DSQLMap dsqlMap = DsqlMapServicesUtils.loadMap(file);

        Map<String, IFile> inputSampleFiles = loadInputSampleFiles(file, dsqlMap);

        editor = new DsqlMapEditor(this);
        editor.setup(project, file, dsqlMap, inputSampleFiles);

        editor.createControl(parent);

        if (!editor.isReadOnly()) {
            // Any model change marks the part dirty.
            modelListener = new DsqlMapModelAdapter() {
                @Override
                public void onDsqlMapModelChanged(DSQLMap dsqlMap) {
                    setDirty(true);
                }

                @Override
                public void onStructureAdded(DSQLMap dsqlMap, DSQLMap.Side side, StructNode structNode) {

                    // For an input structure, that structure's samples are used, filtered to
                    // repeating elements. For an output structure, the editor keeps its current
                    // samples.
                    Map<String, IFile> sampleFiles = side.isInput()
                            ? structNode.getInputSampleFiles()
                            : editor.getInputSampleFiles();
                    if (side.isInput()) {
                        filterInputSampleFiles(sampleFiles, dsqlMap);
                    }

                    // The map is saved at once, so the part ends up clean even though the model
                    // changed.
                    DsqlMapEditorUtils.saveMap(dsqlMap, file, sampleFiles);
                    if (side.isInput()) {
                        editor.setInputSampleFiles(sampleFiles);
                        if (testRunContext != null) {
                            testRunContext.clear();
                        }
                    }

                    setDirty(false);
                }

            };
            editor.addDsqlMapModelListener(modelListener);
        }

        setupUndoRedoHandlers();
        setupPartListener();

        getSite().setSelectionProvider(editor);
    }

    // Keep only sample files of repeating input elements, or of the root element if there is none
    protected void filterInputSampleFiles(Map<String, IFile> sampleFiles, DSQLMap dsqlMap) {
        DSQLMapElem rootMapElem = dsqlMap.getInputMapElem();

        List<DSQLMapElem> elementsWithRep = new ArrayList<>();
        elementsWithRep.addAll(DSQLConfigUtils.getChildrenWithRep(rootMapElem, 0, true));

        if (elementsWithRep.isEmpty()) {
            elementsWithRep.add(rootMapElem);
        }

        sampleFiles.entrySet().removeIf(entry -> {
            String key = entry.getKey();
            boolean found = elementsWithRep.stream().anyMatch(mapElem ->
                key.equals(DSQLMapModelUtils.getTdmPath(mapElem)));

            return !found;
        });
    }

    /**
     * Reads the samples stored for the map file. When the input structure is readable, they are
     * matched against it (or replaced by the structure's own samples when none are stored),
     * filtered, and written back. Otherwise the stored samples are returned unchanged and nothing
     * is saved.
     */
    private Map<String,IFile> loadInputSampleFiles(IFile file, DSQLMap dsqlMap) {
        Map<String,IFile> inputSampleFiles = DsqlMapEditorUtils.getInputSampleFiles(file);

        if (dsqlMap.getInputStructurePath() != null) {
            IPath inputStructPath = Path.fromPortableString(dsqlMap.getInputStructurePath());
            StructNode structure = getStructNode(inputStructPath);
            if (structure != null) {

                if (inputSampleFiles != null && !inputSampleFiles.isEmpty()) {
                    inputSampleFiles = matchInputSampleFiles(inputSampleFiles, structure);
                } else {
                    inputSampleFiles = structure.getInputSampleFiles();
                }
                filterInputSampleFiles(inputSampleFiles, dsqlMap);

                DsqlMapEditorUtils.saveMapSampleInputFiles(file, inputSampleFiles);
            }
        }

        return inputSampleFiles;
    }

    /**
     * Only file inputs are supported; any other input throws DsqlMapEditorException instead of
     * returning null.
     */
    protected IFile getInputFile() {
        IEditorInput input = getEditorInput();
        if (input instanceof IFileEditorInput) {
            return ((IFileEditorInput) input).getFile();
        }
        throw new DsqlMapEditorException(Messages.getMessage("DsqlMapEditor.invalidInput"));
    }

    public DsqlMapEditorApi getEditorApi() {
        return editor;
    }

    @Override
    public void setFocus() {
        editor.setFocus();
    }

    /**
     * The streaming config is updated first so that the saved map includes it. Saving and
     * refreshing are chosen separately by the returned status, and when no save happens the part
     * stays dirty.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        DSQLMap dsqlMap = editor.getDsqlMap();

        // Automatically update map streaming config
        DsqlStreamingUtils.StreamingConfigUpdateStatus streamingConfigStatus =
                DsqlStreamingUtils.updateStreamingConfig(dsqlMap, editor);

        if (streamingConfigStatus.save()) {
            IFile file = getInputFile();
            DsqlMapEditorUtils.saveMap(dsqlMap, file, editor.getInputSampleFiles());
            setDirty(false);
        }

        if (streamingConfigStatus.refresh()) {
            editor.refresh(true);
        }
    }

    /**
     * Left empty because isSaveAsAllowed returns false.
     */
    @Override
    public void doSaveAs() {
        // Do nothing
    }

    /**
     * PROP_DIRTY fires even when the value is unchanged, so the workbench always re-reads isDirty.
     */
    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * A new property page is built for each request with this part as contributor; every other
     * adapter goes to the superclass.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySheetPage.class) {
            return (T) new TabbedPropertySheetPage(this);
        }

        return super.getAdapter(adapter);
    }

    @Override
    public String getContributorId() {
        return PROP_CONTRIBUTOR_ID;
    }

    public Map<String, IFile> getInputSampleFiles() {
        return editor.getInputSampleFiles();
    }

    // Update sample files only if they have changed
    public void setInputSampleFiles(Map<String, IFile> inputSampleFiles) {

        // Sizes are compared first. When they are equal, each current entry is looked up in the
        // new map. Example: current {a: f1} and new {b: f1} have the same size, but get(a) is null
        // while f1 is not, so the update applies and the part becomes dirty.
        Map<String, IFile> currentSampleInputs = editor.getInputSampleFiles();

        // A one-element array lets the forEach lambda set the flag, since a lambda cannot assign a
        // local variable.
        boolean[] hasSampleFileUpdates = new boolean[1];
        hasSampleFileUpdates[0] = currentSampleInputs.size() != inputSampleFiles.size();

        if (currentSampleInputs.size() == inputSampleFiles.size()) {
            currentSampleInputs.forEach((path, file) -> {
                IFile iFile = inputSampleFiles.get(path);
                if ((iFile == null && file != null) ||
                        (iFile != null && !iFile.equals(file))) {
                    hasSampleFileUpdates[0] = true;
                }
            });
        }

        if (hasSampleFileUpdates[0]) {
            editor.setInputSampleFiles(inputSampleFiles);
            setDirty(true);
        }
    }

    public TestRunContext getTestRunContext() {
        return testRunContext;
    }

    public boolean hasTestRunContext() {
        if (testRunContext != null) {
            return true;
        }
        return false;
    }

    public void setTestRunContext(TestRunContext testRunContext) {
        this.testRunContext = testRunContext;
    }

    /**
     * Releases resources in order: test-run state, the page listener, the model listener, then the
     * editor. The null checks cover a part disposed before createPartControl ran.
     */
    @Override
    public void dispose() {
        if (testRunContext != null) {
            testRunContext.dispose();
        }

        if (partListener != null) {
            getSite().getPage().removePartListener(partListener);
        }
        if (modelListener != null && editor != null) {
            editor.removeDsqlMapModelListener(modelListener);
        }
        if (editor != null) {
            editor.dispose();
        }
        super.dispose();
    }
}
