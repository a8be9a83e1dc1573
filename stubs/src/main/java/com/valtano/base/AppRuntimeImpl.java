// Stand-in for the host's node framework: the host runtime, holding the node types and the main nodes (structures, maps) of the projects in memory
package com.valtano.base;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import com.valtano.transform.ResourceProperties;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.importing.ImporterTypeFactory;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.StandInMapExecutionContext;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

/**
 * Main nodes are kept by their full path ("/project/Structures/name", without extension).
 * Running maps is the engine's: getMapRuntime answers null here; contexts and statuses are the
 * stand-in engine's.
 */
public class AppRuntimeImpl implements RuntimeEngineInternal {

    private static AppRuntimeImpl _default;

    private final Map<Integer, BaseTypeNode> _types = new LinkedHashMap<>();

    private final Map<String, BaseMainNode> _mainNodes = new LinkedHashMap<>();

    private final Map<String, DataPlugin> _dataPlugins = new LinkedHashMap<>();

    private final ImporterTypeFactory _importerTypeFactory = new ImporterTypeFactory();

    private final ResourceProperties _projectProperties = new ResourceProperties();

    private Editor _editor;

    private IProject _currentProject;

    private boolean _runtimeOnly = true;

    public static synchronized AppRuntimeImpl getDefault() {
        if (_default == null) {
            _default = new AppRuntimeImpl();
        }
        return _default;
    }

    public AppRuntimeImpl() {
        addType(new BaseTypeNode(StructNode.TYPE, "Structure", "Structures"));
        addType(new BaseTypeNode(MapNode.TYPE, "Map", "Maps"));
        addType(new BaseTypeNode(StructNode.REPS_HEADER, "Representations", "Representations"));
        addType(new DatabaseTypeNode(240, "Database", "Databases"));
        String[][] reps = { { "171", "EDI" }, { "172", "XML" }, { "173", "Flat" }, { "177", "JSON" },
                { "178", "Map" }, { "179", "Avro" }, { "180", "Cobol" }, { "181", "SAP IDoc" }, { "182", "HL7v2" },
                { "183", "CSV" } };
        for (String[] rep : reps) {
            RepTypeNode type = new RepTypeNode(Integer.parseInt(rep[0]), rep[1]);
            addType(type);
            _types.get(StructNode.REPS_HEADER).addSubordinateType(type);
        }
    }

    private void addType(BaseTypeNode type) {
        type.setRuntime(this);
        _types.put(type.getTypeNumber(), type);
    }

    /**
     * The full path of a node from a path relative to a project, or already full.
     */
    private static String key(IProject project, String path) {
        String p = BaseTypeNode.removeExtensionStatic(path.replace('\\', '/'));
        if (project != null && !p.startsWith("/" + project.getName() + "/")) {
            p = "/" + project.getName() + (p.startsWith("/") ? "" : "/") + p;
        }
        return p;
    }

    public List<BaseMainNode> getMainNodes() {
        return new ArrayList<>(_mainNodes.values());
    }

    /**
     * Registers a node made elsewhere (a test, an importer) under its full path.
     */
    public void addMainNode(BaseMainNode node) {
        node.setRuntime(this);
        if (node.getBaseTypeNode() == null) {
            node.setBaseTypeNode(_types.get(node instanceof MapNode ? MapNode.TYPE : StructNode.TYPE));
        }
        _mainNodes.put(node.getFullIdentifyingPath(), node);
    }

    @Override
    public BaseMainNode createMainNode(BaseTypeNode type, String fullPath) {
        String key = key(null, fullPath);
        BaseMainNode node;
        switch (type.getTypeNumber()) {
        case MapNode.TYPE:
            node = new MapNode(key);
            break;
        case 240:
            node = new DatabaseNode(key);
            break;
        default:
            node = new StructNode(key);
        }
        node.setBaseTypeNode(type);
        addMainNode(node);
        return node;
    }

    /**
     * A structure by its path in the project's Structures folder ("sub/name.xml").
     */
    @Override
    public StructNode findStruct(IProject project, String structPath) {
        BaseMainNode node = _mainNodes.get(key(project, inFolder(project, StructNode.TYPE, structPath)));
        return node instanceof StructNode ? (StructNode) node : null;
    }

    /**
     * A map by its path in the project's Maps folder.
     */
    @Override
    public MapNode findMap(IProject project, String mapPath) {
        BaseMainNode node = _mainNodes.get(key(project, inFolder(project, MapNode.TYPE, mapPath)));
        return node instanceof MapNode ? (MapNode) node : null;
    }

    /**
     * The path in the project of a path in the folder of the type.
     */
    public String inFolder(IProject project, int type, String path) {
        String p = path.replace('\\', '/');
        if (project == null || p.startsWith("/" + project.getName() + "/")) {
            return p;
        }
        return _types.get(type).getRepositoryType() + "/" + (p.startsWith("/") ? p.substring(1) : p);
    }

    @Override
    public MapNode findMapFullPath(String fullPath) {
        BaseMainNode node = findMainNodeFullPath(fullPath, 0);
        return node instanceof MapNode ? (MapNode) node : null;
    }

    @Override
    public StructNode findStructFullPath(String fullPath) {
        BaseMainNode node = findMainNodeFullPath(fullPath, 0);
        return node instanceof StructNode ? (StructNode) node : null;
    }

    @Override
    public BaseMainNode findMainNode(IFile file) {
        return findMainNode(file, null, 0);
    }

    @Override
    public BaseMainNode findMainNode(IFile file, Object context, int options) {
        return file == null ? null : findMainNodeFullPath(file.getFullPath().toString(), options);
    }

    @Override
    public BaseMainNode findMainNodeFullPath(String fullPath, int options) {
        return _mainNodes.get(key(null, fullPath));
    }

    @Override
    public void forgetMainNode(BaseMainNode node) {
        _mainNodes.remove(node.getFullIdentifyingPath());
    }

    @Override
    public BaseTypeNode getResourceType(IFile file) {
        BaseMainNode node = findMainNode(file);
        return node == null ? null : node.getBaseTypeNode();
    }

    @Override
    public BaseTypeNode getType(int typeNumber) {
        return _types.get(typeNumber);
    }

    @Override
    public BaseTypeNode getNodeTypeForRepType(String repName) {
        for (BaseTypeNode type : _types.get(StructNode.REPS_HEADER).getCreateSubordinateTypes()) {
            if (type.getName().equalsIgnoreCase(repName)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public AppRuntime getNodeTypeManager() {
        return this;
    }

    @Override
    public Set<String> getAvailableRepNames() {
        Set<String> names = new LinkedHashSet<>();
        for (BaseTypeNode type : _types.get(StructNode.REPS_HEADER).getCreateSubordinateTypes()) {
            names.add(type.getName());
        }
        return names;
    }

    @Override
    public Editor getEditor() {
        return _editor;
    }

    @Override
    public void setEditor(Editor editor) {
        _editor = editor;
    }

    @Override
    public IProject getCurrentProject() {
        return _currentProject;
    }

    @Override
    public void setCurrentProject(IProject project) {
        _currentProject = project;
    }

    @Override
    public IWorkspaceRoot getWorkspaceRoot() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    @Override
    public IProject findProject(String projectName) {
        try {
            IProject project = getWorkspaceRoot().getProject(projectName);
            return project.exists() ? project : null;
        } catch (IllegalStateException e) {
            // no workspace
            return null;
        }
    }

    @Override
    public void setRuntimeOnly(boolean runtimeOnly) {
        _runtimeOnly = runtimeOnly;
    }

    public boolean isRuntimeOnly() {
        return _runtimeOnly;
    }

    /**
     * The data project of a plug-in is named after the plug-in.
     */
    @Override
    public String getProjectNameFromBundle(Bundle bundle) {
        return bundle.getSymbolicName();
    }

    @Override
    public void addDataPlugin(String symbolicName, String url, boolean replace) throws CoreException, IOException {
        Bundle bundle = bundle(symbolicName);
        String location = url != null ? url : bundle == null ? null : bundle.getLocation();
        if (replace || !_dataPlugins.containsKey(symbolicName)) {
            _dataPlugins.put(symbolicName, new DataPlugin(symbolicName, location));
        }
    }

    @Override
    public DataPlugin getDataPlugin(String projectName) {
        return _dataPlugins.get(projectName);
    }

    @Override
    public ResourceProperties getProjectProperties() {
        return _projectProperties;
    }

    /**
     * The persistent properties of the nodes are those of their files, kept by the workspace.
     */
    @Override
    public void calculateAndSavePersistentProps(IProject project, IProgressMonitor monitor, Object options) {
    }

    @Override
    public ImporterTypeFactory getImporterTypeFactory() {
        return _importerTypeFactory;
    }

    @Override
    public Object getMapRuntime(String mapRelPath) {
        return null;
    }

    @Override
    public Object getMapExecutionContext() {
        return new StandInMapExecutionContext();
    }

    @Override
    public Object createExecutionStatus() {
        return new ExecutionStatusImpl(this);
    }

    private static Bundle bundle(String symbolicName) {
        try {
            return Platform.getBundle(symbolicName);
        } catch (RuntimeException e) {
            // no platform running
            return null;
        }
    }

    /**
     * A resource of a host plug-in, from the running platform or else from the class path.
     */
    public static URL getResourceStatic(String pluginId, String name) {
        Bundle bundle = bundle(pluginId);
        URL url = bundle == null ? null : bundle.getEntry(name);
        return url != null ? url : AppRuntimeImpl.class.getClassLoader().getResource(name);
    }
}
