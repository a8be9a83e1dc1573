package org.talend.transform.views.utils;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.FakePropertyImpl;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.repository.ProjectManager;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.images.ADMImages;
import org.talend.transform.views.model.transform.TransformFactory;
import org.talend.transform.views.node.TransformRepositoryNodeType;

/**
 * Static helpers that resolve maps and structs by path, map workspace resources to repository
 * object types, and locate or delete the files behind transform items.
 */
@SuppressWarnings("restriction")
public class TransformResourceUtil {

    /**
     * A workspace project counts as a transform project only when this is its sole nature; see
     * isTransformNature.
     */
    public static final String NATURE_ID = "com.valtano.transform.runtime.nature"; //$NON-NLS-1$

    //////////////////////////////////////////////////////////////////////
    //
    // Functions for determining objects in the repository
    //
    //////////////////////////////////////////////////////////////////////

    public static StructNode getStructureNode(String structPath) {
        if (structPath == null || structPath.trim().isEmpty()) {
            return null;
        }
        EditorApi editorApi = EditorApi.getEditorApi();
        // Quotes are stripped and the extension added before the path is normalised, so a quoted,
        // extensionless component value resolves to the same struct file. Reference projects are
        // not searched.
        Path p = new Path(BaseTypeNode.addExtension(TalendQuoteUtils.removeQuotes(structPath)));
        return TransformResourceUtil.findStruct(editorApi, p.toPortableString(), false);
    }

    public static MapNode getMapNode(String mapPath) {
        if (mapPath == null || mapPath.trim().isEmpty()) {
            return null;
        }
        EditorApi editorApi = EditorApi.getEditorApi();
        // Same normalisation as getStructureNode; reference projects are not searched.
        Path p = new Path(BaseTypeNode.addExtension(TalendQuoteUtils.removeQuotes(mapPath)));
        return TransformResourceUtil.findMap(editorApi, p.toPortableString(), false);
    }

    public static MapNode findMap(EditorApi api, String mapPath, Item item, boolean fromReference) {
        Project currentProject = ProjectManager.getInstance().getProject(item);
        return findMap(new org.talend.core.model.general.Project(currentProject), api, mapPath, fromReference);
    }

    public static MapNode findMap(EditorApi api, String mapPath, boolean fromReference) {
        org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();
        return findMap(currentProject, api, mapPath, fromReference);
    }

    private static MapNode findMap(org.talend.core.model.general.Project project, EditorApi api, String mapPath,
            boolean fromReference) {
        MapNode map;
        // This is relative to the maps folder
        if (mapPath.startsWith("/")) {
            try {
                map = api.getRuntime().findMapFullPath(mapPath);
            } catch (Exception e) {
                // This is probably a "we can't find the map" exception, so
                // we just won't display anything...
                map = null;
            }
        } else {
            map = findMap(api, mapPath, project, fromReference);
        }
        return map;
    }

    /**
     * Finds a struct node. The structPath parameter can be a fully qualified path to a struct within the project or it
     * can be a struct with the project specifed within the struct path.
     *
     * @param api the edit api
     * @param structPath either a fully qualified path to a struct or a path to a struct relative to a specified project
     *            within the path itself
     * @param item
     */
    public static StructNode findStruct(EditorApi api, String structPath, Item item, boolean fromReference) {
        Project currentProject = ProjectManager.getInstance().getProject(item);
        return findStruct(new org.talend.core.model.general.Project(currentProject), api, structPath, fromReference);
    }

    /**
     * Finds a struct node. The structPath parameter can be a fully qualified path to a struct within the project or it
     * can be a struct with the project specifed within the struct path.
     *
     * @param api the edit api
     * @param structPath either a fully qualified path to a struct or a path to a struct relative to a specified project
     *            within the path itself
     */
    public static StructNode findStruct(EditorApi api, String structPath, boolean fromReference) {
        org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();
        return findStruct(currentProject, api, structPath, fromReference);
    }

    /**
     * Finds a struct node. The structPath parameter can be a fully qualified path to a struct within the project or it
     * can be a struct with the project specified within the struct path.
     *
     * @param api the edit api
     * @param structPath either a fully qualified path to a struct or a path to a struct relative to a specified project
     *            within the path itself
     * @param fromReference to indicate search from the reference projects
     */
    private static StructNode findStruct(org.talend.core.model.general.Project project, EditorApi api, String structPath,
            boolean fromReference) {
        StructNode struct;
        // This is relative to the structs folder
        if (structPath.startsWith("/")) {
            try {
                struct = api.getRuntime().findStructFullPath(structPath);
            } catch (Exception e) {
                // This is probably a "we can't find the struct" exception, so
                // we just won't display anything...
                struct = null;
            }
        } else {
            struct = findStruct(api, structPath, project, fromReference);
        }
        return struct;
    }

    /**
     * Finds a struct node. The structPath parameter can be a fully qualified path to a struct within the project or it
     * can be a struct with the project specified within the struct path.
     *
     * @param project maps relative direction
     * @param structPath either a fully qualified path to a struct or a path to a struct relative to a specified project
     *            within the path itself
     * @param fromReference to indicate search from the reference projects
     * @param api
     */
    public static StructNode findStruct(EditorApi api, String structPath, org.talend.core.model.general.Project project,
            boolean fromReference) {
        IProject iProject;
        StructNode struct = null;
        // This is relative to the structs folder
        if (structPath.startsWith("/")) {
            try {
                struct = api.getRuntime().findStructFullPath(structPath);
            } catch (Exception e) {
                // This is probably a "we can't find the struct"
                // exception, so
                // we just won't display anything...
                struct = null;
            }
        } else {

            // Find out what project this relative to
            try {
                iProject = ResourceModelUtils.getProject(project);
            } catch (PersistenceException e1) {
                iProject = null;
            }

            // When the project cannot be resolved, the result is null even if fromReference is
            // set, because the reference search is never reached.
            if (iProject != null) {
                struct = api.getRuntime().findStruct(iProject, structPath);
                // Reference projects are searched only after the own project misses, so a struct
                // in the current project shadows one of the same path in a reference.
                if (struct == null && fromReference) {
                    struct = findStructFromRef(api, structPath, project);
                }
            }
        }

        return struct;
    }

    /**
     * Depth first: each referenced project is tried itself, then its own references, before the
     * next sibling is tried. The first hit wins.
     */
    private static StructNode findStructFromRef(EditorApi api, String structPath,
            org.talend.core.model.general.Project project) {
        // in order to find the struct in reference project
        List<org.talend.core.model.general.Project> refProjects = ProjectManager.getInstance().getReferencedProjects(
                project);
        // The loop already handles an empty list; the check only skips creating the iterator.
        if (!refProjects.isEmpty()) {
            for (org.talend.core.model.general.Project ref : refProjects) {
                IProject refPro;
                try {
                    refPro = ResourceModelUtils.getProject(ref);
                } catch (PersistenceException e1) {
                    refPro = null;
                }
                StructNode findStruct = null;
                if (refPro != null) {
                    // A reference whose file-system project cannot be resolved is not searched
                    // itself, but its own references still are.
                    findStruct = api.getRuntime().findStruct(refPro, structPath);
                }
                if (findStruct != null) {
                    return findStruct;
                }
                findStruct = findStructFromRef(api, structPath, ref);
                if (findStruct != null) {
                    return findStruct;
                }
            }
        }
        return null;
    }

    /**
     * Finds a map node. The mapPath parameter can be a fully qualified path to a map within the project or it can be a
     * map with the project specifed within the map path.
     *
     * @param mapPath either a fully qualified path to a map or a path to a map relative to a specified project within
     *            the path itself
     * @param item
     * @param api
     */
    public static MapNode findMap(EditorApi api, String mapPath, Item item) {
        return findMap(api, mapPath, item, false);
    }

    /**
     * Finds a map node. The mapPath parameter can be a fully qualified path to a map within the project or it can be a
     * map with the project specifed within the map path.
     *
     * @param project maps relative direction
     * @param mapPath either a fully qualified path to a map or a path to a map relative to a specified project within
     *            the path itself
     * @param api
     */
    public static MapNode findMap(EditorApi api, String mapPath, org.talend.core.model.general.Project project,
            boolean fromReference) {
        IProject iProject;
        MapNode map = null;
        // This is relative to the maps folder
        if (mapPath.startsWith("/")) {
            try {
                map = api.getRuntime().findMapFullPath(mapPath);
            } catch (Exception e) {
                // This is probably a "we can't find the map" exception, so
                // we just won't display anything...
                map = null;
            }
        } else {
            // Find out what project this relative to
            try {
                iProject = ResourceModelUtils.getProject(project);
            } catch (PersistenceException e1) {
                iProject = null;
            }

            if (iProject != null) {
                map = api.getRuntime().findMap(iProject, mapPath);
                // Maps follow the struct rule: the own project first, reference projects only on a
                // miss and only when fromReference is set.
                if (map == null && fromReference) {
                    map = findFromRef(api, mapPath, project);
                }
            }
        }
        return map;
    }

    public static MapNode findMap(EditorApi api, String mapPath, org.talend.core.model.general.Project project) {
        return findMap(api, mapPath, project, false);
    }

    /**
     * Same depth-first order as findStructFromRef: a reference, then its references, then the next
     * sibling.
     */
    private static MapNode findFromRef(EditorApi api, String mapPath, org.talend.core.model.general.Project project) {
        // in order to find the map in reference project
        List<org.talend.core.model.general.Project> refProjects = ProjectManager.getInstance().getReferencedProjects(
                project);
        if (!refProjects.isEmpty()) {
            for (org.talend.core.model.general.Project ref : refProjects) {
                IProject refPro;
                try {
                    refPro = ResourceModelUtils.getProject(ref);
                } catch (PersistenceException e1) {
                    refPro = null;
                }
                MapNode findMap = null;
                if (refPro != null) {
                    findMap = api.getRuntime().findMap(refPro, mapPath);
                }
                if (findMap != null) {
                    return findMap;
                }
                findMap = findFromRef(api, mapPath, ref);
                if (findMap != null) {
                    return findMap;
                }
            }
        }
        return null;
    }

    /**
     * Resolves which repository project contains a workspace path: the current project first, then
     * reference projects, then any workspace project that has a project file on disk.
     */
    public static org.talend.core.model.general.Project getProject(IPath parentPath, boolean checkReference)
            throws PersistenceException {
        org.talend.core.model.general.Project project = null;

        org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();
        IProject fsProject = ResourceModelUtils.getProject(currentProject);
        IPath currentProjectPath = fsProject.getFullPath();
        // Prefix matching works on whole segments, so "/P" matches "/P/Maps/a" but not
        // "/PX/Maps/a".
        if (currentProjectPath.isPrefixOf(parentPath)) {
            project = currentProject;
        } else if (checkReference) {
            // The loop does not stop at a match; if several reference projects prefix the path,
            // the last one in the list is returned.
            for (org.talend.core.model.general.Project refProject : ProjectManager.getInstance()
                    .getAllReferencedProjects()) {
                IProject refFsProject = ResourceModelUtils.getProject(refProject);
                IPath refProjectPath = refFsProject.getFullPath();
                if (refProjectPath.isPrefixOf(parentPath)) {
                    project = refProject;
                }
            }
        }

        // also checking workspace for projects not imported
        if (project == null && parentPath.segmentCount() > 1) {
            IProject wsProject = ResourcesPlugin.getWorkspace().getRoot().getProject(parentPath.segment(0));
            XmiResourceManager xmiManager = new XmiResourceManager();
            IResource findMember = wsProject.findMember(xmiManager.getProjectFilename());
            if (findMember != null) {
                project = new org.talend.core.model.general.Project(xmiManager.loadProject(wsProject));
            }
        }
        return project;
    }

    public static org.talend.core.model.general.Project getProject(IPath parentPath) throws PersistenceException {
        return getProject(parentPath, true);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Repository IO
    //
    //////////////////////////////////////////////////////////////////////

    public static String makePathRelativeToMapsFolder(String projectName, String mapProjectPath, String separator) {
        // Paths without a leading separator are treated as already relative and returned
        // unchanged.
        if (!mapProjectPath.startsWith(separator)) {
            return mapProjectPath;
        }
        String projectMapsFolder = separator + projectName + separator
                + "Maps" + separator; //$NON-NLS-1$
        // Every occurrence of the prefix is removed. Example with project "P" and "/":
        // "/P/Maps/a/b" becomes "a/b".
        return mapProjectPath.replace(projectMapsFolder, ""); //$NON-NLS-1$
    }

    /**
     * Returns the relative folder path without Project/folder path prefix. Ex: Project/Folder/parent/child ->
     * parent/child
     *
     * @param resource
     * @return
     */
    public static IPath getRelativeFolderPath(IResource resource) {
        IResource folderResource = resource;
        // For a file the parent folder is used, so a file and its folder give the same result.
        if (folderResource instanceof IFile) {
            folderResource = folderResource.getParent();
        }
        return folderResource.getFullPath().removeFirstSegments(2);
    }

    /**
     * Returns the relative file path without Project path prefix. Ex: Project/Folder/parent/child.trans ->
     * Folder/parent/child.trans
     *
     * @param resource
     * @return
     */
    public static IPath getRelativePath(IResource resource) {
        IResource folderResource = resource;
        return folderResource.getFullPath().removeFirstSegments(1);
    }

    public static ERepositoryObjectType getType(IResource res) {
        if (res == null) {
            return null;
        }
        return getType(res.getFullPath());
    }

    public static ERepositoryObjectType getType(IPath fullPath) {
        if (fullPath == null) {
            return null;
        }

        ERepositoryObjectType[] transformSubTypse = TransformRepositoryNodeType.getTransformSubTypes();

        // Segment 0 is the project, so a path needs at least two segments to name a type folder.
        if (fullPath.segmentCount() <= 1) {
            return null;
        }

        // The dsqlmap extension decides the type before the folder does, wherever the file lies.
        if ("dsqlmap".equals(fullPath.getFileExtension())) {
            return TransformRepositoryNodeType.DSQL_MAPS;
        }

        // the extension is returned without the leading dot
        if ("gitkeep".equals(fullPath.getFileExtension())) {
            return null;
        }

        // The type is taken from the first folder under the project, so any depth below it maps to
        // the same type.
        String segment = fullPath.segment(1);
        for (ERepositoryObjectType type : transformSubTypse) {
            if (segment.equals(type.getFolder())) {
                return type;
            }
        }

        return null;
    }

    public static boolean isSampleFileResource(ERepositoryObjectType type) {
        if ((type == TransformRepositoryNodeType.SAMPLE_DATA || type == TransformRepositoryNodeType.REPORTS)) {
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////
    //
    // Functions for computing the references
    //
    ////////////////////////////////////////////////////////////////////

    protected static boolean isTransformNature(IProject project) {
        if (project == null) {
            return false;
        }
        String[] natureIds;
        try {
            natureIds = project.getDescription().getNatureIds();
        } catch (CoreException e) {
            return false;
        }

        // A project with any additional nature is not counted, even when it also carries the
        // transform nature.
        if (natureIds.length == 1 && NATURE_ID.equals(natureIds[0])) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh list on every call from all workspace projects; the caller may modify it.
     */
    public static synchronized List<IProject> getStandardReference() {
        List<IProject> sr = new ArrayList<IProject>();

        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (isTransformNature(project)) {
                sr.add(project);
            }
        }
        return sr;
    }

    public static boolean isStandardReferenceResource(IResource resource) {
        if (isTransformNature(resource.getProject())) {
            return true;
        }
        return false;
    }

    /**
     * If the given resource represents a transform resource, then return true;
     *
     * @param resource
     * @return
     */
    public static boolean isTransformResource(IResource resource) {
        return isTransformType(getType(resource));
    }

    /**
     * If the given type is one of the transform sub types, then return true;
     *
     * @param type
     * @return
     */
    public static boolean isTransformType(ERepositoryObjectType type) {
        if (type == null) {
            return false;
        }
        for (ERepositoryObjectType subType : TransformRepositoryNodeType.getTransformSubTypes()) {
            if (type == subType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the owning project, searching reference projects, and compares technical labels,
     * not object identity.
     */
    public static boolean isInCurrentMainProject(IResource resource) {
        try {
            org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();

            // Find out what project this relative to
            org.talend.core.model.general.Project project = getProject(resource.getFullPath(), true);

            if (project == null) {
                return false;
            }

            return currentProject.getTechnicalLabel().equals(project.getTechnicalLabel());
        } catch (PersistenceException e) {
            // A failure to resolve the project is reported and treated as "not in the current
            // project".
            ExceptionHandler.process(e);
            return false;
        }
    }

    /**
     * The {@link IResource} will be reliable and normally a file
     *
     * @param property
     * @return the resource or null if not found
     */
    public static IResource getItemResource(Property property) {

        if (property == null) {
            return null;
        }

        IPath path = null;
        String fileExtension = property.getItem() == null ? null : property.getItem().getFileExtension();

        // A property without an EMF resource is accepted only as a FakePropertyImpl, whose item
        // path is taken directly.
        if (property.eResource() == null && !(property instanceof FakePropertyImpl)) {
            return null;
        } else if (property.eResource() == null) {
            path = ((FakePropertyImpl) property).getItemPath();
        } else {
            org.eclipse.emf.common.util.URI uri = property.eResource().getURI();
            path = URIHelper.convert(uri);
            // Rebuild the file name from the property label and the item's extension.
            path = path.removeLastSegments(1).append(property.getLabel());
            if (fileExtension != null && !"".equals(fileExtension)) {
                path = path.addFileExtension(fileExtension);
            }
        }
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource resource = root.findMember(path);

        // Only resources whose location maps to a transform type are returned; any other match
        // gives null.
        if (isTransformResource(resource)) {
            return resource;
        }
        return null;
    }

    //////////////////////////////////////////////////////////
    //
    // Common utility functions
    //
    //////////////////////////////////////////////////////////

    public static IImage getImage(ERepositoryObjectType type) {
        if (TransformRepositoryNodeType.MAPS == type) {
            return ADMImages.Maps;
        } else if (TransformRepositoryNodeType.DSQL_MAPS == type) {
            return ADMImages.DsqlMaps;
        } else if (TransformRepositoryNodeType.STRUCTURES == type) {
            return ADMImages.Structures;
        } else if (TransformRepositoryNodeType.NAMESPACES == type) {
            return ADMImages.NamespacesContainer;
        } else if (TransformRepositoryNodeType.DATABASES == type) {
            return ADMImages.Database;
        }
        return null;
    }

    public static void showMessage(Runnable run) {
        // Might not be in the UI...
        Display d = DisplayUtils.getDisplay();
        // Without a display the runnable runs on the calling thread; otherwise syncExec blocks the
        // caller until it has run on the UI thread.
        if (d == null) {
            run.run();
        } else {
            d.syncExec(run);
        }
    }

    public static Property createFakePropertyByType(IPath projectPath, IPath path, ERepositoryObjectType type) {
        FakePropertyImpl property = new FakePropertyImpl();
        property.setItemPath(path);
        property.setLabel(path.lastSegment());
        FileItem transformItem = null;
        // Only sample data and report types get an item; for any other type the property has no
        // item.
        if (type == TransformRepositoryNodeType.SAMPLE_DATA) {
            transformItem = TransformFactory.eINSTANCE.createSampleDataItem();
        } else if (type == TransformRepositoryNodeType.REPORTS) {
            transformItem = TransformFactory.eINSTANCE.createReportItem();
        }
        if (transformItem != null) {
            property.setItem(transformItem);
            IPath itemParentPath = path.removeLastSegments(1);
            // The state path is the item's folder relative to the type folder. Example with type
            // folder F: project "/P" and path "/P/F/a/s.txt" give "a".
            IPath absPath = itemParentPath.makeRelativeTo(projectPath.append(type.getFolder()));
            transformItem.getState().setPath(absPath.toPortableString());
        }
        return property;
    }

    public static String removeFileExtension(String resourcePath) {
        String finalResourcePath = resourcePath;
        // Only the xml and dsqlmap extensions are removed: "a/m.xml" becomes "a/m", while
        // "a/m.txt" is returned unchanged.
        if (resourcePath.endsWith(".xml") || resourcePath.endsWith(".dsqlmap")) { //$NON-NLS-1$ //$NON-NLS-2$
            int extIndex = resourcePath.lastIndexOf('.');
            finalResourcePath = resourcePath.substring(0, extIndex);
        }
        return finalResourcePath;
    }

    public static IFile getMapIFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        IPath p = new Path(path);

        if (p.segmentCount() == 0) {
            return null;
        }

        try {

            IProject project = null;
            IPath relativePath = null;

            // An absolute path names the workspace project in its first segment; a relative one is
            // resolved under the Maps folder of the current project.
            if (p.isAbsolute()) {
                String projectName = p.segment(0);
                project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                relativePath = p.makeRelativeTo(new Path(projectName));
            } else {
                project = getCurrentProject();
                relativePath = new Path("Maps").append(path); //$NON-NLS-1$
            }
            if (project == null) {
                return null;
            }
            IFile res;
            // Lookup order is the exact name, then with ".xml", then with ".dsqlmap"; the first
            // match is returned.
            res = (IFile) project.findMember(relativePath);
            if (res == null) {
                res = (IFile) project.findMember(relativePath.addFileExtension("xml")); //$NON-NLS-1$
            }
            if (res == null) {
                res = (IFile) project.findMember(relativePath.addFileExtension("dsqlmap")); //$NON-NLS-1$
            }
            return res;
        } catch (Exception e) {
            // Errors, including the checked exception from getCurrentProject, are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public static IFile getStructIFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        IPath p = new Path(path);

        if (p.segmentCount() == 0) {
            return null;
        }

        try {

            IProject project = null;
            IPath relativePath = null;

            // Same resolution as getMapIFile, but under the Structures folder and without the
            // dsqlmap fallback.
            if (p.isAbsolute()) {
                String projectName = p.segment(0);
                project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                relativePath = p.makeRelativeTo(new Path(projectName));
            } else {
                project = getCurrentProject();
                relativePath = new Path("Structures").append(path); //$NON-NLS-1$
            }
            if (project == null) {
                return null;
            }
            IFile res;
            res = (IFile) project.findMember(relativePath);
            if (res == null) {
                res = (IFile) project.findMember(relativePath.addFileExtension("xml")); //$NON-NLS-1$
            }
            return res;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Declares Exception because ResourceModelUtils.getProject throws a checked
     * PersistenceException.
     */
    public static IProject getCurrentProject() throws Exception {
        org.talend.core.model.general.Project project = ProjectManager.getInstance().getCurrentProject();
        return ResourceModelUtils.getProject(project);
    }

    public static void deletePhysicalMapStudioFile(String mapPath) {
        IFile mapFile = getMapIFile(mapPath);
        if (mapFile != null) {
            deletePhysicalStudioFile(mapFile);
        }
    }

    public static void deletePhysicalStructStudioFile(String structPath) {
        IFile structFile = getStructIFile(structPath);
        if (structFile != null) {
            deletePhysicalStudioFile(structFile);
        }
    }

    public static void deletePhysicalStudioFile(IFile file) {
        try {
            // The property file is removed before the file itself. Both deletions are forced, so
            // files out of sync with the file system are deleted too.
            if (file.exists()) {
                IFile propertyFile = getPropertyFile(file);
                // There may not be a propertyFile if this is for example a document map.
                if (propertyFile != null && propertyFile.exists()) {
                    propertyFile.delete(true, null);
                }
                file.delete(true, null);
            }
        } catch (CoreException e) {
            // Deletion failures are reported, not thrown. If deleting the property file fails, the
            // main file is left in place because its deletion is skipped.
            ExceptionHandler.process(e);
        }
    }

    public static IFile getPropertyFile(IFile file) {
        Property property = TransformContentManager.getInstance().getProperty(file);
        if (property == null) {
            return null;
        }
        // Example: "/P/Maps/m.xml" with version "0.1" gives "/P/Maps/m_0.1.properties". The handle
        // is returned whether or not the file exists.
        IPath path = file.getFullPath().removeFileExtension();
        String name = path.lastSegment();
        path = path.removeLastSegments(1)
                .append(name + "_" + property.getVersion()) //$NON-NLS-1$
                .addFileExtension("properties"); //$NON-NLS-1$
        return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
    }

}
