// Stand-in for the host's file-type handler extension point: a handler of files that the host does not read itself
package com.valtano.base.file;

import org.eclipse.core.resources.IFile;

public interface TransformFileHandler {

    default boolean isDefaultHandler(IFile file) {
        return false;
    }

    boolean isExternal(IFile file);

    boolean isDeleted(IFile file);

    void created(IFile file);

    void saved(IFile file);

    void deleted(IFile file);

    void postSaved(IFile file);
}
