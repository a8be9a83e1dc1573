/*
 * After items are imported into the current project, clears stale editor state for transform
 * resources and forwards project properties to an external listener. Only postImport does work;
 * the other three hooks are empty. For each imported item with a transform type, it derives the
 * item's path relative to its source project folder. It groups that path under the source
 * project's properties file when the import holds that file. It also makes the editor runtime
 * forget any main node cached for the matching file in the current project. The collected map then
 * goes to the external node listener, if one is installed.
 */
package org.talend.transform.views.actions.handlers;

import com.valtano.base.BaseMainNode;
import com.valtano.base.ExternalNodeListener;
import com.valtano.transform.EditorApi;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.items.importexport.handlers.HandlerUtil;
import org.talend.repository.items.importexport.handlers.imports.IImportResourcesHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.transform.views.ListenerInstaller;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ResourceImportHandler implements IImportResourcesHandler {

    @Override
    public void prePopulate(IProgressMonitor monitor, ResourcesManager resManager) {

    }

    @Override
    public void postPopulate(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] populatedItemRecords) {

    }

    @Override
    public void preImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] checkedItemRecords,
            ImportItem[] allImportItemRecords) {

    }

    @Override
    public void postImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] importedItemRecords) {
        try {
            Project talendProject = ProjectManager.getInstance().getCurrentProject();
            IProject currentProject = ResourceModelUtils.getProject(talendProject);
            Map<IPath, Set<IPath>> projectPropAndItemMap = new HashMap<>();
            for (ImportItem item : importedItemRecords) {
                // Items with a null or empty path string have no source location to resolve, so
                // they are skipped.
                if (item.getItemPath() == null || "".equals(item.getItemPath())) {
                    continue;
                }
                IPath sourcePath = new Path(item.getItemPath());
                IPath projectPath = HandlerUtil.getValidProjectFilePath(resManager, sourcePath);
                // Example: if the project file found for /a/P/x/s.xml is /a/P/f, dropping one
                // segment gives /a/P, so fullPath is x/s.xml and pathInFormat is P/x/s.xml, which
                // keeps the project folder name for getType.
                projectPath = projectPath.removeLastSegments(1);
                IPath fullPath = sourcePath.makeRelativeTo(projectPath);
                IPath pathInFormat = sourcePath.makeRelativeTo(projectPath.removeLastSegments(1));
                ERepositoryObjectType type = TransformResourceUtil.getType(pathInFormat);
                if (!TransformResourceUtil.isTransformType(type)) {
                    // other resource dont need now.
                    continue;
                }
                // The properties file is recorded only when the import source actually contains
                // it, so sources without it add nothing to the map.
                IPath propertiesPath = projectPath.append(".settings/com.valtano.base.projectProps"); //$NON-NLS-1$
                if (resManager.getPaths().contains(propertiesPath)) {
                    // Items sharing one properties file collect into a single set, and the HashSet
                    // drops duplicate relative paths.
                    Set<IPath> importedPaths = projectPropAndItemMap.get(propertiesPath);
                    if (importedPaths == null) {
                        importedPaths = new HashSet<>();
                        projectPropAndItemMap.put(propertiesPath, importedPaths);
                    }
                    importedPaths.add(fullPath);
                }
                EditorApi editorApi = EditorApi.getEditorApi();

                // fullPath is reused relative to the current project, so the imported copy is
                // looked up at the same relative location it had in the source.
                IFile file = currentProject.getFile(fullPath);
                if (file != null) {
                    BaseMainNode findMainNode = editorApi.getRuntime().findMainNode(file, null, 8);
                    // Dropping the cached main node means the file's imported content is read
                    // again rather than an older in-memory node being kept.
                    if (findMainNode != null) {
                        editorApi.getRuntime().forgetMainNode(findMainNode);
                    }
                }
            }
            // The listener is called only when at least one transform item arrived together with
            // its properties file.
            if (!projectPropAndItemMap.keySet().isEmpty()) {
                ExternalNodeListener externalNodeListener = ListenerInstaller.getMainNodeListener()
                        .getExternalNodeListener();
                if (externalNodeListener != null) {
                    externalNodeListener.processImportIntoProject(currentProject, projectPropAndItemMap);
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        } catch (FileNotFoundException e) {
            ExceptionHandler.process(e);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }

    }

}
