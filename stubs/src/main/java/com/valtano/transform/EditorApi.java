// Stand-in for the host's core editor services: the API of the host editor for plug-ins (runtime, projects, structures and maps)
package com.valtano.transform;

import org.eclipse.core.resources.IProject;

import com.valtano.base.DependencyManager;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

public class EditorApi {

    private final Editor _editor;

    public EditorApi(Editor editor) {
        _editor = editor;
    }

    public static EditorApi getEditorApi() {
        return Editor.getOrCreateEditor().getEditorApi();
    }

    public Editor getEditor() {
        return _editor;
    }

    public RuntimeEngineInternal getRuntime() {
        return _editor.getRuntime();
    }

    public RuntimeEngineInternal getRuntimeInternal() {
        return _editor.getRuntime();
    }

    public IProject getCurrentProject() {
        return getRuntime().getCurrentProject();
    }

    public IProject getProject() {
        return getCurrentProject();
    }

    public void setCurrentProject(IProject project) {
        getRuntime().setCurrentProject(project);
    }

    /**
     * A new map at its full path ("/project/Maps/name"), replacing any map there.
     */
    public MapNode createMap(String fullPath) {
        return (MapNode) getRuntime().createMainNode(getRuntime().getType(MapNode.TYPE), fullPath);
    }

    /**
     * The structure at a path of the project's Structures folder, created when there is none.
     */
    public StructNode createOrReuseStruct(IProject project, String path) {
        StructNode struct = getRuntime().findStruct(project, path);
        if (struct != null) {
            return struct;
        }
        String fullPath = project == null || path.startsWith("/" + project.getName() + "/") ? path
                : "/" + project.getName() + "/Structures/" + path;
        BaseTypeNode type = getRuntime().getType(StructNode.TYPE);
        return (StructNode) getRuntime().createMainNode(type, fullPath);
    }

    public DependencyManager getDependencyManager() {
        return _editor.getDependencyManager();
    }
}
