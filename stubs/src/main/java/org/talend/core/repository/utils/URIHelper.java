// Stand-in for the host studio's URIHelper (org.talend.core.repository.utils): turns workspace paths into EMF
// platform URIs and back.
package org.talend.core.repository.utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public final class URIHelper {

    private URIHelper() {
    }

    public static URI convert(IPath path) {
        return URI.createPlatformResourceURI(path.toString(), false);
    }

    public static IPath convert(URI uri) {
        if (uri.isPlatformResource()) {
            return new Path(uri.toPlatformString(true));
        }
        return new Path(uri.isFile() ? uri.toFileString() : uri.path());
    }
}
