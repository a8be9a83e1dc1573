// Stand-in for the host's runtime model: a resource listener that does nothing until a method is overridden
package com.valtano.transform.runtime;

import org.eclipse.core.runtime.IPath;

import com.valtano.base.BaseResourceListener;

public class ResourceListenerAdapter implements BaseResourceListener {

    @Override
    public void deleted(IPath deletedFilePath) {
    }

    @Override
    public void moved(IPath movedTo, IPath movedFrom) {
    }
}
