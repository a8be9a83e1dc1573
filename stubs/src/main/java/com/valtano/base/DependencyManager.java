// Stand-in for the host's node framework: the dependencies between files (answered by the studio's listener when installed) and the listeners of file deletions and moves
package com.valtano.base;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class DependencyManager {

    private final List<BaseResourceListener> _listeners = new CopyOnWriteArrayList<>();

    private boolean _registered;

    public Set<IFile> findTransitivelyReferencedFiles(IFile file) throws CoreException {
        MainNodeListener listener = BaseTypeNode.getMainNodeListener();
        ExternalNodeListener external = listener == null ? null : listener.getExternalNodeListener();
        return external == null ? Collections.emptySet() : external.findTransitivelyReferencedFiles(file);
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
