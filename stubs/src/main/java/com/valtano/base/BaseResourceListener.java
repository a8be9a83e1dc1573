// Stand-in for the host's node framework: told of workspace files deleted or moved
package com.valtano.base;

import org.eclipse.core.runtime.IPath;

public interface BaseResourceListener {

    void deleted(IPath deletedFilePath);

    void moved(IPath movedTo, IPath movedFrom);
}
