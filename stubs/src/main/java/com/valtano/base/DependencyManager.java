// Stand-in for the host's node framework: the dependencies between files (a map's structures), which it gives the studio's listener as the host's node listener, and the listeners of file deletions and moves
package com.valtano.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.valtano.transform.editor.dsql.DsqlMapFileUtils;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

public class DependencyManager implements ExternalNodeListener {

    private final List<BaseResourceListener> _listeners = new CopyOnWriteArrayList<>();

    private final RuntimeEngineInternal _runtime;

    private boolean _registered;

    public DependencyManager(RuntimeEngineInternal runtime) {
        _runtime = runtime;
    }

    /**
     * The files that the file references, directly or through the files it references: a map's input and output
     * structures (a DSQL map's structure paths, else the structures of the runtime's map of the file).
     */
    @Override
    public Set<IFile> findTransitivelyReferencedFiles(IFile file) throws CoreException {
        Set<IFile> files = new LinkedHashSet<>();
        addReferencedFiles(file, files);
        files.remove(file);
        return files;
    }

    private void addReferencedFiles(IFile file, Set<IFile> files) throws CoreException {
        for (IFile referenced : findReferencedFiles(file)) {
            if (files.add(referenced)) {
                addReferencedFiles(referenced, files);
            }
        }
    }

    private Set<IFile> findReferencedFiles(IFile file) throws CoreException {
        Set<IFile> files = new LinkedHashSet<>();
        if (DsqlMapFileUtils.isDsqlMap(file)) {
            JSONObject map;
            try (InputStream in = file.getContents()) {
                map = new JSONObject(new JSONTokener(in));
            } catch (IOException e) {
                throw new CoreException(Status.error(file.getFullPath() + ": " + e.getMessage(), e));
            }
            for (String side : new String[] { "inputStructurePath", "outputStructurePath" }) {
                if (map.has(side)) {
                    files.add(file.getWorkspace().getRoot().getFile(new Path(map.getString(side))));
                }
            }
        } else if (_runtime.findMainNode(file) instanceof MapNode map) {
            for (StructNode struct : new StructNode[] { map.getInputStruct(), map.getOutputStruct() }) {
                if (struct != null && struct.getResource() != null) {
                    files.add(struct.getResource());
                }
            }
        }
        return files;
    }

    /**
     * The host's project properties of the imported files: the stand-in keeps none, so there is nothing to merge.
     */
    @Override
    public void processImportIntoProject(IProject project, Map<IPath, Set<IPath>> importedPaths) {
    }

    public void addResourceListener(BaseResourceListener listener) {
        _listeners.add(listener);
        if (!_registered) {
            try {
                ResourcesPlugin.getWorkspace().addResourceChangeListener(this::resourceChanged,
                        IResourceChangeEvent.POST_CHANGE);
                _registered = true;
            } catch (IllegalStateException e) {
                // no workspace: no change is told
            }
        }
    }

    public void removeResourceListener(BaseResourceListener listener) {
        _listeners.remove(listener);
    }

    private void resourceChanged(IResourceChangeEvent event) {
        try {
            event.getDelta().accept(delta -> {
                if (delta.getKind() == IResourceDelta.REMOVED) {
                    for (BaseResourceListener l : _listeners) {
                        if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
                            l.moved(delta.getMovedToPath(), delta.getFullPath());
                        } else {
                            l.deleted(delta.getFullPath());
                        }
                    }
                }
                return true;
            });
        } catch (CoreException e) {
            // a delta that cannot be read tells nothing
        }
    }
}
