package org.talend.transform.flattener.editor;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class FlatteningMapUtils {

    private static final String SEP = "/";

    /**
     * Default value for a flattening map target folder path.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Retrieves the flattening map target folder path based on the given flattening input structure or an empty string
     * if unable to find it.
     * 
     * @param inputStructPath -
     *            a flattening input structure path
     * 
     * @return the flattening map folder path (never <code>null</code>)
     */
    public static String getMapTargetFolderPath(final String inputStructPath) {
        return getResourceFolderPath(inputStructPath, "Structures");
    }

    /**
     * Retrieves the resources target folder path based on the given resources input path or a EMPTY_STRING if unable to
     * find it.
     * 
     * @param resourcePath -
     *            a resources input structure path
     * @param resourceTypeName -
     *            a resource type name (i.e. Maps, Structures)
     * @return the selected resource folder path (never <code>null</code>)
     */
    public static String getResourceFolderPath(final String resourcePath, String resourceTypeName) {
        // resourcePath must not be null. Example: "/Structures/a/b/s.xsd" loses "/" and then
        // "Structures", leaving "/a/b/s.xsd". The last "/" is at index 4, so the result is "/a/b".
        // The type name is matched as a plain prefix.
        String path = resourcePath;

        if (path.startsWith(SEP)) {
            path = path.substring(SEP.length());
        }

        if (path.startsWith(resourceTypeName)) {
            path = path.substring(resourceTypeName.length());
        }

        int lastIndexOfSep = path.lastIndexOf(SEP);
        // The test is > 0, not >= 0. A file directly under the type folder ("/Structures/s.xsd"
        // becomes "/s.xsd", separator at index 0) gives the empty string, as does a path with no
        // separator.
        if (lastIndexOfSep > 0) {
            path = path.substring(0, lastIndexOfSep);
        } else {
            path = EMPTY_STRING;
        }
        return path;
    }

    /**
     * Refresh an entire maps folder.
     */
    public static final void refreshMapFolder() {
        refreshMapFolder(null);
    }

    /**
     * Refresh an entire maps folder.
     * 
     * @param project -
     *            the project target. If <code>null</code> the current project will be selected instead.
     */
    public static final void refreshMapFolder(final IProject project) {
        refreshFolder(project, "Maps");
    }

    /**
     * Refresh an entire structure folder.
     * 
     * @param project
     */
    public static final void refreshStructFolder(final IProject project) {
        refreshFolder(project, "Structures");
    }

    /**
     * type is the top-level folder name, such as "Maps" or "Structures". A null project means the
     * editor's current project.
     */
    public static final void refreshFolder(final IProject project, final String type) {
        IFolder folder = getFolder(getProject(project), type);
        try {
            // Refreshes the whole subtree. CoreException is rewrapped as the unchecked
            // FlatteningMapException.
            folder.refreshLocal(IProject.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            throw new FlatteningMapException(e);
        }
    }

    public static IFolder getTargetFolder(final IFolder mapFolder, final String targetFolderPath)
            throws FlatteningMapException {
        // A null, empty or blank path returns the map folder itself. Otherwise the path is
        // resolved under mapFolder and created as a map-typed folder if it is missing.
        if (targetFolderPath != null && !targetFolderPath.trim().isEmpty()) {
            IFolder targetFolder = mapFolder.getFolder(targetFolderPath);
            if (!targetFolder.exists()) {
                // Create if not existing
                try {
                    ResourceHelper.createFolder(targetFolder, getMapTypeNode());
                } catch (CoreException e) {
                    throw new FlatteningMapException(e);
                }
            }
            return targetFolder;
        } else {
            return mapFolder;
        }
    }

    private static BaseTypeNode getMapTypeNode() {
        Editor tdmEditor = Editor.getOrCreateEditor();
        EditorApi editorApi = tdmEditor.getEditorApi();
        // 190 is the runtime type id of a map
        return editorApi.getRuntime().getType(190);
    }

    private static IProject getCurrentProject() {
        Editor tdmEditor = Editor.getOrCreateEditor();
        EditorApi editorApi = tdmEditor.getEditorApi();
        return editorApi.getCurrentProject();
    }

    /**
     * Retrieves the flattening map folder of the current project instance.
     * 
     * @return the flattening map folder (never <code>null</code>)
     */
    public static IFolder getMapFolder() {
        return getMapFolder(null);
    }

    /**
     * Retrieves the flattening map folder relative to the project instance.
     * 
     * @param project -
     *            the project reference for which the flattening folder is retrieved. If <code>null</code> the current
     *            project will be selected instead.
     * 
     * @return the flattening map folder (never <code>null</code>)
     */
    public static IFolder getMapFolder(final IProject project) {
        return getFolder(project, "Maps");
    }

    public static IFolder getFolder(final IProject project, final String type) {
        return getProject(project).getFolder(type);
    }

    /**
     * null selects the current project of the shared editor, created on first use.
     */
    private static IProject getProject(final IProject project) {
        return project == null ? getCurrentProject() : project;
    }

}
