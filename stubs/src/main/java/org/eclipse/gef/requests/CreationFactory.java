// Stand-in for GEF's CreationFactory (org.eclipse.gef.requests), which no registry serves: makes the objects a
// palette entry drops.
package org.eclipse.gef.requests;

public interface CreationFactory {

    Object getNewObject();

    Object getObjectType();
}
