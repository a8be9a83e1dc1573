/*
 * Imports sample-file resources by copying their raw bytes into the current project instead of
 * reading them as repository items. Every method finds the source project with
 * HandlerUtil.getValidProjectFilePath and derives paths by cutting segments from that file path,
 * so all of them assume the same layout. valid picks paths whose type is a sample file resource.
 * computeProperty attaches a fake Property with a fresh id, and checkItem flags targets that
 * already exist. doImport recreates the folder in the current project and streams the file into
 * it.
 */
package org.talend.transform.views.actions.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.runtime.utils.io.FileCopyUtils;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.items.importexport.handlers.HandlerUtil;
import org.talend.repository.items.importexport.handlers.imports.ImportRepTypeHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.transform.views.Messages;
import org.talend.transform.views.utils.TransformResourceUtil;

public class SimpleFileImportHandler extends ImportRepTypeHandler {

    /**
     * With no project file found this returns false. Otherwise, removing two segments leaves the
     * directory that holds the project folder, so a project file /a/P/f and a path /a/P/x/s.txt
     * give P/x/s.txt to getType.
     */
    public boolean valid(ResourcesManager resManager, IPath path) {
        boolean valid = false;
        IPath projectPath = HandlerUtil.getValidProjectFilePath(resManager, path);
        if (projectPath != null) {
            projectPath = projectPath.removeLastSegments(2);
            path = path.makeRelativeTo(projectPath);
            ERepositoryObjectType type = TransformResourceUtil.getType(path);
            return TransformResourceUtil.isSampleFileResource(type);
        }
        return valid;
    }

    @SuppressWarnings("restriction")
    @Override
    public ImportItem createImportItem(IProgressMonitor monitor, ResourcesManager resManager, IPath resourcePath,
            boolean overwrite, List<ImportItem> existeditems) throws Exception {
        // Delegates unchanged to the base handler.
        return super.createImportItem(monitor, resManager, resourcePath, overwrite, existeditems);
    }

    @SuppressWarnings("restriction")
    @Override
    protected void computeProperty(ResourcesManager resManager, ImportItem importItem) {
        IPath path = importItem.getPath();
        IPath projectPath = HandlerUtil.getValidProjectFilePath(resManager, path);

        // The fake property is built against the project folder, while the type comes from the
        // path relative to that folder's parent, computed the same way as in valid.
        IPath projectFolderPath = projectPath.removeLastSegments(1);
        IPath projectParentPath = projectPath.removeLastSegments(2);

        IPath relativePath = path.makeRelativeTo(projectParentPath);

        ERepositoryObjectType type = TransformResourceUtil.getType(relativePath);
        Property property = TransformResourceUtil.createFakePropertyByType(projectFolderPath, path, type);
        // The id comes from the repository factory's sequence, so each imported file gets its own
        // id.
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        importItem.setProperty(property);
    }

    @Override
    public void checkAndSetProject(ResourcesManager manager, ImportItem importItem) {
        // The item's project is set only when a project file is found; otherwise it is left
        // unchanged.
        IPath projectPath = HandlerUtil.getValidProjectFilePath(manager, importItem.getPath());
        if (projectPath != null) {
            Project project = computeProject(manager, importItem, projectPath);
            importItem.setItemProject(project);
        }
    }

    @Override
    public boolean checkItem(ResourcesManager resManager, ImportItem itemRecord, boolean overwrite) {
        Item item = itemRecord.getItem();
        // Records without a loaded Item pass the check without any path work.
        if (item == null) {
            return true;
        }
        IPath sourcePath = itemRecord.getPath();
        try {
            IPath folderPath = HandlerUtil.getValidProjectFilePath(resManager, itemRecord.getPath());
            folderPath = folderPath.removeLastSegments(1);
            IPath relativePath = sourcePath.makeRelativeTo(folderPath);
            IProject fsProject = ResourceModelUtils.getProject(ProjectManager.getInstance().getCurrentProject());
            // The target is the source path relative to the source project folder, appended to the
            // current project's filesystem location, so /a/P/x/s.txt maps to that location plus
            // x/s.txt.
            IPath targetPath = fsProject.getLocation().append(relativePath);
            File targetFile = targetPath.toFile();
            // .gitkeep placeholder files are excluded from the import.
            if (targetFile.getName().equals(".gitkeep")) {
                return false;
            }
            // An existing target without overwrite records an error but still returns true; with
            // overwrite set, no error is added.
            if (targetFile.exists() && !overwrite) {
                itemRecord.addError(Messages.SimpleFileImportHandler_exists_err);
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    @SuppressWarnings("restriction")
    @Override
    public void doImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem selectedItemRecord, boolean overwrite,
            IPath destinationPath) {
        Item item = selectedItemRecord.getItem();
        // Follows the same rule as checkItem: records without an Item are ignored.
        if (item == null) {
            return;
        }
        IPath sourcePath = selectedItemRecord.getPath();
        try {
            IProject currentProject = ResourceModelUtils.getProject(ProjectManager.getInstance().getCurrentProject());
            IPath projectPath = HandlerUtil.getValidProjectFilePath(resManager, sourcePath);
            projectPath = projectPath.removeLastSegments(1);
            IPath relativePath = sourcePath.makeRelativeTo(projectPath);
            // The folder is the relative path without its file name, so the file lands in the same
            // subfolder it had in the source project; the folder is created when absent.
            IPath repRelativePath = relativePath.removeLastSegments(1);
            IFolder folder = ResourceUtils.getFolder(currentProject, repRelativePath.toPortableString(), false);
            if (!folder.exists()) {
                ResourceUtils.createFolder(folder);
            }
            // The copy is written through java.io at the folder's filesystem location, so the
            // folder is refreshed one level deep afterwards for the workspace to see the new file.
            IPath targetPath = folder.getLocation().append(sourcePath.lastSegment());

            copyFile(resManager, selectedItemRecord, targetPath);
            folder.refreshLocal(IResource.DEPTH_ONE, null);
        } catch (Exception e) {
            // Failures are attached to the item and logged rather than propagated to the caller.
            selectedItemRecord.addError(e.getMessage());
            logError(e);
        }

    }

    /**
     * Opens the output file first, then the manager's stream for this item, copies the bytes, and
     * closes whichever streams were opened in the finally block.
     */
    private void copyFile(ResourcesManager resManager, ImportItem importItem, IPath exportPath) throws IOException {
        OutputStream os = null;
        InputStream is = null;
        try {
            os = new FileOutputStream(new File(exportPath.toPortableString()));
            is = resManager.getStream(importItem.getPath(), importItem);
            FileCopyUtils.copyStreams(is, os);
        } finally {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

}
