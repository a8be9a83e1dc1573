/*
 * Backs a mapping node in the job designer: it finds or creates the map resource named by the
 * node's HMAP_PATH parameter, opens it in the map editor, keeps it in step with the node's
 * connections, and sets the node's input and output format parameters from the map's
 * representations. open() drives the interactive path through getMap, createMap and synchronize.
 * The connection and metadata callbacks only set the hasConnectionUpdates flag, which update()
 * consumes and then clears. Path helpers convert between relative map paths such as Jobs/job/node
 * and absolute ones such as /PROJ/Maps/Jobs/job/node, and resolve the projects a map depends on.
 * State shared across calls lives in element parameters (IS_NEW, HMAP_PATH, structure path and
 * incarnation), in the connection context built by initialize(), and in the connectionsMap that
 * records connection renames.
 */
package org.talend.transform.component.thmap;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.swt.cursor.CursorHelper;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IODataComponent;
import org.talend.core.model.general.Project;
import org.talend.core.model.genhtml.HTMLDocUtils;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IComponentDocumentation;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IMapperModel;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.process.Problem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.abstractmap.AbstractMapComponent;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.transform.components.ComponentMapProvider;
import org.talend.transform.components.ComponentPlugin;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.ConnectionsMap;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.ITransformComponent;
import org.talend.transform.components.controller.ui.THMapMultiConnectionWizard;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.utils.ComponentCompatibilityUtils;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.SingleConnectionStructCreator;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Most public queries delegate to the ComponentMap that findMap() resolves, and fall back to a
 * fixed answer when no map is found.
 */
@SuppressWarnings("nls")
public class MapperComponent extends AbstractMapComponent implements ITransformComponent {

    /**
     * Compared with getComponent().getName() to tell this component apart from other palette
     * variants. It is also passed as the owner label when deleted resources are checked and when
     * the map is resynchronized.
     */
    private static final String COMPONENT_NAME = "tHMap";

    /**
     * Suffixes that getThMapNode uses to trace generated input and output nodes back to the
     * concrete mapper node.
     */
    private static final String THMAP_OUT_SUFFIX = "_THMAP_OUT";

    private static final String THMAP_IN_SUFFIX = "_THMAP_IN";

    public static final String MAP = "MAP";

    public static final String XML = "XML";

    private static final String JOBS = "Jobs";

    private static final String ROUTES = "Routes";

    /**
     * Boolean output-format parameters. update() and metadataOutputChanged clear the ones that do
     * not fit the output representation, and setFirstAsDefault selects the first offered choice
     * when none of them is set.
     */
    public static final String AS_MAP = "AS_MAP";

    public static final String AS_STRING = "AS_STRING";

    public static final String AS_BYTEARRAY = "AS_BYTEARRAY";

    public static final String AS_INPUTSTREAM = "AS_INPUTSTREAM";

    public static final String AS_DOCUMENT = "AS_DOCUMENT";

    public static final String AS_OBJECT = "AS_OBJECT";

    public static final String STRING_TYPE = "STRING_TYPE";

    public static final String BYTEARRAY_TYPE = "BYTEARRAY_TYPE";

    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";

    /**
     * Boolean input-format parameters. selectDefaultInput writes them as opposite values, so
     * exactly one is true after that call.
     */
    public static final String SOURCE_AS_MAP = "SOURCE_AS_MAP";

    public static final String SOURCE_AS_STRING = "SOURCE_AS_STRING";

    public static final String MAP_ROW_BY_ROW = "MAP_ROW_BY_ROW";

    /**
     * Flags for the type of the single output column, written by
     * metadataOutputChanged(IMetadataTable). The presence of SINGLE_COLUMN_OBJECTTYPE is also
     * tested as the sign that this node carries the format parameters at all.
     */
    public static final String SINGLE_COLUMN_OBJECTTYPE = "SINGLE_COLUMN_OBJECTTYPE";

    public static final String SINGLE_COLUMN_BYTEARRAY = "SINGLE_COLUMN_BYTEARRAY";

    public static final String SINGLE_COLUMN_STRING = "SINGLE_COLUMN_STRING";

    public static final String SINGLE_COLUMN_DOCUMENT = "SINGLE_COLUMN_DOCUMENT";

    /**
     * Visibility flags for the input and output format choices, recomputed by update() from the
     * map's representations.
     */
    public static final String HIDE_INPUT_SET = "HIDE_INPUT_SET";

    public static final String SHOW_INPUT_STRING = "SHOW_INPUT_STRING";

    public static final String SHOW_INPUT_MAP = "SHOW_INPUT_MAP";

    public static final String HIDE_OUTPUT_SET = "HIDE_OUTPUT_SET";

    public static final String SHOW_OUTPUT_MAP = "SHOW_OUTPUT_MAP";

    public static final String SHOW_OUTPUT_STRING = "SHOW_OUTPUT_STRING";

    public static final String SHOW_OUTPUT_BYTES = "SHOW_OUTPUT_BYTES";

    public static final String SHOW_OUTPUT_DOCUMENT = "SHOW_OUTPUT_DOCUMENT";

    public static final String SHOW_OUTPUT_OBJECT = "SHOW_OUTPUT_OBJECT";

    /**
     * Boolean parameter marking a map that has not been created or synchronized yet. getMap sets
     * it to true when HMAP_PATH is empty; it becomes false once createMap succeeds or the user
     * declines to overwrite an existing map.
     */
    public static final String IS_NEW = "IS_NEW";

    public static final String PROJECTS = "PROJECTS";

    /**
     * Prefix of the per-node job context key that makeJobKey builds.
     */
    public static final String JOB_KEY = "__tdmExport";

    /**
     * Names of the parameters holding the generated structure's quoted, project-relative path and
     * its incarnation number. updateNodeStructProperties writes both together or clears both to
     * null.
     */
    public static final String SOURCE_TDM_STRUCT_INCARNATION = "SOURCE_TDM_STRUCT_INCARNATION";

    public static final String TARGET_TDM_STRUCT_INCARNATION = "TARGET_TDM_STRUCT_INCARNATION";

    public static final String SOURCE_GENERATED_TDM_STRUCT_PATH = "SOURCE_GENERATED_TDM_STRUCT_PATH";

    public static final String TARGET_GENERATED_TDM_STRUCT_PATH = "TARGET_GENERATED_TDM_STRUCT_PATH";

    public static final String ROW_GENERATED_TDM_STRUCT_DELIM = "_";

    /**
     * Boolean node parameter. When true, opening an existing map resynchronizes it, and the same
     * name is handed to resynchronize.
     */
    private static final String RECREATE_MAP_SYNC_CONNECTIONS = "RECREATE_MAP_SYNC_CONNECTIONS";

    public static final String MAP_REP = "Map";

    /**
     * Prefix that getMapVariable strips from HMAP_VAR_PATH, so "context.mappings" yields the
     * context parameter name "mappings".
     */
    private static final String CONTEXT = "context.";

    /**
     * Stays null until initialize() runs. synchronize, createMap and the problem checker all use
     * it, so initialize() must come first.
     */
    private ThMapConnectionContext connectionContext = null;

    final static String[] THMAP_SCHEMA_REPS = {MAP_REP};

    /**
     * Parameter that saveInputConnectionsOrder fills with the comma-separated names of the
     * incoming connections.
     */
    final static String INCONNECTIONS_ORDER ="INCONNECTIONS_ORDER";

    /**
     * Created lazily by getOrCreateMapperConnectionsList, which returns the same instance from
     * then on.
     */
    private MapperConnectionsList _mapperConnectionsList;

    /**
     * Set or cleared by each connection and metadata callback through setHasConnectionUpdates.
     * update() resynchronizes the map when it is true and resets it afterwards in every case.
     */
    private boolean hasConnectionUpdates = false;

    // map one connection to their original name
    private ConnectionsMap connectionsMap = new ConnectionsMap();

    /**
     * Bit flags combined into the options of populateDependencies and getDependentProjects.
     * getDependentProjects tests DEP_IS_FROM_REFERENCE with a bitwise and to decide whether the
     * map is looked up as coming from a referenced project.
     */
    public static final int DEP_IS_FROM_REFERENCE = 1;

    public static final int DEP_FOR_PROJECT_ARCHIVE = 1 << 1;

    /**
     * Builds the connection context first. Then, for a node that has a graphical container, it
     * moves legacy metadata onto connections and updates tHMap-to-tHMap links, refreshing the node
     * only if one of these steps changed something. Finally it brings the generated-structure path
     * parameters into quoted form.
     */
    @Override
    public void initialize() {
        super.initialize();
        connectionContext = new ThMapConnectionContext(this);
        INode containerNode = getContainerNode();
        if (containerNode != null) {
            boolean hasUpdates =
                    ComponentCompatibilityUtils.synchronizeOldMetadataListToConnections(containerNode, getMetadataList());
            // The compound |= runs the second update unconditionally and keeps the flag true when
            // the first step already reported changes.
            hasUpdates |= ComponentCompatibilityUtils.updateThMapToThMapConnection(this);
            if (hasUpdates) {
                ((Node) containerNode).checkAndRefreshNode();
            }
            fixNodeElementParameters(SOURCE_GENERATED_TDM_STRUCT_PATH);
            fixNodeElementParameters(TARGET_GENERATED_TDM_STRUCT_PATH);
        }
    }

    /**
     * Wraps a non-empty, unquoted value in quotes, so Maps/s.xml becomes "Maps/s.xml". Null, empty
     * or already enclosed values are left alone, so repeated calls change nothing.
     */
    private void fixNodeElementParameters(String elementParameterName) {
        String elementParameter = (String) ComponentUtils.getElementParameterValue(this, elementParameterName, null);
        // if the value for the param is empty then no need to fix the parameter
        // just don't proceed
        if (elementParameter != null && !elementParameter.isEmpty() && !TalendTextUtils.isEnclosed(elementParameter)) {
            ComponentUtils.setElementParameter(this, elementParameterName, TalendTextUtils.addQuotes(elementParameter));
        }
    }

    /**
     * Returns the original node when one is set. Otherwise it returns the graphical node of an
     * IProcess2 whose external node is this instance, or null when no such node exists.
     */
    private INode getContainerNode() {
        INode origNode = getOriginalNode();
        if (origNode != null) {
            return origNode;
        }

        IProcess2 process = null;
        if (getProcess() instanceof IProcess2) {
            process = (IProcess2) getProcess();
            for (INode node : (List<? extends INode>) process.getGraphicalNodes()) {
                if (equals(node.getExternalNode())) {
                    return node;
                }
            }

        }
        return null;
    }

    /**
     * Returns the specific key to be placed into in or out connections for the tdmExport job context matching the given
     * source node name. Used when there are multiple tdmExport job tHMap nodes writing to a single dB table or a single
     * source reading from multiple dB table. The key is a unique job context parameter that maps into the correct
     * sourceMap/targetMap/dbuniverse.
     * 
     * @param nodeName
     *            the unique name of the tHMap node for the tdmExport job
     * 
     * @return the unique context key assigned to this
     */
    public static String makeJobKey(String nodeName, String jobName) {
        // Concatenates the parts without separators: node tHMap_1 in job load gives
        // __tdmExportloadtHMap_1.
        return JOB_KEY + jobName + nodeName;
    }

    /**
     * Runs the interactive open: a wait cursor, fetching or creating the map, opening its editor,
     * and, after a creation or resync, flagging the node for a component update. Because getMap
     * only yields 0, 1 or 32, this method returns either 0 or 32.
     */
    public int open(Display display) {
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Before open", this) {

            protected void run() throws LoginException, PersistenceException {
            }
        };
        // Executes the work unit, whose body is empty, through the repository factory before any
        // map lookup happens.
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(repositoryWorkUnit);

        Shell parentShell = display.getActiveShell();
        CursorHelper.changeCursor(parentShell, SWT.CURSOR_WAIT);

        try {
            Map.Entry<ComponentMap<?>, Integer> entry = getMap(true);
            ComponentMap<?> map = entry.getKey();
            int returnCode = entry.getValue();
            // Status 1 means the map resource is deleted or its resync reported errors. In either
            // case this method opens no editor and returns 0.
            if ((map == null) || (1 == returnCode)) {
                return 0;
            }
            openMapEditor(map);

            if (returnCode == 0) {
                return returnCode;
            }
            // A non-zero status at this point means the map was just created or resynchronized, so
            // originalNode must be set for the component update flag.
            originalNode.setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), Boolean.TRUE);
            return returnCode;
        } finally {
            // Restores the default cursor even if fetching or opening the map throws.
            parentShell.setCursor(null);
        }
    }

    /**
     * Fetches the map or creates one if it is an initial setup (map path in metadata empty) and if the mapping details
     * are entered by the user.
     * 
     * @return {@link ComponentMap}
     * @param createOrUpdate
     *            If true and if it is an initial setup, creates a map & if there is a change in mapping, synchronizes
     *            them only if the map path parameter of the component is empty. If false, will only attempt to fetch an
     *            existing map
     */
    private Map.Entry<ComponentMap<?>, Integer> getMap(boolean createOrUpdate) {
        return getMap(originalNode, createOrUpdate);
    }

    /**
     * Writes the flag into the IS_NEW parameter, which must exist on this component.
     */
    public void setIsInitialSetup(boolean init) {
        IElementParameter param = getElementParameter(IS_NEW);
        param.setValue(init);
    }

    /**
     * Unboxes the IS_NEW value, so the parameter must exist and hold a Boolean.
     */
    private boolean isInitialSetup() {
        IElementParameter param = getElementParameter(IS_NEW);
        return (Boolean) param.getValue();
    }

    /**
     * Returns the map paired with a status: 0 when it was only fetched or nothing ran, 1 when its
     * resource is deleted or a resync found errors, 32 when a map was created or resynchronized.
     * An empty HMAP_PATH is first replaced by a unique default path and the node is marked as
     * initial setup, even when createOrUpdate is false, so a later call with createOrUpdate set
     * attempts creation.
     */
    private Map.Entry<ComponentMap<?>, Integer> getMap(INode elem, boolean createOrUpdate) {
        int finalStatus = 0;
        String mapPathValue = getMapPathParamValue();

        if (stringIsEmpty(mapPathValue)) {
            mapPathValue = getDefaultMapPathValue(elem);
            setIsInitialSetup(true);
            // set default map path
            setMapPathParamValue(elem, mapPathValue);
        }

        ComponentMap<?> componentMap = findMap();

        if (createOrUpdate) {
            Editor editor = Editor.getOrCreateEditor();
            // A map whose file is deleted comes back unchanged with status 1, so open() neither
            // recreates it nor opens it.
            if ((componentMap != null)
                    && TDMProjectUtils.isResourceDeleted(editor, componentMap.getFile(), COMPONENT_NAME)) {
                return new AbstractMap.SimpleEntry<ComponentMap<?>, Integer>(componentMap,
                                Integer.valueOf(1));

            }
            boolean explicitResync =
                    ComponentUtils.getElementParameterBooleanValue(elem, RECREATE_MAP_SYNC_CONNECTIONS, false);

            // Creation runs on first setup or when no map exists at the path.
            // getPathForMapCreation may replace the path with a default, and createMap returns
            // null if the user cancels or creation fails; in that case the status is still 32.
            if ((isInitialSetup()) || (componentMap == null)) {
                String pathForMapCreation = getPathForMapCreation(mapPathValue, elem);
                componentMap = createMap(elem, pathForMapCreation, editor);
                finalStatus = 32;
            } else if (explicitResync) {
                finalStatus = synchronize(editor, componentMap, true);
            }
        }
        return new AbstractMap.SimpleEntry<ComponentMap<?>, Integer>(componentMap, Integer.valueOf(finalStatus));
    }

    /**
     * 
     * @param editor
     * @param componentMap
     * @param openMapAfter
     * @return 1 if the synchronization reported errors, 32 if it was done, 0 if nothing was synchronized
     */
    private int synchronize(Editor editor, ComponentMap<?> componentMap, boolean openMapAfter) {
        boolean hasUpdates = false;
        // Returns 0 without doing anything for route maps, during initial setup, and when there is
        // no map. Otherwise resynchronize compares the map with the node's connections. Each side
        // it reports as updated gets its structure parameters refreshed from the map's current
        // struct, and the editor opens when a side changed or openMapAfter is set.
        if ((componentMap == null) || isCMapComponent() || isInitialSetup()) {
            return 0;
        }
        IComponentProblemChecker problemChecker =
                MapperComponentProblemCheckerFactory.createProblemChecker(connectionContext, this, componentMap);
        // The default representation is fetched from the editor runtime's type manager by a fixed
        // type id and handed to resynchronize.
        RepTypeNode defaultRep =
                (RepTypeNode) editor.getEditorApi().getRuntime().getNodeTypeManager().getType(178);
        EnumSet<ConnectionSyncStatus> syncStatus =
                componentMap.resynchronize(COMPONENT_NAME, connectionContext, this, problemChecker, defaultRep,
                        getProject(), RECREATE_MAP_SYNC_CONNECTIONS);
        if (syncStatus.contains(ConnectionSyncStatus.UPDATED_INPUT)) {
            updateNodeStructProperties(ConnectionType.IN, componentMap.getInputStruct());
            hasUpdates = true;
        }
        if (syncStatus.contains(ConnectionSyncStatus.UPDATED_OUTPUT)) {
            updateNodeStructProperties(ConnectionType.OUT, componentMap.getOutputStruct());
            hasUpdates = true;
        }
        if (hasUpdates || openMapAfter) {
            openMapEditor(componentMap);
        }
        // ERRORS takes precedence and yields 1, even after the editor was opened. Every other
        // outcome, including one with no updated side, yields 32.
        return (syncStatus.contains(ConnectionSyncStatus.ERRORS)) ? 1 : 32;
    }

    private String getPathForMapCreation(String mapPathStr, INode node) {
        // Relative paths are kept, and so are absolute paths that share a first segment with this
        // project's full path. For example, /OTHER/Maps/Jobs/x with project path /PROJ matches no
        // segment and is replaced by the default path. The chosen path is written back quoted to
        // the node's HMAP_PATH.
        String mapPathForCreation = mapPathStr;
        IPath mapPath = Path.fromPortableString(mapPathStr);
        if (mapPath.isAbsolute()) {
            IPath projectPath = getProject().getFullPath();
            int pathsInCurrentProject = mapPath.matchingFirstSegments(projectPath);
            if (pathsInCurrentProject == 0) {
                mapPathForCreation = getDefaultMapPathValue(node);
            }
        }
        setMapPathParamValue(node, mapPathForCreation);
        return mapPathForCreation;
    }

    /**
     * @return The Item of the current process
     */
    protected Item getItem() {
        // Casts the process to IProcess2, so this fails for any other process type.
        return ((IProcess2) getProcess()).getProperty().getItem();
    }

    /**
     * 
     * @return <b>TechnicalLabel</b> name of the {@link org.talend.core.model.properties.Project} {@link Item}
     */
    protected String getProjectName() {
        // Technical label of the repository project that owns this process item.
        return getProject(getItem()).getTechnicalLabel();
    }

    /**
     * Fetches the default map location. It builds the default path of the node and makes it unique among the map
     * paths of the other mapper nodes.
     * 
     * @param elem
     * 
     * @return the default map path
     * 
     */
    private String getDefaultMapPathValue(INode elem) {
        // Starts from createDefaultMapPath. createUniqueMapPath then compares the result with the
        // map paths of other mapper nodes, which the function below supplies.
        String mapPath = createDefaultMapPath(elem);
        return ComponentUtils.createUniqueMapPath(elem, mapPath, new Function<INode, String>() {

            @Override
            public String apply(INode node) {
                // Reports the map path of another node. A designer node is unwrapped to its
                // external node, a mapper with an empty HMAP_PATH reports the default path it
                // would get, and a node that is not a mapper yields null.
                String mapPathParam = null;
                MapperComponent mapperComponent = null;
                if (!(node instanceof MapperComponent)) {
                    node = node.getExternalNode();
                }
                if (node instanceof MapperComponent) {
                    mapperComponent = (MapperComponent) node;
                    mapPathParam = mapperComponent.getMapPathParam();
                    if ((mapPathParam == null) || mapPathParam.isEmpty()) {
                        mapPathParam = mapperComponent.createDefaultMapPath(node);
                    }
                }
                return mapPathParam;
            }
        });
    }

    /*
     * Prepares the default map path (i.e Jobs/<job name>/<node name>, or an absolute path in a joblet)
     */
    public String createDefaultMapPath(INode elem) {
        // Job nodes get Jobs/job/node and route maps get Routes/job/node, for example
        // Jobs/load/tHMap_1. Inside a joblet the path is absolute, /PROJ/Maps/Jobs/load/tHMap_1,
        // where PROJ is the project of this process item.
        String nodeName = elem.getUniqueName();
        IProcess process = getProcess();
        String jobName = process.getName();
        boolean isJobletContext = ComponentUtils.isJobletProcess((IProcess2) process);
        if (isJobletContext) {
            String projectName = getProjectName();
            return "/" + projectName + "/" + "Maps" + "/" + JOBS + "/" + jobName + "/" + nodeName;
        }
        boolean isCmap = "cMap".equalsIgnoreCase(elem.getComponent().getName()); //$NON-NLS-1$
        return (isCmap ? ROUTES : JOBS) + "/" + jobName + "/" + nodeName;
    }

    /**
     * Returns map path from component metadata.
     * 
     * @return value of map path
     */
    private String getMapPathParamValue() {
        // Reads the original node's HMAP_PATH when an original node is set, otherwise this
        // component's own parameter, and strips the surrounding quotes.
        IElementParameter mapPathParam = getElementParameter("HMAP_PATH");
        if (originalNode != null) {
            mapPathParam = originalNode.getElementParameter("HMAP_PATH");
        }
        String mapPathValue = (String) mapPathParam.getValue();
        return TalendTextUtils.removeQuotes(mapPathValue);
    }

    private void setMapPathParamValue(INode node, String value) {
        // Writes to the given node's parameter, which may not be this component's, and always
        // stores the value quoted.
        IElementParameter mapPathParam = node.getElementParameter("HMAP_PATH");
        mapPathParam.setValue(TalendTextUtils.addQuotes(value));
    }

    /**
     * Refuses creation when any parent folder of the path is deleted in the repository. A route
     * map also needs both incoming and outgoing connections, and each missing case shows its own
     * error. A job map must pass checkConnectionsSchema instead.
     */
    private boolean canCreateNewMap(INode elem, String mapPathValue, Editor editor) {
        if (isParentFolderDeleted(mapPathValue, TransformRepositoryNodeType.DSQL_MAPS, editor)) {
            return false;
        }
        boolean isCmap = "cMap".equalsIgnoreCase(elem.getComponent().getName()); //$NON-NLS-1$
        // The case with neither side connected is tested first, so the user gets its single
        // combined message rather than only the message about missing input.
        if (isCmap && (elem.getIncomingConnections().size() == 0) && (elem.getOutgoingConnections().size() == 0)) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    (isCmap ? Messages.MapperComponent_cMapErrTitle : Messages.MapperComponent_errDlgtitle),
                    (isCmap ? Messages.CMAP_CREATION_DIALOG_MESSAGE1 : Messages.THMAP_CREATION_DIALOG_MESSAGE1));
            return false;
        }
        if (isCmap && (elem.getIncomingConnections().size() == 0)) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    (isCmap ? Messages.MapperComponent_cMapErrTitle : Messages.MapperComponent_errDlgtitle),
                    (isCmap ? Messages.CMAP_CREATION_DIALOG_MESSAGE3 : Messages.THMAP_CREATION_DIALOG_MESSAGE3));
            return false;
        }
        if (isCmap && (elem.getOutgoingConnections().size() == 0)) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    (isCmap ? Messages.MapperComponent_cMapErrTitle : Messages.MapperComponent_errDlgtitle),
                    (isCmap ? Messages.CMAP_CREATION_DIALOG_MESSAGE4 : Messages.THMAP_CREATION_DIALOG_MESSAGE4));
            return false;
        }
        if (!isCmap && !checkConnectionsSchema(elem)) {
            return false;
        }
        return true;
    }

    /**
     * Only an active node that passes canCreateNewMap gets a map. During initial setup, an
     * existing map at the path raises an overwrite question. Declining clears the initial-setup
     * flag and returns null; accepting closes the old map's editor before it is recreated. Any
     * exception during creation is shown in an error dialog and yields null.
     */
    private ComponentMap<?> createMap(INode elem, String mapPathValue, Editor editor) {
        if (elem.isActivate() && canCreateNewMap(elem, mapPathValue, editor)) {
            ComponentMap<?> componentMap = findMap();
            if ((isInitialSetup()) && (componentMap != null)) {
                boolean overwriteMap =
                        editor.showQuestion(Messages.DELETE_MAP_DIALOG_TITLE, NLS.bind(
                                Messages.MapperComponent_overwrite_qtn, mapPathValue));
                if (!overwriteMap) {
                    setIsInitialSetup(false);
                    return null;
                }
                componentMap.closeEditor(false);
            }
            boolean isCmap = "cMap".equalsIgnoreCase(elem.getComponent().getName());
            try {
                return createMap(elem, mapPathValue, isCmap, editor);
            } catch (Exception e) {
                editor.showError(NLS.bind(Messages.MapperComponent_mapCreation_err, e.getMessage()));
                return null;
            }
        }
        return null;
    }

    private static boolean checkConnectionsSchema(INode elem) {
        // Gathers every problem into one message: each incoming or outgoing connection whose
        // schema has no columns, plus a missing main input when the node has any inputs. A node
        // with no connections at all passes the check.
        StringBuffer noColumnsMsg = new StringBuffer();
        boolean hasMainConnection = false;
        List<? extends IConnection> incomingConnections = ComponentUtils.getIncomingConnections(elem);
        for (IConnection in : incomingConnections) {
            // The line-style category test identifies a main connection, and one such input is
            // enough.
            if (in.getLineStyle().hasConnectionCategory(1)) {
                hasMainConnection = true;
            }
            if (in.getMetadataTable().getListColumns().isEmpty()) {
                noColumnsMsg.append(NLS.bind(Messages.MapperComponent_noSchema_err, in.getName(), ConnectionType.IN));
            }
        }
        if (!hasMainConnection && incomingConnections.size() > 0) {
            noColumnsMsg.append(Messages.MapperComponent_noMainInput_err + "\n");
        }

        for (IConnection out : ComponentUtils.getOutgoingConnections(elem)) {
            if (out.getMetadataTable().getListColumns().isEmpty()) {
                noColumnsMsg.append(NLS.bind(Messages.MapperComponent_noSchema_err, out.getName(), ConnectionType.OUT));
            }
        }
        if (noColumnsMsg.length() > 0) {
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.MapperComponent_errDlgtitle,
                    noColumnsMsg.toString() + Messages.MapperComponent_noCols_msg);
            return false;
        }
        return true;
    }

    /**
     * Updates the Node struct incarnation properties which are used in deriving the row struct when incarnation enabled.
     * 
     * @param type
     *            {@link ConnectionType#IN} or {@link ConnectionType#OUT}
     * @param struct
     *            {@link StructNode}
     */
    private void updateNodeStructProperties(ConnectionType type, StructNode struct) {
        // A null struct clears both the path and the incarnation parameters. Otherwise the path is
        // stored quoted and relative to the project, and the incarnation as a decimal string such
        // as "7".
        String incarnationProp =
                ConnectionType.IN.equals(type) ? SOURCE_TDM_STRUCT_INCARNATION : TARGET_TDM_STRUCT_INCARNATION;
        String generatedStructProp =
                ConnectionType.IN.equals(type) ? SOURCE_GENERATED_TDM_STRUCT_PATH : TARGET_GENERATED_TDM_STRUCT_PATH;
        ComponentUtils.setElementParameter(this, generatedStructProp, (struct != null) ? TalendTextUtils.addQuotes(struct
                .getResource().getProjectRelativePath().toString()) : null);
        ComponentUtils.setElementParameter(this, incarnationProp, (struct != null) ? Integer.toString(struct
                .getIncarnation()) : null);
    }

    /**
     * This method creates a map
     * 
     * @param elem
     * @param mapContainerPath
     * @param isCmap
     * @param editor
     * @return
     * @throws Exception
     */
    @SuppressWarnings({"static-access"})
    private ComponentMap<?> createMap(INode elem, String mapContainerPath, boolean isCmap, Editor editor) throws Exception {
        // Returns null when the wizard is cancelled or the editor has no runtime. Only the sides
        // that the configuration marks as generated get their structure parameters set from the
        // new map; the other sides are cleared. On success the initial-setup flag is dropped and
        // the connection context is resynchronized.
        List<? extends IConnection> inMainConnections = ComponentUtils.getIncomingConnections(elem);
        List<? extends IConnection> outMainConnections = ComponentUtils.getOutgoingConnections(elem);
        MapCreationComponentConfiguration thMapConfig =
                getMapCreationConfiguration(inMainConnections, outMainConnections, isCmap);

        if (thMapConfig == null) {
            return null;
        }

        EditorApi editorApi = editor.getEditorApi();
        RuntimeEngineInternal runtime = editorApi.getRuntime();
        if (runtime == null) {
            return null;
        }
        boolean isInputGenerated = thMapConfig.isInputStructureGenerated();
        boolean isOutputGenerated = thMapConfig.isOutputStructureGenerated();
        // Job maps use a default representation type from the runtime's type manager; route maps
        // pass null for both sides.
        BaseTypeNode inputRep = isCmap ? null : runtime.getNodeTypeManager().getType(178);
        BaseTypeNode outputRep = isCmap ? null : runtime.getNodeTypeManager().getType(178);
        IProject project = getProject();
        // Converts the container path to one relative to the project's Maps folder before the map
        // and its structures are created.
        String tdmResourceContainerPath =
                TransformResourceUtil.makePathRelativeToMapsFolder(project.getName(), mapContainerPath, "/");
        // Deletes the earlier generated structures under the container path before the new map and
        // structures are created.
        preMapCreation(mapContainerPath, thMapConfig);
        ComponentMap<?> componentMap =
                MapCreationUtils.createMapAndStructures(originalNode, thMapConfig, tdmResourceContainerPath, editorApi,
                        project, inputRep, outputRep);
        if (componentMap != null) {
            updateNodeStructProperties(ConnectionType.IN, isInputGenerated ? componentMap.getInputStruct() : null);
            updateNodeStructProperties(ConnectionType.OUT, isOutputGenerated ? componentMap.getOutputStruct() : null);
            // we did a synch, so we can avoid it when we open the map
            setIsInitialSetup(false);
            // reset the order of the target connections
            connectionContext.resynchronize();
        }

        return componentMap;
    }

    /**
     * Handles each connection side that has a generated structure. If the side has more than one
     * connection structure, or wrapping is forced for a single one, the previous wrapper
     * structures are deleted. Otherwise the previous structure of the side's first connection is
     * deleted. Sides without generated structures are not touched.
     */
    private static final void preMapCreation(String mapContainerPath, MapCreationComponentConfiguration thMapConfig) {
        for (ConnectionType type : ConnectionType.values()) {
            boolean isStructureGenerated =
                    ConnectionType.IN.equals(type) ? thMapConfig.isInputStructureGenerated() : thMapConfig
                            .isOutputStructureGenerated();
            if (isStructureGenerated) {
                boolean isWrapperStructure =
                        ((thMapConfig.getConnectionStructures(type).size() > 1) || thMapConfig.isWrapSingleStructure(type));
                if (isWrapperStructure) {
                    MultiConnectionStructCreator.deletePreviousWrapperStructures(mapContainerPath, thMapConfig, type);
                } else {
                    SingleConnectionStructCreator.deletePreviousStructure(mapContainerPath,
                            thMapConfig.getConnection(type, 0));
                }
            }
        }
    }

    private static void openMapEditor(ComponentMap<?> componentMap) {
        componentMap.openEditor();
    }

    /**
     * Checks whether one of the parent folders of the path is deleted and shows an error if so.
     * 
     * @param path
     * @param type
     * @param editor
     * @return
     */
    private boolean isParentFolderDeleted(String path, ERepositoryObjectType type, Editor editor) {
        // Builds each ancestor prefix of the path and leaves out the last segment, so
        // Jobs/load/tHMap_1 yields Jobs and Jobs/load. The first prefix whose repository folder of
        // the given type is in the deleted state is reported in an error, and the method then
        // returns true.
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        ProxyRepositoryFactory instance = ProxyRepositoryFactory.getInstance();
        String[] split = path.split("/");
        List<String> paths = new ArrayList<String>();
        String prefix = "";
        for (int i = 0; i < split.length - 1; i++) {
            if (!"".equals(prefix)) {
                prefix = prefix + "/";
            }
            prefix = prefix + split[i];
            paths.add(prefix);
        }
        for (String tovalid : paths) {
            FolderItem folderItem = instance.getFolderItem(currentProject, type, new Path(tovalid));
            if ((folderItem != null) && (folderItem.getState() != null) && folderItem.getState().isDeleted()) {
                editor.showError(NLS.bind(Messages.MapperComponent_folderDeleted_err, type.getFolder(), tovalid));
                return true;
            }
        }
        return false;
    }

    /**
     * Opens on the display that owns the given widget.
     */
    public int open(Composite parent) {
        return open(parent.getDisplay());
    }

    /**
     * For job maps, unless the warning is switched off in the preferences, a node without
     * connections first gets a continue-or-cancel dialog. The wizard then edits a new
     * configuration built from the current connections. Cancelling either the dialog or the wizard
     * returns null.
     */
    private MapCreationComponentConfiguration getMapCreationConfiguration(
            List<? extends IConnection> incomingConnections, List<? extends IConnection> outgoingConnections, boolean isCmap) {
        if (!isCmap
                && !ComponentPlugin.getDefault().getPreferenceStore().getBoolean(
                        "org.talend.transform.components.VerifConnetionWarning")) {
            int checkConnectionsPresence = checkConnectionsPresence(incomingConnections, outgoingConnections);
            if (checkConnectionsPresence == Window.CANCEL) {
                return null;
            }
        }
        MapCreationComponentConfiguration thMapConfig =
                new ThMapConfiguration(incomingConnections, outgoingConnections);

        THMapMultiConnectionWizard mapWizard =
                new THMapMultiConnectionWizard(getProject().getFolder("Structures"), isCmap, thMapConfig);
        mapWizard.setDefaultPageImageDescriptor(getExternalNode().getComponent().getIcon32());
        mapWizard.run();
        if (mapWizard.isCanceled()) {
            return null;
        }
        return thMapConfig;
    }

    private int checkConnectionsPresence(List<? extends IConnection> incomingConnections,
            List<? extends IConnection> outgoingConnections) {
        // A node with any connection skips the dialog and returns OK. The dialog's buttons are
        // continue at index 0 and cancel at index 1, matching Window.OK and Window.CANCEL as
        // returned by open(). Ticking the toggle stores the preference, and
        // getMapCreationConfiguration then skips this check on later calls.
        int result = Window.OK;
        if (incomingConnections.isEmpty() && outgoingConnections.isEmpty()) {
            MessageDialogWithToggle dialog =
                    new MessageDialogWithToggle(Display.getDefault().getActiveShell(),
                            Messages.MapperComponent_WarningDialogTitle, null,
                            Messages.MapperComponent_WarningDialogText, MessageDialog.WARNING, new String[] {
                                    Messages.MapperComponent_continue, Messages.MapperComponent_cancel }, 0,
                            Messages.MapperComponent_HideWarningDialog, false);
            result = dialog.open();
            if (dialog.getToggleState()) {
                ComponentPlugin.getDefault().getPreferenceStore().setValue(
                        "org.talend.transform.components.VerifConnetionWarning", dialog.getToggleState());
            }
        }
        return result;
    }

    @Override
    public void metadataInputChanged(IODataComponent dataComponent, String connectionToApply) {
        if (originalNode != null) {
            if (getElementParameter(SINGLE_COLUMN_OBJECTTYPE) != null) {
                if (ComponentUtils.getIncomingConnections(originalNode).size() == 0) {
                    Map.Entry<ComponentMap<?>, Integer> mapEntry = getMap(false);
                    ComponentMap<?> map = mapEntry.getKey();
                    if (map != null) {
                        getElementParameter(SHOW_INPUT_STRING).setValue(true);
                        getElementParameter(SHOW_INPUT_MAP).setValue(true);
                    }
                }
            }
        }
        super.metadataInputChanged(dataComponent, connectionToApply);
        setHasConnectionUpdates(dataComponent.getConnection());
    }

    @Override
    public void metadataOutputChanged(IODataComponent dataComponent, String connectionToApply) {
        // Output format parameters are recomputed here only when there is exactly one main output
        // connection.
        List<? extends IConnection> mainOutConnections =
                ComponentUtils.getMainConnections(getExternalNode(), ConnectionType.OUT);
        if (mainOutConnections.size() == 1) {
            metadataOutputChanged(dataComponent.getTable());
        }
        super.metadataOutputChanged(dataComponent, connectionToApply);
        setHasConnectionUpdates(dataComponent.getConnection());
    }

    /**
     * Resets all single-column and output-format flags, then chooses from the schema. With one
     * main output and one column: an Object or String column selects string output, byte[] selects
     * bytes, Document selects document, and any other type hides the format set and selects
     * string. Any other case hides the set and selects map output. For example, a single id_byte[]
     * column sets SINGLE_COLUMN_BYTEARRAY and AS_BYTEARRAY.
     */
    public void metadataOutputChanged(IMetadataTable currentMetadata) {
        if (currentMetadata != null) {
            if (getElementParameter(SINGLE_COLUMN_OBJECTTYPE) != null) {
                getElementParameter(SINGLE_COLUMN_OBJECTTYPE).setValue(false);
                getElementParameter(SINGLE_COLUMN_STRING).setValue(false);
                getElementParameter(SINGLE_COLUMN_BYTEARRAY).setValue(false);
                getElementParameter(SINGLE_COLUMN_DOCUMENT).setValue(false);
                getElementParameter(HIDE_OUTPUT_SET).setValue(false);
                setAll(false, AS_MAP, AS_STRING, AS_BYTEARRAY, AS_INPUTSTREAM, AS_DOCUMENT, AS_OBJECT);
                List<? extends IConnection> mainOutConnections = ComponentUtils.getMainConnections(getExternalNode(),
                        ConnectionType.OUT);
                if (mainOutConnections.size() == 1 && currentMetadata.getListColumns().size() == 1) {
                    getElementParameter(HIDE_OUTPUT_SET).setValue(false);
                    if (currentMetadata.getListColumns().get(0).getTalendType().equals("id_Object")) {
                        getElementParameter(SINGLE_COLUMN_OBJECTTYPE).setValue(true);
                        getElementParameter(AS_STRING).setValue(true);
                    } else if (currentMetadata.getListColumns().get(0).getTalendType().equals("id_String")) {
                        getElementParameter(SINGLE_COLUMN_STRING).setValue(true);
                        getElementParameter(AS_STRING).setValue(true);
                    } else if (currentMetadata.getListColumns().get(0).getTalendType().equals("id_byte[]")) {
                        getElementParameter(SINGLE_COLUMN_BYTEARRAY).setValue(true);
                        getElementParameter(AS_BYTEARRAY).setValue(true);
                    } else if (currentMetadata.getListColumns().get(0).getTalendType().equals("id_Document")) {
                        getElementParameter(SINGLE_COLUMN_DOCUMENT).setValue(true);
                        getElementParameter(AS_DOCUMENT).setValue(true);
                    } else {
                        getElementParameter(HIDE_OUTPUT_SET).setValue(true);
                        getElementParameter(AS_STRING).setValue(true);
                    }
                } else {
                    getElementParameter(HIDE_OUTPUT_SET).setValue(true);
                    getElementParameter(AS_MAP).setValue(true);
                }
            }
        }
    }

    /**
     * Without a map, one error explains why, checked in this order: a missing main input, a path
     * that resolves to no map, or no map set at all. With a map, the problem checker validates
     * both connection sides. An empty result is returned as null, not as an empty list.
     */
    public List<Problem> getProblems() {
        List<Problem> problems = new ArrayList<Problem>();

        ComponentMap<?> componentMap = findMap();
        if (componentMap == null) {
            Problem problem = new Problem();
            if (!hasMainIncomingConnection()) {
                problem.setDescription(Messages.MapperComponent_noMainInput_err);
            } else if ((getMapPathParam() != null) && (getMapPathParam().trim().length() != 0)) {
                problem.setDescription(NLS.bind(Messages.MapperComponent_mapNotFound_err, getMapPathParam()));
            } else {
                problem.setDescription(Messages.NO_MAP_SET_MESSAGE);
            }
            problem.setStatus(Problem.ProblemStatus.ERROR);
            problems.add(problem);
            return problems;
        }
        IComponentProblemChecker problemChecker =
                MapperComponentProblemCheckerFactory.createProblemChecker(connectionContext, this, componentMap);
        if (problemChecker != null) {
            problems.addAll(problemChecker.checkConnections(ConnectionType.values(), componentMap, true));
        }
        return problems.size() == 0 ? null : problems;
    }

    /**
     * Returns true when there are no incoming connections. The missing-main-input error therefore
     * fires only for nodes that have inputs but none in the main category.
     */
    private boolean hasMainIncomingConnection() {
        List<? extends IConnection> incomingConnections = ComponentUtils.getIncomingConnections(this);
        if (incomingConnections.isEmpty()) {
            return true;
        }
        Optional<? extends IConnection> mainConnection =
                incomingConnections.stream().filter(
                        connection -> connection.getLineStyle().hasConnectionCategory(1)).findFirst();
        return mainConnection.isPresent();

    }

    /**
     * Selects map or string input as the default. The two parameters always receive opposite
     * values.
     */
    private void selectDefaultInput(boolean isMap) {
        getElementParameter(SOURCE_AS_STRING).setValue(!isMap);
        getElementParameter(SOURCE_AS_MAP).setValue(isMap);
    }

    /**
     * Shows only the matching input option and also makes it the selected default.
     */
    private void setSourceAsMap(boolean isMap) {
        getElementParameter(SHOW_INPUT_MAP).setValue(isMap);
        getElementParameter(SHOW_INPUT_STRING).setValue(!isMap);
        selectDefaultInput(isMap);
    }

    /**
     * @return the resource project of the current item
     */
    public IProject getProject() {
        // Resource project of the process item. It supplies the Structures folder for the wizard
        // and the project path used when choosing where to create a map.
        return ProjectManager.getInstance().getResourceProject(getItem());
    }

    /**
     * @return return the current project name
     */
    public static String getCurrentProjectName() {
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        return currentProject.getTechnicalLabel();
    }

    /**
     * 
     * * Finds if the map is from a different project than the invoked one.
     * 
     * @return true if the map is from reference else return false which is from current source shown in the repository.
     */
    private boolean isFromReference() {
        // True when this process, or the process behind any node in it, belongs to a project other
        // than the current one. Projects are compared by technical label, ignoring case.
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        IProcess process = getProcess();
        boolean bMainProcessRef = isProcessFromReference(currentProject, process);
        if (bMainProcessRef) {
            return true;
        }
        for (INode node : (List<? extends INode>) getProcess().getGraphicalNodes()) {
            IProcess comProcess = node.getComponent().getProcess();
            if (comProcess != null) {
                boolean bProcessRef = isProcessFromReference(currentProject, comProcess);
                if (bProcessRef) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks whether the process belongs to another project than the current one.
     * 
     * @param currentProject
     * @param process
     * @return
     */
    private boolean isProcessFromReference(Project currentProject, IProcess process) {
        // Casts the process to IProcess2. A process item whose project cannot be resolved counts
        // as local.
        Item item = ((IProcess2) process).getProperty().getItem();
        org.talend.core.model.properties.Project processProject = getProject(item);
        if ((processProject != null)
                && !processProject.getTechnicalLabel().equalsIgnoreCase(currentProject.getTechnicalLabel())) {
            return true;
        }
        return false;
    }

    /**
     * returns the {@link org.talend.core.model.properties.Project} of the current {@link EObject}
     * 
     * @param object
     *            {@link EObject}
     * @return {@link org.talend.core.model.properties.Project}
     */
    private org.talend.core.model.properties.Project getProject(EObject object) {
        return ProjectManager.getInstance().getProject(object);
    }

    /**
     * finds the {@link ComponentMap} corresponding to this component
     * 
     * @return
     */
    public ComponentMap<?> findMap() {
        // Resolves the map from this component's unquoted HMAP_PATH, the process item and the
        // referenced-project flag; returns null when nothing is found.
        return ComponentMapProvider.getInstance().getComponentMap(getMapPathParam(), getItem(), isFromReference());
    }

    /**
     * Map from component metadata.
     * 
     * @return value of map path
     */
    public String getMapPathParam() {
        IElementParameter mapPathParam = getElementParameter("HMAP_PATH");
        String mapPath = (String) mapPathParam.getValue();
        return TalendTextUtils.removeQuotes(mapPath);
    }

    public String getMapVarPathParam() {
        // Returns null when the node has no HMAP_VAR_PATH parameter, otherwise the unquoted value.
        IElementParameter mapVarPathParam = getElementParameter("HMAP_VAR_PATH");
        if (mapVarPathParam == null) {
            return null;
        }
        String mapVarPath = (String) mapVarPathParam.getValue();
        return TalendTextUtils.removeQuotes(mapVarPath);
    }

    @Override
    public boolean isMapVariableDefined() {
        String mapVariable = getMapVarPathParam();
        if ((mapVariable != null) && !mapVariable.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Strips the context prefix, so context.mappings gives mappings and a value without the prefix
     * is returned unchanged. Null and empty values pass through as they are.
     */
    private String getMapVariable() {
        String mapVariable = getMapVarPathParam();
        if ((mapVariable != null) && !mapVariable.isEmpty()) {
            return mapVariable.startsWith(CONTEXT) ? mapVariable.substring(CONTEXT.length()) : mapVariable;
        }
        return mapVariable;
    }

    /**
     * Return the map alternatives if defined.
     * 
     * @return string representation of comma separated list of map paths or null if no alternatives found.
     */
    protected String getAlternativeMapsParam() {
        // Raw, comma-separated and possibly quoted list from HMAP_VAR_USED_MAPS; this parameter
        // must exist.
        IElementParameter possibleUsedMapsParam = getElementParameter("HMAP_VAR_USED_MAPS");
        return (String) possibleUsedMapsParam.getValue();
    }

    @Override
    public List<String> getMapVariablePaths(IProcess process) {
        List<String> paths = new ArrayList<String>();
        if (isMapVariableDefined()) {
            addAlternativeMapPaths(paths);
        } else {
            paths.add(getMapPath());
        }
        return paths;
    }

    /**
     * Add map variable paths to the list.
     * 
     * @param paths
     */
    private void addAlternativeMapPaths(List<String> paths) {
        // The HashSet removes duplicates, such as the same path set in two contexts, but the
        // result list does not keep any particular order.
        Set<String> mapPaths = new HashSet<String>();
        mapPaths.add(getMapPath());
        // add contextual paths specified in parameters whose names are encapsulated inside map variable
        addContextualMapPaths(mapPaths);
        // add direct path list added by user inside property HMAP_VAR_USED_MAPS
        addAlternativeMapPaths(mapPaths);
        paths.addAll(mapPaths);
    }

    /**
     * Add directly specified path names in HMAP_VAR_USED_MAPS property.
     * 
     * @param mapPaths
     */
    private void addAlternativeMapPaths(Set<String> mapPaths) {
        // For example, Jobs/a,Jobs/b becomes /PROJ/Maps/Jobs/a and /PROJ/Maps/Jobs/b. Entries that
        // are blank after unquoting and trimming are skipped.
        String param = getAlternativeMapsParam();
        if ((param == null) || param.isEmpty()) {
            return;
        }
        String[] values = param.split(",");
        for (String value : values) {
            value = TalendTextUtils.removeQuotes(value).trim();
            if (!value.isEmpty()) {
                mapPaths.add(getMapProjectPath(value));
            }
        }
    }

    /**
     * Add map variable paths that are encapsulated inside HMAP_VAR_PATH parameter. E.g HMAP_VAR_PATH = context.mappings
     * --> encapsulated parameter would be mappings.
     * 
     * @param mapPaths
     */
    private void addContextualMapPaths(Set<String> mapPaths) {
        // Walks every context of the process, such as a default one and a production one. Only a
        // String-typed parameter named after the variable contributes; its unquoted, trimmed value
        // is turned into a project path and added if it is non-empty.
        String mapVariable = getMapVariable();
        if ((mapVariable != null) && !mapVariable.isEmpty()) {
            IContextManager contextManager = getProcess().getContextManager();
            List<IContext> contexts = contextManager.getListContext();
            for (IContext context : contexts) {
                IContextParameter contextParam = context.getContextParameter(mapVariable);
                if (contextParam != null) {
                    if (contextParam.getType().equals("id_String")) {
                        String relativeMapPath = contextParam.getValue();
                        String unquotedRelMapPath = TalendTextUtils.removeQuotes(relativeMapPath).trim();
                        String mapPath = getMapProjectPath(unquotedRelMapPath);
                        if ((mapPath != null) && !mapPath.isEmpty()) {
                            mapPaths.add(mapPath);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isGeneratedAsVirtualComponent() {
        // Only a tHMap from the data-integration palette decides here; every other component
        // defers to the base class. Row-by-row mapping is never virtual. Otherwise the node is
        // virtual only when input is read as a map or output is produced as a map. A side that has
        // connections but lacks its format parameter makes the node not virtual, and a node with
        // no connections stays not virtual.
        if (getComponent().getName().equals(COMPONENT_NAME) && ComponentCategory.CATEGORY_4_DI.getName().equals(getComponent().getPaletteType())) {
            // MAP_ROW_BY_ROW must exist and hold a Boolean, because the value is unboxed directly.
            boolean mapRowByRow = (Boolean) getElementParameter(MAP_ROW_BY_ROW).getValue();
            if (mapRowByRow) {
                return false;
            }
            Boolean asMap = Boolean.FALSE;
            Boolean sourceAsMap = Boolean.FALSE;
            List<? extends IConnection> mainInConnections = ComponentUtils.getIncomingConnections(this);
            if (mainInConnections.size() > 0) {
                IElementParameter param = getElementParameter(SOURCE_AS_MAP);
                if (param == null) {
                    return false;
                }
                sourceAsMap = (Boolean) param.getValue();
            }
            List<? extends IConnection> mainOutConnections = ComponentUtils.getOutgoingConnections(this);
            if (mainOutConnections.size() > 0) {
                IElementParameter param = getElementParameter(AS_MAP);
                if (param == null) {
                    return false;
                }
                asMap = (Boolean) param.getValue();
            }
            if (!asMap && !sourceAsMap) {
                return false;
            }
            return true;
        }
        return super.isGeneratedAsVirtualComponent();
    }

    /**
     * Returns project dependencies list for the specified component/process. Depending on the flags project references
     * are retrieved accordingly.
     * 
     * @param options
     *            flags
     * @return project dependency list.
     */
    public Set<String> populateDependencies(final int options) {
        // Adds the reference flag to the caller's options when the process comes from another
        // project.
        return getDependentProjects(getMapPathParam(), getItem(), (isFromReference() ? DEP_IS_FROM_REFERENCE : 0)
                + options);
    }

    /**
     * Returns an empty string when there is no map or the map has no input structure.
     */
    public String getTDMSourceStructName() {
        ComponentMap<?> map = findMap();
        if (map == null) {
            return "";
        }

        StructNode struct = map.getInputStruct();
        if (struct == null) {
            return "";
        }
        return struct.getName();
    }

    /**
     * Returns an empty string when there is no map or the map has no output structure.
     */
    public String getTDMTargetStructName() {
        ComponentMap<?> map = findMap();
        if (map == null) {
            return "";
        }

        StructNode struct = map.getOutputStruct();
        if (struct == null) {
            return "";
        }
        return struct.getName();
    }

    /**
     * 
     * @param node
     * @return The "corresponding" mapper node, which could be a virtual node...
     */
    public static INode getThMapNode(INode node) {
        // Resolves a node, which may be a generated node named with one of the suffixes, to its
        // concrete mapper node.
        return ComponentUtils.getTransformNode(node, new String[] {THMAP_IN_SUFFIX, THMAP_OUT_SUFFIX});
    }

    public MapperConnectionsList getOrCreateMapperConnectionsList() {
        if (_mapperConnectionsList == null) {
            _mapperConnectionsList = new MapperConnectionsList(this);
        }
        return _mapperConnectionsList;
    }

    /**
     * Works from the real graphical node when this is a generated node, and from the concrete
     * mapper found through getThMapNode. Outside joblets it returns the mapper's ordered incoming
     * connections directly. Inside a joblet, each of those is matched by name, through the rename
     * map, to a main incoming connection of the actual node. The mapper's order is kept and
     * connections without a match are dropped.
     */
    public List<? extends IConnection> getNonVirtualMainIncomingConnections() {
        INode actualNode = this;
        if (this.isVirtualGenerateNode()) {
            actualNode = this.getRealGraphicalNode();
        }

        INode transformNode = getThMapNode(actualNode);
        MapperComponent mapperComponent = (transformNode == null ? this : (MapperComponent) transformNode.getExternalNode());
        if (ComponentUtils.isJobletNode(actualNode == null ? this : actualNode)) {
            List<? extends IConnection> tHMapConnectionsInOrder =
                    mapperComponent.getOrCreateMapperConnectionsList().getIncomingConnectionsOrdered();
            List<IConnection> mainConnectionsInOrder = new LinkedList<IConnection>();
            List<? extends IConnection> mainIncomingConnections =
                    ComponentUtils.getIncomingConnections(actualNode);
            for (IConnection tHMapConnection : tHMapConnectionsInOrder) {
                IConnection mainConn =
                        connectionsMap.getMainConnection(mainIncomingConnections, tHMapConnection.getName(),
                                ConnectionType.IN);
                if (mainConn != null) {
                    mainConnectionsInOrder.add(mainConn);
                }
            }
            return mainConnectionsInOrder;
        } else {
            return mapperComponent.getOrCreateMapperConnectionsList().getIncomingConnectionsOrdered();
        }
    }

    private List<? extends IConnection> getTransformIncomingConnections() {
        return getOrCreateMapperConnectionsList().getIncomingConnectionsOrdered();
    }

    /**
     * get the main connections associated with this node (it should be unique...)
     * 
     * @return
     */

    public List<? extends IConnection> getNonVirtualMainOutgoingConnections() {
        // A generated node reports the outgoing connections of its real graphical node.
        INode nonVirtualNode = this;
        if (this.isVirtualGenerateNode()) {
            nonVirtualNode = this.getRealGraphicalNode();
        }

        return ComponentUtils.getOutgoingConnections(nonVirtualNode);
    }

    public List<? extends IConnection> getTransformConnections(ConnectionType type) {
        // Inputs come in the mapper's saved order; outputs are the real node's outgoing
        // connections.
        return ConnectionType.IN.equals(type) ? getTransformIncomingConnections() : this.getNonVirtualMainOutgoingConnections();
    }

    /**
     * Derives the map's project and a map path relative to the Maps folder, without file
     * extension. An absolute path takes its project from the map file found at that path; a
     * relative one takes it from the concrete mapper node's process item. A non-empty map variable
     * path then replaces the result with its quoted portable form. mapVarPath must not be null,
     * because its length is read unconditionally.
     */
    public MapInfo getMapInfo(String inputMapPath, String mapVarPath) {
        String mapInfoMapPath = inputMapPath;
        String mapProjectName = null;
        if ((inputMapPath != null) && inputMapPath.length() > 0) {
            boolean hasQuotes = inputMapPath.startsWith("\"");
            // Remove the quotes
            if (hasQuotes) {
                mapInfoMapPath = TalendTextUtils.removeQuotes(inputMapPath);
            }
            if (mapInfoMapPath.startsWith("/")) {
                // This is an absolute path, we need to find the project and adjust the path accordingly.
                IFile resource = TransformResourceUtil.getMapIFile(mapInfoMapPath);
                if (resource != null) {
                    mapProjectName = resource.getProject().getName();
                }
            } else {
                // This is a relative path. The mapPath property is in the form "Maps/Jobs/thmap_OUT"
                // Needs to be converted to a "relative map path" in the form
                // "/project/Maps/Jobs/thk1_THMAP_IN"
                // Not the "IN" or "OUT" name of the TDM component
                INode tdmConcreteNode = getThMapNode(this);
                mapProjectName =
                        getProject(((IProcess2) tdmConcreteNode.getProcess()).getProperty().getItem()).getTechnicalLabel();
            }
            mapInfoMapPath =
                    TransformResourceUtil.makePathRelativeToMapsFolder(mapProjectName, mapInfoMapPath, "/");
            mapInfoMapPath = TransformResourceUtil.removeFileExtension(mapInfoMapPath);
        }

        if (mapVarPath.length() > 0) {
            mapVarPath = TalendTextUtils.removeQuotes(mapVarPath);
            if (mapVarPath.length() > 0) {
                Path path = new Path(mapVarPath);
                mapInfoMapPath = TalendTextUtils.addQuotes(path.toPortableString());
            }
        }

        return new MapInfo(mapProjectName, mapInfoMapPath);
    }

    /**
     * 
     * @param mapPath
     *            A map path given in the form Maps/Jobs/Job_To_Run/thmap1_THMAP_IN
     * @return A map path given in the form /TEST/Maps/Jobs/Job_To_Run/thmap1_THMAP_IN
     */
    public String makeAbsoluteMapPath(String mapPath) {
        // Removes quotes for processing and restores them at the end. A relative path gets the
        // prefix /PROJ/Maps/, where PROJ is the current project unless a map file found at that
        // path belongs to another project. For example, "Jobs/load/tHMap_1" becomes
        // "/PROJ/Maps/Jobs/load/tHMap_1", quotes kept.
        boolean hasQuotes = mapPath.startsWith("\"");
        // Remove the quotes
        if (hasQuotes) {
            mapPath = TalendTextUtils.removeQuotes(mapPath);
        }

        String outputPath;
        if (mapPath.startsWith("/")) {
            // This is already an absolute path
            outputPath = mapPath;
        } else {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            // This is a relative path. The mapPath property is in the form "Maps/Jobs/thmap_OUT"
            String projectName = currentProject.getTechnicalLabel();
            IFile resource = TransformResourceUtil.getMapIFile(mapPath);
            if (resource != null) {
                projectName = resource.getProject().getName();
            }
            outputPath = "/" + projectName + "/" + "Maps" + "/" + mapPath;
        }
        if (hasQuotes) {
            return TalendTextUtils.addQuotes(outputPath);
        } else {
            return outputPath;
        }

    }

    /**
     * Can be used to fix a map path, in the Studio case does nothing, in the runtime case replaces the project name of
     * the map path with the name of the current project
     * 
     * @param mapPath
     */
    public static String fixMapPath(String mapPath) {
        // If we are executing in an environment which is not the export environment,
        // no fixes are needed.
        if (!ProcessorUtilities.isExportConfig()) {
            return mapPath;
        }

        // In export mode, an absolute path has its first segment replaced by the current project:
        // /OLD/Maps/x with project NEW gives /NEW/Maps/x. Pattern.quote and
        // Matcher.quoteReplacement treat both names literally, and because only the first
        // occurrence is replaced, surrounding quotes survive.
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        String currentProjectName = currentProject.getTechnicalLabel();
        IPath path = new Path(TalendTextUtils.removeQuotes(mapPath));
        // Relative paths and paths without segments are returned unchanged.
        if (!path.isAbsolute() || (path.segmentCount() == 0)) {
            return mapPath;
        }
        return mapPath.replaceFirst(Pattern.quote("/" + path.segment(0)),
                Matcher.quoteReplacement("/" + currentProjectName));
    }

    /**
     * Resolves a projet name which can be an internal eclipse project uri into a project name
     * 
     * @param projectNames
     *            a (',' separate list of) project name(s )
     * @return
     */
    public String resolveLinkedProject(String projectNames) {
        // Outside export mode, each comma-separated name is looked up among the current and
        // referenced projects, then in the workspace root. The name is replaced by the project's
        // location relative to the workspace root whenever that differs from the name.
        // URI.relativize returns the location unchanged for a project stored outside the root, so
        // such a project becomes its absolute location URI. The names are joined again with
        // commas. In export mode the input is returned as it is.
        if (!ProcessorUtilities.isExportConfig()) {
            String result = null;
            String[] projectNamesArray = projectNames.split(",");
            for (String projectName : projectNamesArray) {
                Map<String, IProject> refProjectsSet = getWorkspaceProjectDependenciesMap();
                IProject iproject = refProjectsSet.get(projectName);
                if (iproject == null) {
                    if (projectName.length() > 0) {
                        iproject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    }
                }
                if (iproject != null) {
                    URI relativeURI = iproject.getWorkspace().getRoot().getLocationURI().relativize(iproject.getLocationURI());
                    URI projectRelativeURI = null;
                    try {
                        // If the name is not a valid URI this stays null, the comparison below
                        // fails, and the name is replaced by the relative location.
                        projectRelativeURI = new URI(projectName);
                    } catch (URISyntaxException e) {
                        ExceptionHandler.process(e);
                    }
                    if (!relativeURI.equals(projectRelativeURI)) {
                        projectName = relativeURI.toString();
                    }
                }

                result = (result != null) ? result + "," + projectName : projectName;

            }
            return result;
        } else {
            return projectNames;
        }
    }

    private Map<String, IProject> getWorkspaceProjectDependenciesMap() {

        // Maps technical labels to workspace projects for every referenced project that can be
        // resolved, and logs those that cannot. The current project is added last. Persistence
        // errors are handled one entry at a time, so one failure does not stop the rest.
        Map<String, IProject> refProjectsSet = new HashMap<String, IProject>();
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        org.talend.core.model.properties.Project emfProject = currentProject.getEmfProject();

        EList pjs = emfProject.getReferencedProjects();
        for (Object obj : pjs) {
            if (obj instanceof ProjectReference) {
                ProjectReference projectRef = (ProjectReference) obj;
                org.talend.core.model.properties.Project prjRef = projectRef.getReferencedProject();
                if (prjRef != null) {
                    try {
                        IProject iProjectRef = ResourceUtils.getProject(prjRef.getTechnicalLabel());
                        if (iProjectRef != null) {
                            refProjectsSet.put(prjRef.getTechnicalLabel(), iProjectRef);
                        } else {
                            ExceptionHandler.log(NLS.bind(Messages.MapperComponent_project_err,
                                    prjRef.getTechnicalLabel()));
                        }
                    } catch (PersistenceException e) {
                        ExceptionHandler.process(e);
                    }
                }
            }
        }

        IProject eProject;
        try {
            eProject = ResourceModelUtils.getProject(currentProject);
            refProjectsSet.put(currentProject.getTechnicalLabel(), eProject);

        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        return refProjectsSet;
    }

    /**
     * Returns the slash-separated portable form of the given path, using the platform Path type.
     */
    public static String toPortableString(String absolutePath) {
        Path path = new Path(absolutePath);
        return path.toPortableString();
    }

    /**
     * 
     * @param mapPath
     *            A map path given in the form Jobs/Job_To_Run/thmap1_THMAP_IN
     * @return A map path given in the form /TEST/Maps/Jobs/Job_To_Run/thmap1_THMAP_IN
     */
    public static String makeAbsolutePath(String mapPath) {
        // Works like makeAbsoluteMapPath but always uses the current project for relative paths,
        // so Jobs/a/b becomes /PROJ/Maps/Jobs/a/b. Quoting is preserved.
        boolean hasQuotes = mapPath.startsWith("\"");
        // Remove the quotes
        if (hasQuotes) {
            mapPath = TalendTextUtils.removeQuotes(mapPath);
        }

        String outputPath;
        if (mapPath.startsWith("/")) {
            // This is already an absolute path
            outputPath = mapPath;
        } else {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            // This is a relative path, it is prefixed with the current project and the maps folder
            String projectName = currentProject.getTechnicalLabel();
            outputPath = "/" + projectName + "/" + "Maps" + "/" + mapPath;
        }
        if (hasQuotes) {
            return TalendTextUtils.addQuotes(outputPath);
        } else {
            return outputPath;
        }

    }

    /**
     * Resolves the project dependencies from the specified component map object.
     * 
     * @param mapPath
     *            string of map param for the component.
     * @param item
     *            the corresponding item object
     * @param options
     *            flags
     * @return project dependency list.
     */
    public static Set<String> getDependentProjects(String mapPath, Item item, final int options) {
        // Calls the full overload with plugin-dependency warnings switched off.
        return getDependentProjects(mapPath, item, options, false);
    }

    /**
     * Looks the path up first as a map, then as a structure, and returns an empty set if neither
     * exists. Otherwise the set holds the current project, the project of each transitively
     * referenced file that exists in the workspace, and the resource's own project. On a
     * CoreException the error is handled and the projects gathered so far are returned.
     */
    public static Set<String> getDependentProjects(String mapPath, Item item, final int options,
            boolean showWarningOnPluginsDependencyProjects) {
        Set<String> projects = new HashSet<String>();
        EditorApi editorApi = EditorApi.getEditorApi();
        BaseNode node = TransformResourceUtil.findMap(editorApi, mapPath, item, (options & DEP_IS_FROM_REFERENCE) != 0);
        if (node == null) {
            node = TransformResourceUtil.findStruct(editorApi, mapPath, item, (options & DEP_IS_FROM_REFERENCE) != 0);
            if (node == null) {
                return projects;
            }
        }
        String currentProjectName = MapperComponent.getCurrentProjectName();
        projects.add(currentProjectName);
        try {
            Set<IFile> refedFiles =
                    editorApi.getDependencyManager().findTransitivelyReferencedFiles(node.getResource());
            Set<IProject> projectWarnings = new HashSet<IProject>();
            for (IFile file : refedFiles) {
                IProject refedProject = file.getProject();
                // With warnings on, a referenced project located inside a platform plugin, and
                // whose name does not contain builtin, triggers a warning dialog. projectWarnings
                // limits this to one dialog per project.
                if (showWarningOnPluginsDependencyProjects && !refedProject.getName().contains("builtin")
                        && refedProject.getLocationURI() != null && refedProject.getLocationURI().toString().startsWith("platform:/plugin")
                        && !projectWarnings.contains(refedProject)) {

                    MessageDialog.openWarning(Display.getDefault().getActiveShell(), NLS
                            .bind(Messages.PLUGIN_PROJECT_DEPENDENCY_TITLE, refedProject.getName()), NLS.bind(
                            Messages.PLUGIN_PROJECT_DEPENDENCY_MESSAGE, node.getResource().getName(),
                            refedProject.getName()));
                    projectWarnings.add(refedProject);
                }
                if (existsInWorkspace(refedProject)) {
                    projects.add(file.getProject().getName());
                }
            }

            projects.add(node.getResource().getProject().getName());

        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
        return projects;
    }

    /**
     * 
     * @param project
     * @return
     */
    private static boolean existsInWorkspace(IProject project) {
        // Returns false for projects that are missing, closed, inaccessible, have at most one
        // member, or are located inside a platform plugin. A CoreException, for example from
        // members(), also yields false.
        try {
            if (!project.exists() || !project.isOpen() || !project.isAccessible() || project.members().length <= 1) {
                return false;
            }

            return !project.getLocationURI().toString().startsWith("platform:/plugin");
        } catch (CoreException e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    public void renameOutputConnection(String oldConnectionName, String newConnectionName) {

        // Records the rename in connectionsMap, which getNonVirtualMainIncomingConnections and
        // findConnectionFromTransformNode consult when matching connections by name.
        connectionsMap.add(oldConnectionName, newConnectionName, ConnectionType.OUT);

    }

    /**
     * @return Retrieves a documentation writer for the MapperComponent Use ComponentDocumentationService to get the
     *         instance !
     */
    public IComponentDocumentation getComponentDocumentation(String componentLabel, String tempFolderPath) {
        // Builds a new documentation writer on each call, configured with the label, the temporary
        // folder, this node's preview picture and its external node.
        MapperComponentDocumentation componentDocumentation = new MapperComponentDocumentation();
        componentDocumentation.setComponentName(componentLabel);
        componentDocumentation.setTempFolderPath(tempFolderPath);
        componentDocumentation.setPreviewPicPath(HTMLDocUtils.getPreviewPicPath(this));
        componentDocumentation.setExternalNode(getExternalNode());
        return componentDocumentation;
    }

    public IExternalData getTMapExternalData() {
        return null;
    }

    public void setExternalData(IExternalData externalData) {

    }

    protected boolean hasOrRenameData(String connectionName, String metaColumnName, boolean rename) {
        return false;
    }

    public void renameInputConnection(String oldConnectionName, String newConnectionName) {
        connectionsMap.add(oldConnectionName, newConnectionName, ConnectionType.IN);
    }

    /* rename the column name for the specified element */
    protected void renameMetadataColumnName(String connectionName, String oldColumnName, String newColumnName) {

    }

    /**
     * Records a pending resync only when the connection is active, is in the line-style category
     * tested here, initial setup is over, a map exists, and the process is not being refactored
     * into a joblet. Any other event clears the flag, so the last callback before update()
     * decides.
     */
    private void setHasConnectionUpdates(IConnection connection) {
        if ((connection != null) && connection.isActivate()
                && connection.getLineStyle().hasConnectionCategory(2) && !isInitialSetup()
                && (findMap() != null)) {
            IProcess process = getExternalNode().getProcess();
            boolean refactorToJobletEvent = false;
            if (process instanceof IProcess2) {
                refactorToJobletEvent = ((IProcess2) process).isRefactoringToJoblet();
            }
            hasConnectionUpdates = !refactorToJobletEvent;
        } else {
            hasConnectionUpdates = false;
        }

    }

    /**
     * Resynchronizes without forcing the editor open; the editor still opens if the map reports
     * changed sides.
     */
    private void synchronizeUpdates(Editor editor) {
        ComponentMap<?> map = findMap();
        if (!hasConnectionUpdates || (map == null)) {
            return;
        }
        synchronize(editor, map, false);
    }

    @Override
    public void addInput(IConnection connection) {
        super.addInput(connection);
        setHasConnectionUpdates(connection);
    }

    @Override
    public void removeInput(IConnection connection) {
        super.removeInput(connection);
        setHasConnectionUpdates(connection);
    }

    @Override
    public void addOutput(IConnection connection) {
        super.addOutput(connection);
        // The compatibility helper adjusts a link to another tHMap before the resync flag is
        // computed.
        ComponentCompatibilityUtils.updateThMapToThMapConnection(this, connection);
        setHasConnectionUpdates(connection);
    }

    @Override
    public void removeOutput(IConnection connection) {
        // When the removed output feeds another tHMap, the source node's parameter named after the
        // connection is removed before the base class removes the connection.
        if (ComponentCompatibilityUtils.isThMapConnected(this, connection)) {
            INode source = connection.getSource();
            String connectionName = connection.getName();
            IElementParameter elementParameter = source.getElementParameter(connectionName);
            if (elementParameter != null) {
                source.getElementParameters().remove(elementParameter);
            }
        }
        super.removeOutput(connection);
        // we need to do this at this level since it depends on information from the
        // mapperComponent !!!
        ComponentUtils.updateMetadataOnConnectionRemoved(this, connection);
        setHasConnectionUpdates(connection);
    }

    /**
     * Refreshes the node's format parameters from the map. A missing path first gets a default
     * through getMap, without creating a map. Input options follow the input count and
     * representation. Output options follow the output count and the representation of the map on
     * the output side, which defaults to XML for a single output with none. Finally, a pending
     * connection change triggers a resync and the flag is cleared.
     */
    public void update(Editor editor, Node elem) {
        String mapPathValue = getMapPathParamValue();
        if (stringIsEmpty(mapPathValue)) {
            // don't need the result since stale data can be persisted
            getMap(elem, false);
        }
        ComponentCompatibilityUtils.updateThMapToThMapConnection(elem);
        ComponentMap<?> firstMap = findMap();
        String inputRepName = null;
        String outputRepName = null;
        if (firstMap == null) {
            return;
        }
        if (areElementParametersDefined(SHOW_INPUT_MAP, SHOW_INPUT_STRING)) {
            List<? extends IConnection> incomingDataConnections = ComponentUtils.getIncomingConnections(elem);
            saveInputConnectionsOrder(elem);
            if (!incomingDataConnections.isEmpty() && (firstMap.getInputStruct() != null)) {
                // Several inputs can only be delivered as a map.
                if (incomingDataConnections.size() > 1) {
                    setSourceAsMap(true);
                } else {
                    if (firstMap.supportMultipleConnections(ConnectionType.IN)) {
                        // Multi-connection maps give the representation of the first input
                        // connection; other maps give that of their single input.
                        inputRepName = firstMap.getCorrespondingRep(ConnectionType.IN, 0);
                    } else {
                        inputRepName = firstMap.getCorrespondingRep(ConnectionType.IN);
                    }
                    if (inputRepName != null) {
                        setSourceAsMap("MAP".equalsIgnoreCase(inputRepName));
                    } else {
                        // With no representation, only the string input is offered, and it is
                        // selected.
                        getElementParameter(SHOW_INPUT_MAP).setValue(false);
                        getElementParameter(SHOW_INPUT_STRING).setValue(true);
                        getElementParameter(SOURCE_AS_STRING).setValue(true);
                        // no link with the primary map
                    }
                }
                // Structure parameters are kept in step only for a single input, and
                // updateStructureParameter also skips multi-connection structures.
                if (incomingDataConnections.size() == 1) {
                    updateStructureParameter(SOURCE_GENERATED_TDM_STRUCT_PATH, firstMap, ConnectionType.IN);
                }
            } else {
                getElementParameter(SHOW_INPUT_MAP).setValue(false);
                getElementParameter(SHOW_INPUT_STRING).setValue(false);
            }
        }
        // Output options come from the map on the output side, which can be a different map from
        // the one this node names.
        ComponentMap<?> finalMap = firstMap.getCorrespondingMap(ConnectionType.OUT);
        if (areElementParametersDefined(SHOW_OUTPUT_MAP, SHOW_OUTPUT_STRING, SHOW_OUTPUT_BYTES, SHOW_OUTPUT_DOCUMENT,
                SHOW_OUTPUT_OBJECT)) {
            setAll(false, SHOW_OUTPUT_MAP, SHOW_OUTPUT_STRING, SHOW_OUTPUT_BYTES, SHOW_OUTPUT_DOCUMENT,
                    SHOW_OUTPUT_OBJECT);

            // we check the actual graphical connection to find out what we have

            List<? extends IConnection> outgoingDataConnections = ComponentUtils.getOutgoingConnections(elem);
            if (!outgoingDataConnections.isEmpty() && (finalMap != null) && (finalMap.getMap() != null)
                    && (finalMap.getOutputStruct() != null)) {
                if (outgoingDataConnections.size() == 1) {
                    if (finalMap.supportMultipleConnections(ConnectionType.OUT)) {
                        outputRepName = finalMap.getCorrespondingRep(ConnectionType.OUT, 0);
                    } else {
                        outputRepName = finalMap.getCorrespondingRep(ConnectionType.OUT);
                    }
                    outputRepName = outputRepName == null ? XML : outputRepName;
                }
                // Two outputs, or one output whose representation is Map, offer only map output:
                // every other format is cleared and AS_MAP is selected.
                if (outgoingDataConnections.size() > 1 || MAP.equalsIgnoreCase(outputRepName)) {
                    // multiple output connections are only supported as map
                    setAll(true, SHOW_OUTPUT_MAP);
                    setAll(false, AS_STRING, AS_BYTEARRAY, AS_INPUTSTREAM, AS_DOCUMENT, AS_OBJECT);
                    setFirstAsDefault(AS_MAP);
                } else if (XML.equalsIgnoreCase(outputRepName)) {
                    // an xml map, no map output
                    setAll(true, SHOW_OUTPUT_STRING, SHOW_OUTPUT_BYTES, SHOW_OUTPUT_DOCUMENT);
                    // XML output offers string, bytes and document, and AS_STRING becomes the
                    // default if none of the four listed formats is already selected.
                    setAll(false, AS_MAP);
                    setFirstAsDefault(AS_STRING, AS_BYTEARRAY, AS_INPUTSTREAM, AS_DOCUMENT);
                } else if (outputRepName != null) {
                    // Other representations offer bytes and object for binary-stream output, or
                    // string and bytes otherwise, with the first listed format as fallback
                    // default.
                    if (finalMap.isOutputUsingBinaryStream()) {
                        setAll(true, SHOW_OUTPUT_BYTES, SHOW_OUTPUT_OBJECT);
                        setAll(false, AS_MAP, AS_STRING, AS_DOCUMENT);
                        setFirstAsDefault(AS_BYTEARRAY, AS_INPUTSTREAM, AS_OBJECT);
                    } else {
                        setAll(true, SHOW_OUTPUT_STRING, SHOW_OUTPUT_BYTES);
                        setAll(false, AS_MAP, AS_DOCUMENT);
                        setFirstAsDefault(AS_STRING, AS_BYTEARRAY, AS_INPUTSTREAM);
                    }
                }
                if (outgoingDataConnections.size() == 1) {
                    updateStructureParameter(TARGET_GENERATED_TDM_STRUCT_PATH, finalMap, ConnectionType.OUT);
                }
            } else {
                // With no outputs, or no usable output map, every output format is deselected.
                setAll(false, AS_MAP, AS_STRING, AS_BYTEARRAY, AS_INPUTSTREAM, AS_DOCUMENT, AS_OBJECT);
            }
        }
        // After the optional resync the flag is reset, so each recorded change leads to at most
        // one resync.
        if (hasConnectionUpdates) {
            synchronizeUpdates(editor);
        }
        hasConnectionUpdates = false;
    }

    /**
     * Outside a joblet the names come from the node's own incoming connections. Inside one, they
     * come from the mapper found in the joblet process under this node's unique name, and the list
     * stays empty if no mapper is found. For example, row1 and row2 are stored as row1,row2.
     */
    private void saveInputConnectionsOrder(Node elem) {
        List<? extends IConnection> incomingDataConnections = ComponentUtils.getIncomingConnections(elem);
        List<String> incomingConnectionsName = new LinkedList<String>();

        if (elem.getJobletNode() == null) {
            incomingDataConnections.stream().forEach(conn -> incomingConnectionsName.add(conn.getName()));
        } else {
            IProcess jobletProcess = elem.getJobletNode().getComponent().getProcess();
            INode mapperNode = ComponentUtils.getTransformNode(elem.getUniqueName(), jobletProcess);
            MapperComponent mapperComponent = mapperNode != null ? (MapperComponent)mapperNode.getExternalNode() : null;
            if (mapperComponent != null) {
                ComponentUtils.getIncomingConnections(mapperComponent).stream()
                        .forEach(conn -> incomingConnectionsName.add(conn.getName()));
            }
        }
        // Store the in connections order
        ComponentUtils.setElementParameter(this, INCONNECTIONS_ORDER,
                incomingConnectionsName.stream().collect(Collectors.joining(",")));

    }

    /**
     * Leaves multi-connection structures alone. For a Map representation, a stored
     * generated-structure path is cleared. For other representations, an empty path is restored
     * from the map's struct, but only while an incarnation number is still stored.
     */
    private void updateStructureParameter(String structureParameter, ComponentMap<?> componentMap, ConnectionType type) {
        boolean isMultiConnectionStruct = componentMap.supportMultipleConnections(type);
        if (isMultiConnectionStruct) {
            return;
        }
        boolean isPayloadRepresentation = MAP_REP.equalsIgnoreCase(componentMap.getCorrespondingRep(type));
        String structureParameterValue = (String) ComponentUtils.getElementParameterValue(this, structureParameter, null);

        if (isPayloadRepresentation && (structureParameterValue != null) && !structureParameterValue.isEmpty()) {
            updateNodeStructProperties(type, null);
        } else if (!isPayloadRepresentation && ((structureParameterValue == null) || structureParameterValue.isEmpty())) {
            String incarnationParam =
                    (String) ComponentUtils.getElementParameterValue(this,
                            ConnectionType.IN.equals(type) ? SOURCE_TDM_STRUCT_INCARNATION : TARGET_TDM_STRUCT_INCARNATION,
                            null);
            if (incarnationParam != null && !incarnationParam.isEmpty()) {
                StructNode structNode = ConnectionType.IN.equals(type) ? componentMap.getInputStruct() : componentMap.getOutputStruct();
                updateNodeStructProperties(type, structNode);
            }
        }

    }

    /**
     * Returns the first named parameter whose value is true, for example AS_BYTEARRAY when AS_MAP
     * and AS_STRING are false, or an empty string when none is true. Every parameter checked
     * before the match must exist and hold a Boolean.
     */
    public String getSelectedType(String... parmNames) {
        String checkedType = "";
        for (String parmName : parmNames) {
            if (((Boolean) getElementParameter(parmName).getValue())) {
                checkedType = parmName;
                break;
            }
        }
        return checkedType;
    }

    /**
     * Every named parameter must exist, because setValue is called on each one without a null
     * check.
     */
    private void setAll(boolean set, String... parmNames) {
        for (String parmName : parmNames) {
            IElementParameter elementParameter = getElementParameter(parmName);
            elementParameter.setValue(set);
        }
    }

    /**
     * Keeps an existing selection among the given parameters; only when all are false does it set
     * the first one. At least one name must therefore be given.
     */
    private void setFirstAsDefault(String... parmNames) {
        boolean set = false;
        for (String parmName : parmNames) {
            if (((Boolean) getElementParameter(parmName).getValue())) {
                set = true;
                break;
            }
        }
        if (set) {
            return;
        }
        IElementParameter elementParameter = getElementParameter(parmNames[0]);
        elementParameter.setValue(true);
    }

    protected boolean isElementParameterDefined(String elementParameterId) {
        if (getElementParameter(elementParameterId) != null) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty list counts as not defined.
     */
    protected boolean areElementParametersDefined(String... elementParameterIds) {
        if ((elementParameterIds == null) || (elementParameterIds.length == 0)) {
            return false;
        }
        for (String elementParameterId : elementParameterIds) {
            if (!isElementParameterDefined(elementParameterId)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isCMapComponent() {
        return "cMap".equalsIgnoreCase(getComponent().getName());
    }

    @Override
    public String getMapPath() {
        // Absolute project path built from this node's HMAP_PATH.
        return getMapProjectPath(getMapPathParam());
    }

    @Override
    public String getStructurePath() {
        return null;
    }

    /**
     * Returns the path of the selected map resource in the form "/TEST/Maps/Jobs/Job_To_Run/thmap1_THMAP_IN"
     * 
     * @return
     */
    private String getMapProjectPath(String mapPathParam) {
        // A generated node resolves the project through the concrete mapper node's process. Null
        // or blank input is returned unchanged and absolute paths are kept. Relative paths get a
        // prefix, so Jobs/load/tHMap_1 becomes /PROJ/Maps/Jobs/load/tHMap_1.
        IProcess2 process = (IProcess2) this.getProcess();
        if (this.isVirtualGenerateNode()) {
            INode transformNode = getThMapNode(this);
            process = (IProcess2) (transformNode == null ? process : transformNode.getProcess());
        }
        if ((mapPathParam == null) || (mapPathParam.trim().length() == 0)) {
            return mapPathParam;
        }

        String mapProjectName = getProject(process.getProperty().getItem()).getTechnicalLabel();
        String mapProjectPath = null;
        if (!mapPathParam.startsWith("/")) {
            mapProjectPath = "/" + mapProjectName + "/" + "Maps" + "/" + mapPathParam;
        } else {
            mapProjectPath = mapPathParam;
        }
        return mapProjectPath;
    }

    /**
     * Without a map, the connection's own name serves as the record path.
     */
    public String findInputConnectionRecordPath(IConnection transformNodeConnection) {
        ComponentMap<?> componentMap = findMap();
        if (componentMap != null) {
            return componentMap.findInputConnectionRecordPath(getTransformIncomingConnections(), transformNodeConnection);
        }
        return transformNodeConnection.getName();
    }

    public String findOutputConnectionRecordPath(IConnection transformNodeConnection) {
        ComponentMap<?> componentMap = findMap();
        if (componentMap != null) {
            return componentMap
                    .findOutputConnectionRecordPath(getNonVirtualMainOutgoingConnections(), transformNodeConnection);
        }
        return transformNodeConnection.getName();
    }

    /**
     * Without a map, the connection is treated as single-schema.
     */
    public boolean isSingleSchemaTypeInputConnection(IConnection transformNodeConnection) {
        ComponentMap<?> componentMap = findMap();
        if (componentMap != null) {
            return componentMap.isSingleSchemaTypeInputConnection(new String[] {MAP_REP});
        }
        return true;
    }

    public boolean isSingleSchemaTypeOutputConnection(IConnection transformNodeConnection) {
        ComponentMap<?> componentMap = findMap();
        if (componentMap != null) {
            // With more than one outgoing connection the answer is false.
            if (getNonVirtualMainOutgoingConnections().size() != 1) {
                return false;
            }
            return componentMap.isSingleSchemaTypeInputConnection(new String[] {MAP_REP});
        }
        return true;
    }

    public boolean isIncomingHashMap(IConnection transformConnection) {
        return isHashMap(ConnectionType.IN, transformConnection);
    }

    public boolean isOutgoingHashMap(IConnection transformConnection) {
        return isHashMap(ConnectionType.OUT, transformConnection);
    }

    /**
     * Without a map, every connection counts as a hash map. Otherwise the map decides, from the
     * connections on that side, whether this connection carries the Map representation.
     */
    private boolean isHashMap(ConnectionType type, IConnection transformConnection) {
        ComponentMap<?> componentMap = findMap();
        if (componentMap == null) {
            return true;
        }
        return componentMap.isSchemaConnection(type, getTransformConnections(type), transformConnection,
                new String[] {MAP_REP});
    }

    public boolean requiresMultipleSources() {
        ComponentMap<?> componentMap = findMap();
        if (componentMap == null) {
            return false;
        }
        return componentMap.requiresMultipleSources(this);
    }

    /**
     * A stream output with exactly one outgoing connection never needs multiple results. Otherwise
     * the map decides, and without a map the answer is false.
     */
    public boolean requiresMultipleResults() {
        boolean outputAsStream = ComponentUtils.getElementParameterBooleanValue(this, AS_INPUTSTREAM, false);
        if (outputAsStream && ComponentUtils.getOutgoingConnections(this).size() == 1) {
            return false;
        }
        ComponentMap<?> componentMap = findMap();
        if (componentMap == null) {
            return false;
        }
        return componentMap.requiresMultipleResults(this);
    }

    /**
     * More than one output column means a map object. The schema must have at least one column:
     * with one column and no map, that column's own type is returned. Multi-connection maps
     * resolve the type from the graphical mapper's main outputs; other maps use the compatibility
     * helper.
     */
    public String getOutputConnectionDataType(IConnection tHMapOutputConnection) {
        List<IMetadataColumn> columns = tHMapOutputConnection.getMetadataTable().getListColumns();
        // If there are multiple columns in the output schema of hash map component, then it has no
        // relationship with mapper component, and is treated as object which will contain a map
        if (columns.size() > 1) {
            return MAP;
        } else {
            ComponentMap<?> componentMap = findMap();
            if (componentMap == null) {
                return columns.get(0).getTalendType();
            }

            if (componentMap.supportMultipleConnections(ConnectionType.OUT)) {
                List<? extends IConnection> transformConnections = ComponentUtils.getMainConnections(getGraphicalMapperComponent(), ConnectionType.OUT);
                return componentMap.getDataTypeForOutputConnection(transformConnections, tHMapOutputConnection, MapperComponent.MAP);
            } else {
                return ComponentCompatibilityUtils.getOutputDataType(this, tHMapOutputConnection);
            }
        }
    }

    /**
     * Reads the boolean preference, which is false when it has never been set.
     */
    public static boolean isDisableJavaReflection() {
        return ComponentPlugin.getDefault().getPreferenceStore()
                .getBoolean("org.talend.transform.components.DisableJavaReflection");
    }

    @Override
    public void setOriginalNode(INode originalNode) {
        super.setOriginalNode(originalNode);
    }

    public IMapperModel getInternalMapperModel() {
        // Exposes the rename map. setInternalMapperModel replaces it only with another
        // ConnectionsMap and ignores any other model.
        return connectionsMap;
    }

    public void setInternalMapperModel(IMapperModel mapperModel) {
        if (mapperModel instanceof ConnectionsMap) {
            connectionsMap = (ConnectionsMap) mapperModel;
        }

    }

    public IConnection findInConnectionFromTransformNode(INode transformNode, IConnection mainConnection) {
        return findConnectionFromTransformNode(ComponentUtils.getIncomingConnections(transformNode), mainConnection,
                ConnectionType.IN);
    }

    public IConnection findOutConnectionFromTransformNode(INode transformNode, IConnection mainConnection) {
        return findConnectionFromTransformNode(ComponentUtils.getOutgoingConnections(transformNode), mainConnection,
                ConnectionType.OUT);
    }

    /**
     * A connection that crosses a joblet boundary, meaning an input whose target or an output
     * whose source is a joblet node, is translated by name to the mapper's own connection. When no
     * match is found, or outside joblets, the given connection is returned.
     */
    private IConnection findConnectionFromTransformNode(List<? extends IConnection> tHMapConnections,
            IConnection mainConnection, ConnectionType type) {
        IConnection tHMapConnection = mainConnection;
        if (ConnectionType.IN.equals(type) && ComponentUtils.isJobletNode(mainConnection.getTarget()) ||
            ConnectionType.OUT.equals(type) && ComponentUtils.isJobletNode(mainConnection.getSource()))
        {
            tHMapConnection = connectionsMap.getTdmComponentConnection(tHMapConnections, mainConnection.getName(), type);
        }
        return tHMapConnection != null ? tHMapConnection : mainConnection;
    }

    /**
     * Uses the same node resolution as getNonVirtualMainIncomingConnections: a generated node uses
     * its real graphical node, then the concrete mapper if one is found, and otherwise this
     * component.
     */
    private MapperComponent getGraphicalMapperComponent() {
        INode actualNode = this;
        if (this.isVirtualGenerateNode()) {
            actualNode = this.getRealGraphicalNode();
        }

        INode transformNode = getThMapNode(actualNode);
        return transformNode == null ? this : (MapperComponent) transformNode.getExternalNode();
    }

    private static boolean stringIsEmpty(String s) {
        if ((s == null) || s.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Record path of the input connection at the given position, or null when there is no map.
     */
    public String findInputConnectionElementPath(int index) {
        ComponentMap<?> componentMap = findMap();
        if (componentMap != null) {
            return componentMap.findInputConnectionRecordPath(index);
        }
        return null;
    }

}
