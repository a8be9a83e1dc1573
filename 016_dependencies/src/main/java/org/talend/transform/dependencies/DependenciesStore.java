/*
 * Persists dependency records as text files under a dependencies folder in the project settings
 * area, one file per tracked map, structure or sample. Each record's path mirrors the tracked
 * file's project-relative path with a txt extension appended, so a record can be found from its
 * file and, for maps, the reverse. Records are written with the model classes' toString and read
 * back through their string constructors. Nothing is cached, so every load reads the file again.
 */
package org.talend.transform.dependencies;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.common.CommonSettingsUtils;

public class DependenciesStore {

    /**
     * The records tree mirrors the project folders, so the Maps, Structures and Sample Data
     * subfolders below it match the top-level folders of the project.
     */
    public static final IPath DEPS_CONTAINER_PATH = CommonSettingsUtils.SETTINGS_CONTAINER_PATH.append("dependencies");
    
    public static final String DEPS_FILE_EXTENSION = "txt";
    
    public static final String MAPS_FOLDER_NAME = "Maps";
    
    public static final String STRUCTURES_FOLDER_NAME = "Structures";
    
    public static final String SAMPLES_FOLDER_NAME = "Sample Data";
    
    public void saveMapDependencies(IFile mapFile, MapDependencies mapDeps) {
        String content = mapDeps.toString();
        CommonSettingsUtils.save(getDepsIFile(mapFile), content);
    }
    
    public MapDependencies loadMapDependencies(IFile mapFile) {
        String content = CommonIOUtils.load(getDepsIFile(mapFile));
        return new MapDependencies(content);
    }
    
    public void deleteMapDependencies(IFile mapFile) {
        IFile depsFile = getDepsIFile(mapFile);
        CommonIOUtils.delete(depsFile);
    }
    
    public void saveStructDependencies(IFile structFile, StructDependencies structDeps) {
        String content = structDeps.toString();
        CommonSettingsUtils.save(getDepsIFile(structFile), content);
    }

    public StructDependencies loadStructDependencies(IFile structFile) {
        String content = CommonIOUtils.load(getDepsIFile(structFile));
        return new StructDependencies(content);
    }
    
    public void saveSampleDependencies(IFile sampleFile, SampleDependencies sampleDeps) {
        String content = sampleDeps.toString();
        CommonSettingsUtils.save(getDepsIFile(sampleFile), content);
    }
    
    public SampleDependencies loadSampleDependencies(IFile sampleFile) {
        String content = CommonIOUtils.load(getDepsIFile(sampleFile));
        return new SampleDependencies(content);
    }
    
    public void deleteDependencies(IFile fromFile) {
        IFile depsFile = getDepsIFile(fromFile);
        CommonIOUtils.delete(depsFile);
    }
    
    /**
     * Both record paths are derived from file handles, so the destination file need not exist when
     * its record is computed.
     */
    public void moveDependencies(IFile fromFile, IFile toFile) {
        IFile fromDepsFile = getDepsIFile(fromFile);
        IFile toDepsFile = getDepsIFile(toFile);
        CommonIOUtils.move(fromDepsFile, toDepsFile);
    }
    
    /**
     * Example: a file at project path Maps/sub/m.x maps to the dependencies folder, then
     * Maps/sub/m.x.txt, in the same project. Only the path is used, so this works on handles of
     * deleted files.
     */
    public IFile getDepsIFile(IFile file) {
        IProject project = file.getProject();
        IPath relPath = file.getProjectRelativePath();
        IPath depsFilePath = DEPS_CONTAINER_PATH.append(relPath).addFileExtension(DEPS_FILE_EXTENSION);
        return project.getFile(depsFilePath);
    }
    
    public boolean hasDepsIFile(IFile file) {
        return getDepsIFile(file).exists();
    }
    
    /**
     * Example: record …/dependencies/Maps/sub/m.x.txt loses its txt extension, becomes relative
     * Maps/sub/m.x, and the map is searched in project folder Maps/sub under base name m.
     */
    public IFile getMapIFileFromDepsFile(IFile depsFile) {
        IProject project = depsFile.getProject();
        IPath depsFolderPath = getDepsFolder(project).getFullPath();
        IPath depsPath = depsFile.getFullPath().removeFileExtension();
        IPath relativePath = depsPath.makeRelativeTo(depsFolderPath);
        // the map is looked up by its base name in the project folder mirrored by the deps file
        String mapName = depsPath.removeFileExtension().lastSegment();
        IFolder parentFolder = (IFolder) project.findMember(relativePath.removeLastSegments(1));
        return DependenciesUtils.findMemberByName(parentFolder, mapName);
    }
    
    /**
     * Returns null when the settings area has no dependencies folder.
     */
    public static IFolder getDepsFolder(IProject project) {
        return (IFolder) project.findMember(DEPS_CONTAINER_PATH);
    }
    
    public static IFolder getMapDepsFolder(IProject project) {
        return getDepsFolder(project, MAPS_FOLDER_NAME);
    }
    
    public static IFolder getStructDepsFolder(IProject project) {
        return getDepsFolder(project, STRUCTURES_FOLDER_NAME);
    }
    
    public static IFolder getSampleDepsFolder(IProject project) {
        return getDepsFolder(project, SAMPLES_FOLDER_NAME);
    }
    
    /**
     * Returns null when the base records folder is absent; otherwise returns whatever the
     * subfolder lookup yields, which may also be null.
     */
    public static IFolder getDepsFolder(IProject project, String subFolderName) {
        IFolder depsFolder = getDepsFolder(project);
        if (depsFolder == null || !depsFolder.exists()) {
            return null;
        }
        return (IFolder) depsFolder.findMember(subFolderName);
    }
    
}
