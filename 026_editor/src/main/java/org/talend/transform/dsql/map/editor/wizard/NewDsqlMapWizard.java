/*
 * Creates a new DSQL map file from the wizard page's input and opens it in the editor.
 * performFinish splits the chosen container path into a project and a relative path, then derives
 * the subfolder under the project's Maps folder with getResourceFolderPath. getTargetFolder
 * creates that subfolder if it is absent, and a .dsqlmap file holding a minimal JSON document is
 * then written there. Resource failures during folder or file creation are rethrown as
 * DsqlMapCreationException.
 */
package org.talend.transform.dsql.map.editor.wizard;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.base.file.TransformFileHandlerExtensionManager;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.org.json.JSONObject;

public class NewDsqlMapWizard extends NewMapWizard {

    public static final String ID = "org.talend.transform.dsql.map.editor.wizard.NewDsqlMapWizard"; //$NON-NLS-1$

    private static final String SEP = "/"; //$NON-NLS-1$

    /** Empty string */
    private static final String EMPTY_STRING = "";

    public NewDsqlMapWizard(Editor editorApi) {
        super(editorApi, null);
    }

    @Override
    public boolean performFinish() {
        String dsqlMapNameAndFolder = _newNodePage.getResource();
        IPath folderPath = _newNodePage.getContainerFullPath();
        // The first segment of the container path names the project, and the rest is the location
        // inside it.
        IProject project = _editorApi.getRuntime().getWorkspaceRoot().getProject(folderPath.segment(0));
        IPath path = folderPath.removeFirstSegments(1);
        path = path.append(dsqlMapNameAndFolder);
        // The entered resource may contain folders, so only its last segment is the map name.
        String dsqlMapName = path.lastSegment();
        String targetFolderPath = getResourceFolderPath(path.toString(), "Maps"); //$NON-NLS-1$
        IFolder targetFolder = getTargetFolder(getMapFolder(project), targetFolderPath);
        IFile file = targetFolder.getFile(dsqlMapName + ".dsqlmap"); //$NON-NLS-1$

        // For a map named orders this yields {"name":"orders"}.
        String mapContent = getInitialMapContent(dsqlMapName);

        byte[] contentAsBytes = mapContent.getBytes();
        InputStream is = new ByteArrayInputStream(contentAsBytes);
        try {
            // An existing file of the same name is overwritten with the fresh content rather than
            // failing.
            if (file.exists()) {
                file.setContents(is, false, false, null);
            } else {
                file.create(is, false, null);
            }
        } catch (CoreException e) {
            throw new DsqlMapCreationException(Messages.getMessage("NewDsqlMapWizard.creationError"));
        }

        // Files owned by an external handler get its created callback after the bytes are written
        // and before the editor opens them.
        if (TransformFileHandlerExtensionManager.getInstance().isExternal(file)) {
            TransformFileHandlerExtensionManager.getInstance().getExternalHandler(file).created(file);
        }

        DsqlMapEditorUtils.openDsqlMap(file);
        return true;
    }

    protected String getInitialMapContent(String name) {
        JSONObject json = new JSONObject();
        json.putOpt("name", name); //$NON-NLS-1$
        return json.toString();
    }

    protected IFolder getTargetFolder(IFolder mapFolder, String targetFolderPath) {
        // A null or blank path means the map goes directly into the Maps folder.
        if (targetFolderPath == null || targetFolderPath.trim().isEmpty()) {
            return mapFolder;
        } else {
            IFolder targetFolder = mapFolder.getFolder(targetFolderPath);
            if (!targetFolder.exists()) {
                try {
                    ResourceHelper.createFolder(targetFolder, getMapTypeNode());
                } catch (CoreException e) {
                    throw new DsqlMapCreationException(Messages.getMessage("NewDsqlMapWizard.creationError"));
                }
            }
            return targetFolder;
        }
    }

    protected BaseTypeNode getMapTypeNode() {
        return _editorApi.getRuntime().getType(190);
    }

    protected IFolder getMapFolder(IProject project) {
        return getFolder(project, "Maps"); //$NON-NLS-1$
    }

    protected IFolder getFolder(IProject project, String type) {
        return project.getFolder(type);
    }

    /**
     * Example: "Maps/myMap" loses the "Maps" prefix to give "/myMap"; its only separator is at
     * index 0, so the result is empty. "Maps/sub/myMap" gives "/sub".
     */
    protected String getResourceFolderPath(String resourcePath, String resourceTypeName) {
        String path = resourcePath;
        // The leading separator is dropped first so that the type-name prefix check can match.
        if (path.startsWith(SEP)) {
            path = path.substring(SEP.length());
        }
        if (path.startsWith(resourceTypeName)) {
            path = path.substring(resourceTypeName.length());
        }
        int lastIndexOfSep = path.lastIndexOf(SEP);
        if (lastIndexOfSep > 0) {
            path = path.substring(0, lastIndexOfSep);
        } else {
            path = EMPTY_STRING;
        }
        return path;
    }
}
