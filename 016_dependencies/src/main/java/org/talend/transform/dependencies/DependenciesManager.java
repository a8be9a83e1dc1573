/*
 * Keeps a two-way record of which maps use which structure and sample files, and updates it on
 * save, move, delete and modify events. Each map has a record naming its input structure, output
 * structure and input samples, and each structure or sample has a record listing the paths of the
 * maps that use it. The handlers update both sides through one shared DependenciesStore. Structure
 * changes mark the matching map entries MODIFIED or DELETED, and getMapDependenciesStatus later
 * reports that. Records are read fresh from the store on every call, so a change to a loaded
 * object persists only once it is saved back.
 */
package org.talend.transform.dependencies;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.map.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.map.model.DSQLMap;

public class DependenciesManager {
    
    /**
     * Sole persistence backend; nothing is cached here, so every handler loads, mutates and saves
     * records itself.
     */
    private final DependenciesStore _store = new DependenciesStore();
    
    /**
     * Delegates to the plugin, so this is null before the plugin starts and after it stops.
     */
    public static DependenciesManager getInstance() {
        return DependenciesPlugin.getDependenciesManager();
    }

    /**
     * Overwrites the map's record with the given structures and samples, then registers the map's
     * path in each one's back-reference list. Null, missing or read-only structure and sample
     * files get no back-reference. Back-references are only added here, never removed.
     */
    public void onMapSaved(IFile mapFile, IFile inStructFile, IFile outStructFile, Map<String, IFile> inputSamples) {
        MapDependencies mapDeps = new MapDependencies(inStructFile, outStructFile, inputSamples);
        _store.saveMapDependencies(mapFile, mapDeps);
        addMapToStructDependencies(inStructFile, mapFile);
        addMapToStructDependencies(outStructFile, mapFile);
        addMapToSamplesDependencies(inputSamples, mapFile);
    }

    /**
     * For every map listed as using this structure, marks whichever of its input or output entries
     * points at this structure's path as MODIFIED with a fresh timestamp, then saves that map's
     * record. If the same structure is both input and output, both entries are marked. Map paths
     * that no longer resolve to a file are skipped. Cancelling stops the loop, leaving the
     * remaining maps unmarked.
     */
    public void onStructSaved(IFile structFile, IProgressMonitor pm) {
        IPath structPath = structFile.getFullPath();
        StructDependencies structDeps = getStructDependencies(structFile);
        List<IPath> mapRefs = structDeps.getUsedByMaps(); 
        for (IPath mapPath : mapRefs) {
            if (pm.isCanceled()) {
                break;
            }
            IFile mapFile = CommonIOUtils.getFileFromFullPath(mapPath);
            if (mapFile != null) {
                MapDependencies mapDeps = getMapDependencies(mapFile);
                setStructAsModified(mapDeps.getInputStructDependency(), structPath);
                setStructAsModified(mapDeps.getOutputStructDependency(), structPath);
                _store.saveMapDependencies(mapFile, mapDeps);
            }
        }
    }
    
    /**
     * Each side's status is null when the map records no structure on that side.
     */
    public MapDependenciesStatus getMapDependenciesStatus(IFile mapFile) {
        MapDependencies mapDeps = getMapDependencies(mapFile);
        DependencyStatus inputStructStatus = getStatus(mapDeps.getInputStructDependency());
        DependencyStatus outputStructStatus = getStatus(mapDeps.getOutputStructDependency());
        return new MapDependenciesStatus(inputStructStatus, outputStructStatus);
    }

    /**
     * The back-references are removed before the map's own record is deleted. Only that record
     * knows which structures and samples point at the map, so deleting it first would leave stale
     * entries. A map with no record is ignored.
     */
    public void onMapDeleted(IFile mapFile) {
        if (!hasDependencies(mapFile)) {
            return;
        }
        MapDependencies mapDeps = getMapDependencies(mapFile);
        removeMapFromStructDependencies(mapFile, mapDeps);
        removeMapFromSamplesDependencies(mapFile, mapDeps); 
        _store.deleteMapDependencies(mapFile);
    }
    
    public MapDependencies getMapDependencies(IFile mapFile) {
        return _store.loadMapDependencies(mapFile);
    }

    public StructDependencies getStructDependencies(IFile structFile) {
        return _store.loadStructDependencies(structFile);
    }
    
    /**
     * Walks every record file under the Maps records folder, resolves each back to its map and
     * runs the full map-deletion cleanup on it. Record files whose map cannot be found are left in
     * place. If there is no records folder, nothing happens.
     */
    public void removeAllMapDependencies(IProject project, IProgressMonitor pm) {
        IFolder mapDepsFolder = DependenciesStore.getMapDepsFolder(project);
        if (mapDepsFolder == null || !mapDepsFolder.exists()) {
            return;
        }
        CommonIOUtils.visit(mapDepsFolder, d -> {
            IFile mapFile = _store.getMapIFileFromDepsFile(d);
            if (mapFile != null) {
                onMapDeleted(mapFile);
            }
        }, pm);
    }
    
    /**
     * The path comparison ensures that only the side that references the saved structure is
     * marked; the other side stays unchanged.
     */
    private void setStructAsModified(MapToStructureDependency mapDep, IPath structPath) {
        if (mapDep != null && structPath.equals(mapDep.getStructPath())) {
            mapDep.setStatus(DependencyStatus.MODIFIED);
            mapDep.setTimestampToNow();
        }
    }
    
    /**
     * Null, missing or read-only structures are skipped. The contains check keeps the list free of
     * duplicates and avoids rewriting a record that has not changed.
     */
    private void addMapToStructDependencies(IFile structFile, IFile mapFile) {
        if (structFile == null || !structFile.exists() || structFile.getResourceAttributes().isReadOnly()) {
            return;
        }
        StructDependencies structDeps = _store.loadStructDependencies(structFile);
        IPath mapPath = mapFile.getFullPath();
        if (!structDeps.getUsedByMaps().contains(mapPath)) {
            structDeps.addUsedByMap(mapPath);
            _store.saveStructDependencies(structFile, structDeps);
        }
    }
    
    private void removeMapFromStructDependencies(IFile mapFile, MapDependencies mapDeps) {
        removeMapFromStructDependencies(mapFile, mapDeps.getInputStructDependency());
        removeMapFromStructDependencies(mapFile, mapDeps.getOutputStructDependency());
    }
    
    /**
     * Resolves the structure path stored in the map's entry to a file; a null entry or a path that
     * does not resolve is ignored.
     */
    private void removeMapFromStructDependencies(IFile mapFile, MapToStructureDependency mapDependency) {
        if (mapDependency != null) {
            IFile structFile = CommonIOUtils.getFileFromFullPath(mapDependency.getStructPath());
            if (structFile != null) {
                removeMapFromStructDependencies(structFile, mapFile);
            }
        }
    }
    
    /**
     * Saves only when the map was actually listed, so a missing structure or an absent entry
     * causes no write.
     */
    private void removeMapFromStructDependencies(IFile structFile, IFile mapFile) {
        if (structFile == null || !structFile.exists()) {
            return;
        }
        StructDependencies structDeps = _store.loadStructDependencies(structFile);
        IPath mapPath = mapFile.getFullPath();
        if (structDeps.getUsedByMaps().contains(mapPath)) {
            structDeps.removeUsedByMap(mapPath);
            _store.saveStructDependencies(structFile, structDeps);
        }
    }
    
    /**
     * A null entry means the map has no structure on that side, and it is reported as null rather
     * than as a status.
     */
    private DependencyStatus getStatus(MapToStructureDependency dependency) {
        return dependency == null ? null : dependency.getStatus();
    }
    
    /**
     * The source is only a handle, because hasDependencies looks at the record file derived from
     * the project-relative path, not at the structure itself. Every using map is repointed at the
     * new path first. Only then is the structure's record file moved to mirror the new location.
     */
    public void onStructMoved(IPath to, IPath from) {
        IFile fromStructFile = CommonIOUtils.getFileHandleFromFullPath(from);
        if (!hasDependencies(fromStructFile)) {
            return;
        }
        IFile toStructFile = CommonIOUtils.getFileFromFullPath(to);
        StructDependencies fromStructDeps = _store.loadStructDependencies(fromStructFile);
        fromStructDeps.getUsedByMaps().forEach(p -> updateMapDepsOnStructMoved(p, to, from));
        _store.moveDependencies(fromStructFile, toStructFile);
    }
    
    /**
     * Builds a fresh MapDependencies from the possibly replaced input and output entries, keeping
     * the sample entries unchanged.
     */
    private void updateMapDepsOnStructMoved(IPath mapPath, IPath to, IPath from) {
        IFile mapFile = CommonIOUtils.getFileFromFullPath(mapPath);
        if (mapFile == null) return;
        MapDependencies mapDeps = getMapDependencies(mapFile);
        MapToInputStructureDependency toInMapDep = updateMapDepOnStructMoved(mapDeps.getInputStructDependency(), to, from, MapToInputStructureDependency::new);
        MapToOutputStructureDependency toOutMapDep = updateMapDepOnStructMoved(mapDeps.getOutputStructDependency(), to, from, MapToOutputStructureDependency::new);
        _store.saveMapDependencies(mapFile, new MapDependencies(toInMapDep, toOutMapDep, mapDeps.getInputSampleDependencies()));
    }
    
    /**
     * A matching entry is replaced by a new one built for the new path through the supplied
     * constructor, marked MODIFIED. A non-matching or null entry is returned as is, so the other
     * side of the map survives the move.
     */
    private <T extends MapToStructureDependency> T updateMapDepOnStructMoved(T mapDep, IPath to, IPath from, Function<IPath, T> f) {
        if (mapDep != null && mapDep.getStructPath().equals(from)) {
            T toDep = f.apply(to);
            toDep.setStatus(DependencyStatus.MODIFIED);
            return toDep;
        }
        return mapDep;
    }
    
    /**
     * Unlike a move, the map entries keep the old path and are only marked DELETED, so the map can
     * still report which structure it lost. The structure's own record is then deleted.
     */
    public void onStructDeleted(IPath from) {
        IFile deletedStructFile = CommonIOUtils.getFileHandleFromFullPath(from);
        if (!hasDependencies(deletedStructFile)) {
            return;
        }
        getMapsUsingStruct(from).forEach(p -> updateMapDepsOnStructDeleted(p, from));
        _store.deleteDependencies(deletedStructFile);
    }

    /**
     * Returns an empty list when the structure has no record; otherwise returns the list held by
     * the freshly loaded record.
     */
    public List<IPath> getMapsUsingStruct(IPath structPath) {
        IFile structFile = CommonIOUtils.getFileHandleFromFullPath(structPath);
        if (!hasDependencies(structFile)) {
            return Collections.emptyList();
        }
        StructDependencies structDeps = _store.loadStructDependencies(structFile);
        return structDeps.getUsedByMaps();
    }

    /**
     * Both sides are checked, and the record is saved even if neither matched.
     */
    private void updateMapDepsOnStructDeleted(IPath mapPath, IPath from) {
        IFile mapFile = CommonIOUtils.getFileFromFullPath(mapPath);
        if (mapFile == null) return;
        MapDependencies mapDeps = getMapDependencies(mapFile);
        updateMapDepOnStructDeleted(mapDeps.getInputStructDependency(), from);
        updateMapDepOnStructDeleted(mapDeps.getOutputStructDependency(), from);
        _store.saveMapDependencies(mapFile, mapDeps);
    }
    
    private void updateMapDepOnStructDeleted(MapToStructureDependency mapDep, IPath from) {
        if (mapDep != null && mapDep.getStructPath().equals(from)) {
            mapDep.setStatus(DependencyStatus.DELETED);
            mapDep.setTimestampToNow();
        }
    }

    /**
     * A path that does not resolve to a file leads to a no-op through the IFile overload.
     */
    public void onStructModified(IPath structPath) {
        IFile structFile = CommonIOUtils.getFileFromFullPath(structPath);
        onStructModified(structFile);
    }
    
    /**
     * Runs the same marking as a save, with a monitor that is never cancelled, so every using map
     * is processed.
     */
    public void onStructModified(IFile structFile) {
        if (structFile == null) return;
        onStructSaved(structFile, new NullProgressMonitor());
    }
    
    /**
     * The map's own record holds only structure and sample paths, not its own path, so its content
     * is kept as is and the file is just moved. Each structure and sample back-reference is
     * swapped from the old map path to the new one before the record file is moved.
     */
    public void onMapMoved(IPath to, IPath from) {
        IFile fromMapFile = CommonIOUtils.getFileHandleFromFullPath(from);
        if (!hasDependencies(fromMapFile)) {
            return;
        }
        IFile toMapFile = CommonIOUtils.getFileFromFullPath(to);
        MapDependencies mapDeps = getMapDependencies(fromMapFile);
        updateStructDepOnMapMoved(mapDeps.getInputStructDependency(), to, from);
        updateStructDepOnMapMoved(mapDeps.getOutputStructDependency(), to, from);
        updateSamplesOnMapMoved(mapDeps.getInputSampleDependencies(), to, from);
        _store.moveDependencies(fromMapFile, toMapFile);
    }
    
    /**
     * The old path is removed before the new one is added, so the structure's list names the map
     * only under its new path.
     */
    private void updateStructDepOnMapMoved(MapToStructureDependency mapDep, IPath to, IPath from) {
        if (mapDep == null) {
            return;
        }
        IFile structFile = CommonIOUtils.getFileFromFullPath(mapDep.getStructPath());
        StructDependencies structDeps = _store.loadStructDependencies(structFile);
        structDeps.removeUsedByMap(from);
        structDeps.addUsedByMap(to);
        _store.saveStructDependencies(structFile, structDeps);
    }

    /**
     * Path variant for resources that may already be gone; it works on a file handle.
     */
    public void onMapDeleted(IPath from) {
        onMapDeleted(CommonIOUtils.getFileHandleFromFullPath(from));
    }
    
    /**
     * True exactly when the record file for this file exists; the tracked file itself is not
     * checked.
     */
    private boolean hasDependencies(IFile file) {
        return _store.hasDepsIFile(file);
    }
    
    /**
     * Only non-read-only DSQL maps are processed. Samples are passed as null, so the rebuilt
     * record has no sample entries and no sample back-references are added.
     */
    public void buildDependencies(IFile file) {
        if (CommonDsqlMapUtils.isDsqlMap(file) && !DependenciesUtils.isReadOnly(file)) {
            buildDsqlMapDependencies(file, CommonDsqlMapUtils.load(file), null);
        }
    }
    
    /**
     * A structure path that is missing from the map, or that does not resolve to a file, becomes
     * null. onMapSaved records the null and its helpers skip it.
     */
    public void buildDsqlMapDependencies(IFile mapFile, DSQLMap dsqlMap, Map<String, IFile> inputSamples) {
        IFile inputStructFile = null;
        IFile outputStructFile = null;
        String inputStructPath = dsqlMap.getInputStructurePath();
        if (inputStructPath != null) {
            inputStructFile = CommonIOUtils.getFileFromFullPath(new Path(inputStructPath));
        }
        String outputStructPath = dsqlMap.getOutputStructurePath();
        if (outputStructPath != null) {
            outputStructFile = CommonIOUtils.getFileFromFullPath(new Path(outputStructPath));
        }
        onMapSaved(mapFile, inputStructFile, outputStructFile, inputSamples);
    }
    
    /**
     * First clears every existing map record and its back-references, then rebuilds one record per
     * file under the project's Maps folder. Without that folder, the project is left with the
     * cleared state only.
     */
    public void buildProjectDependencies(IProject project, IProgressMonitor pm) {
        removeAllMapDependencies(project, pm);
        IContainer maps = (IContainer) project.findMember("Maps");
        if (maps == null) {
            return;
        }
        CommonIOUtils.visit(maps, m -> buildDependencies(m), pm);
    }
    
    public SampleDependencies getSampleDependencies(IFile sampleFile) {
        return _store.loadSampleDependencies(sampleFile);
    }
    
    /**
     * Same flow as a structure move, but the map entries just get the new path with no status
     * change.
     */
    public void onSampleMoved(IPath to, IPath from) {
        IFile fromSampleFile = CommonIOUtils.getFileHandleFromFullPath(from);
        if (!hasDependencies(fromSampleFile)) {
            return;
        }
        IFile toSampleFile = CommonIOUtils.getFileFromFullPath(to);
        SampleDependencies fromSampleDeps = _store.loadSampleDependencies(fromSampleFile);
        fromSampleDeps.getUsedByMaps().forEach(p -> updateMapDepsOnSampleMoved(p, to, from));
        _store.moveDependencies(fromSampleFile, toSampleFile);
    }
    
    /**
     * Unlike structures, matching sample entries are removed from each using map's record
     * outright; the sample's own record is then deleted.
     */
    public void onSampleDeleted(IPath from) {
        IFile deletedSampleFile = CommonIOUtils.getFileHandleFromFullPath(from);
        if (!hasDependencies(deletedSampleFile)) {
            return;
        }
        getMapsUsingSample(from).forEach(p -> updateMapDepsOnSampleDeleted(p, from));
        _store.deleteDependencies(deletedSampleFile);
    }
    
    /**
     * An index loop is used so each matching entry is replaced in place, keeping the list order
     * and the element path. A map whose record has no sample list is left unsaved.
     */
    private void updateMapDepsOnSampleMoved(IPath mapPath, IPath to, IPath from) {
        IFile mapFile = CommonIOUtils.getFileFromFullPath(mapPath);
        if (mapFile == null) return;
        MapDependencies mapDeps = getMapDependencies(mapFile);
        if (mapDeps.getInputSampleDependencies() == null) {
            return;
        }
        for (int i = 0; i < mapDeps.getInputSampleDependencies().size(); i++) {
            MapToInputSampleDependency mapDep = mapDeps.getInputSampleDependencies().get(i);
            if (mapDep != null && mapDep.getPath().equals(from)) {
                mapDeps.getInputSampleDependencies().set(i, new MapToInputSampleDependency(mapDep.getElemPath(), to));
            }
        }
        _store.saveMapDependencies(mapFile, mapDeps);
    }
    
    /**
     * Removal goes through the iterator because removing from the list while iterating it would
     * throw ConcurrentModificationException.
     */
    private void updateMapDepsOnSampleDeleted(IPath mapPath, IPath from) {
        IFile mapFile = CommonIOUtils.getFileFromFullPath(mapPath);
        if (mapFile == null) return;
        MapDependencies mapDeps = getMapDependencies(mapFile);
        if (mapDeps.getInputSampleDependencies() == null) {
            return;
        }
        Iterator<MapToInputSampleDependency> it = mapDeps.getInputSampleDependencies().iterator();
        while (it.hasNext()) {
            MapToInputSampleDependency mapDep = it.next();
            if (mapDep != null && mapDep.getPath().equals(from)) {
                it.remove();
            }
        }
        _store.saveMapDependencies(mapFile, mapDeps);
    }
    
    /**
     * Returns an empty list when the sample has no record; otherwise returns the loaded record's
     * list.
     */
    public List<IPath> getMapsUsingSample(IPath samplePath) {
        IFile sampleFile = CommonIOUtils.getFileHandleFromFullPath(samplePath);
        if (!hasDependencies(sampleFile)) {
            return Collections.emptyList();
        }
        SampleDependencies sampleDeps = _store.loadSampleDependencies(sampleFile);
        return sampleDeps.getUsedByMaps();
    }
    
    /**
     * Returns null when the record has no sample list, which differs from an empty map when every
     * listed file is missing. Entries are keyed by element path in record order, files that no
     * longer exist are dropped, and a repeated element path keeps the last file.
     */
    public Map<String, IFile> getMapInputSampleFiles(IFile mapFile) {
        MapDependencies mapDependencies = getMapDependencies(mapFile);
        if (mapDependencies.getInputSampleDependencies() == null) {
            return null;
        }
        Map<String, IFile> inputSampleFiles = new LinkedHashMap<>();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        mapDependencies.getInputSampleDependencies().forEach(sd -> {
            IFile file = root.getFile(sd.getPath());
            if (file.exists()) {
                inputSampleFiles.put(sd.getElemPath(), file);
            }
        });
        return inputSampleFiles;
    }
    
    /**
     * Only the sample files are used; the element-path keys are ignored. Null, missing or
     * read-only files are skipped, and the contains check keeps each map listed once.
     */
    public void addMapToSamplesDependencies(Map<String, IFile> inputSamples, IFile mapFile) {
        if (inputSamples == null) {
            return;
        }
        for (IFile sampleFile : inputSamples.values()) {
            if (sampleFile == null || !sampleFile.exists() || sampleFile.getResourceAttributes().isReadOnly()) {
                continue;
            }
            SampleDependencies sampleDeps = _store.loadSampleDependencies(sampleFile);
            IPath mapPath = mapFile.getFullPath();
            if (!sampleDeps.getUsedByMaps().contains(mapPath)) {
                sampleDeps.addUsedByMap(mapPath);
                _store.saveSampleDependencies(sampleFile, sampleDeps);
            }
        }
    }
    
    /**
     * A map whose record has no sample list leaves every sample record untouched.
     */
    private void removeMapFromSamplesDependencies(IFile mapFile, MapDependencies mapDeps) {
        if (mapDeps.getInputSampleDependencies() == null) {
            return;
        }
        mapDeps.getInputSampleDependencies().forEach(md -> removeMapFromSampleDependencies(mapFile, md));
    }

    private void removeMapFromSampleDependencies(IFile mapFile, MapToInputSampleDependency mapDependency) {
        if (mapDependency != null) {
            IFile sampleFile = CommonIOUtils.getFileFromFullPath(mapDependency.getPath());
            if (sampleFile != null) {
                removeMapFromSampleDependencies(sampleFile, mapFile);
            }
        }
    }
    
    /**
     * Saves only when the map was listed, so absent entries cause no write.
     */
    private void removeMapFromSampleDependencies(IFile sampleFile, IFile mapFile) {
        if (sampleFile == null || !sampleFile.exists()) {
            return;
        }
        SampleDependencies sampleDeps= _store.loadSampleDependencies(sampleFile);
        IPath mapPath = mapFile.getFullPath();
        if (sampleDeps.getUsedByMaps().contains(mapPath)) {
            sampleDeps.removeUsedByMap(mapPath);
            _store.saveSampleDependencies(sampleFile, sampleDeps);
        }
    }
    
    /**
     * Note that the helper takes the paths in from-then-to order, the reverse of this method's
     * parameters.
     */
    private void updateSamplesOnMapMoved(List<MapToInputSampleDependency> inputSampleDependencies, IPath to, IPath from) {
        if (inputSampleDependencies == null) {
            return;
        }
        inputSampleDependencies.forEach(md -> updateSampleOnMapMoved(md, from, to));
    }
    
    /**
     * The old path is removed only if it is present, but the new path is always added, and the
     * record is saved.
     */
    private void updateSampleOnMapMoved(MapToInputSampleDependency md, IPath from, IPath to) {
        IFile sampleFile = CommonIOUtils.getFileFromFullPath(md.getPath());
        SampleDependencies sampleDeps = _store.loadSampleDependencies(sampleFile);
        if (sampleDeps.getUsedByMaps().contains(from)) {
            sampleDeps.removeUsedByMap(from);
        }
        sampleDeps.addUsedByMap(to);
        _store.saveSampleDependencies(sampleFile, sampleDeps);
    }

}
