// Stand-in for the host's sample document nodes: the documents of a reference
package com.valtano.transform.doc;

import org.eclipse.core.resources.IResource;

import com.valtano.base.BaseNode;

public class DocHelper {

    public static IResource[] getDocList(DocRefNode docRef, BaseNode holder) {
        return docRef == null ? new IResource[0] : docRef.getDocs().toArray(new IResource[0]);
    }
}
