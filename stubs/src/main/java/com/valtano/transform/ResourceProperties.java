// Stand-in for the host's core editor services: the persistent properties the host keeps on workspace files
package com.valtano.transform;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class ResourceProperties {

    public static final QualifiedName REP_NODE_TYPE = new QualifiedName("com.valtano.transform", "repNodeType");

    public String getPersistentProperty(IResource resource, QualifiedName name) throws CoreException {
        return resource.getPersistentProperty(name);
    }

    public void setPersistentProperty(IResource resource, QualifiedName name, String value) throws CoreException {
        resource.setPersistentProperty(name, value);
    }
}
