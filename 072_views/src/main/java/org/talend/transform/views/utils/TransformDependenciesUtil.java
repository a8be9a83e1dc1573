package org.talend.transform.views.utils;

import com.valtano.base.ExternalNodeListener;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.transform.views.ListenerInstaller;
import org.talend.transform.views.TalendMainNodeListener;

/**
 * The files an item's file references, directly or through other files (a map's structures, the
 * maps it calls), as the host's node listener finds them.
 */
public class TransformDependenciesUtil {

    /** Empty for a folder, while the host has not given its node listener, or when the file cannot be read. */
    public static Set<IFile> getDependencies(IResource resource) {
        TalendMainNodeListener listener = ListenerInstaller.getMainNodeListener();
        ExternalNodeListener external = listener == null ? null : listener.getExternalNodeListener();
        if (external == null || !(resource instanceof IFile)) {
            return Collections.emptySet();
        }
        try {
            return external.findTransitivelyReferencedFiles((IFile) resource);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
            return Collections.emptySet();
        }
    }
}
