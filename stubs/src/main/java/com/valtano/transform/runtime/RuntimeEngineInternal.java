// Stand-in for the host's runtime model: the host runtime as its editor and the studio see it (projects, main nodes, node types)
package com.valtano.transform.runtime;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IProgressMonitor;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.ResourceProperties;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.importing.ImporterTypeFactory;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.StructNode;

/**
 * The map-running side (map runtimes, execution contexts and statuses) is the engine's: the map
 * runtime is a {@link MapOrStructRuntimeInternal}, the context a {@link MapExecutionContextInternal}
 * and the status an {@link ExecutionStatusInternal}; the host stand-in answers no map runtime.
 */
public interface RuntimeEngineInternal extends AppRuntime {

    Editor getEditor();

    void setEditor(Editor editor);

    IProject getCurrentProject();

    void setCurrentProject(IProject project);

    IWorkspaceRoot getWorkspaceRoot();

    StructNode findStruct(IProject project, String structPath);

    MapNode findMap(IProject project, String mapPath);

    MapNode findMapFullPath(String fullPath);

    StructNode findStructFullPath(String fullPath);

    BaseMainNode findMainNode(IFile file);

    BaseMainNode findMainNode(IFile file, Object context, int options);

    BaseMainNode findMainNodeFullPath(String fullPath, int options);

    BaseMainNode createMainNode(BaseTypeNode type, String fullPath);

    void forgetMainNode(BaseMainNode node);

    BaseTypeNode getResourceType(IFile file);

    Set<String> getAvailableRepNames();

    ResourceProperties getProjectProperties();

    void calculateAndSavePersistentProps(IProject project, IProgressMonitor monitor, Object options);

    ImporterTypeFactory getImporterTypeFactory();

    Object getMapRuntime(String mapRelPath);

    Object getMapExecutionContext();

    Object createExecutionStatus();

    /**
     * Shows the error in the editor.
     */
    default void showError(String message, Exception e) {
        if (getEditor() != null) {
            getEditor().showError(message, e);
        }
    }
}
