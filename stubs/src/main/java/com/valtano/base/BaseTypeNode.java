// Stand-in for the host's node framework: the type of a node (structure 150, map 190, representations 171-183 under 162, database 240), with the host's file extension
package com.valtano.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

public class BaseTypeNode {

    public static final String EXTENSION = ".xml";

    private static MainNodeListener _mainNodeListener;

    private final int _typeNumber;

    private final String _name;

    private final String _repositoryType;

    private String _description;

    private RuntimeEngineInternal _runtime;

    private final List<BaseTypeNode> _subordinateTypes = new ArrayList<>();

    public BaseTypeNode(int typeNumber, String name, String repositoryType) {
        _typeNumber = typeNumber;
        _name = name;
        _repositoryType = repositoryType;
        _description = name;
    }

    public int getTypeNumber() {
        return _typeNumber;
    }

    public String getName() {
        return _name;
    }

    public String getRepositoryType() {
        return _repositoryType;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public boolean isAllowProperties() {
        return true;
    }

    public RuntimeEngineInternal getRuntime() {
        return _runtime;
    }

    public void setRuntime(RuntimeEngineInternal runtime) {
        _runtime = runtime;
    }

    public List<BaseTypeNode> getCreateSubordinateTypes() {
        return _subordinateTypes;
    }

    public void addSubordinateType(BaseTypeNode type) {
        _subordinateTypes.add(type);
    }

    /**
     * The action that creates a main node of this type named name in the folder.
     */
    public TreeAction createMainNodeAction(IPath folder, BaseNode parent, String name, String actionName) {
        String path = folder.append(name).toString();
        return new TreeAction(actionName) {
            @Override
            protected BaseNode createNode() {
                return _runtime.createMainNode(BaseTypeNode.this, path);
            }
        };
    }

    /**
     * A main node of this type at the path of the project, of the runtime's class for the type.
     */
    public BaseMainNode createMainNode(IProject project, IPath path, Class<? extends BaseMainNode> nodeClass,
            boolean save) {
        return _runtime.createMainNode(this, "/" + project.getName() + "/" + path.makeRelative());
    }

    public static String addExtension(String path) {
        return path == null || !path.equals(removeExtensionStatic(path)) ? path : path + EXTENSION;
    }

    /**
     * The path without the host's extension, nor the one of the structures that the stand-in keeps as Avro schemas.
     */
    public static String removeExtensionStatic(String path) {
        for (String extension : new String[] { EXTENSION, StructNode.FILE_EXTENSION }) {
            if (path != null && path.endsWith(extension)) {
                return path.substring(0, path.length() - extension.length());
            }
        }
        return path;
    }

    public static IPath removeExtensionStatic(IPath path) {
        return path == null ? null : new Path(removeExtensionStatic(path.toString()));
    }

    public static void setMainNodeListener(MainNodeListener listener) {
        _mainNodeListener = listener;
    }

    public static MainNodeListener getMainNodeListener() {
        return _mainNodeListener;
    }

    @Override
    public String toString() {
        return _name;
    }
}
