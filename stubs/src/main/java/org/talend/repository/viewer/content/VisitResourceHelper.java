// Stand-in for the host studio's VisitResourceHelper (org.talend.repository.viewer.content): tells whether a change
// of the workspace concerns files the repository view shows.
package org.talend.repository.viewer.content;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

public class VisitResourceHelper {

    private final IResourceDelta delta;

    public VisitResourceHelper(IResourceDelta delta) {
        this.delta = delta;
    }

    /** Whether the change holds a file this helper takes as valid. */
    public boolean valid() {
        boolean[] found = new boolean[1];
        try {
            delta.accept(d -> {
                if (d.getResource().getType() == IResource.FILE && isValidFileResource(d.getResource())) {
                    found[0] = true;
                }
                return !found[0];
            });
        } catch (CoreException e) {
            return false;
        }
        return found[0];
    }

    protected boolean isValidFileResource(IResource resource) {
        return true;
    }
}
