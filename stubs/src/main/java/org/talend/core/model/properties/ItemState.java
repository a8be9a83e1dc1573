// Stand-in for the host studio's ItemState (org.talend.core.model.properties): where an item is and whether it is
// deleted or locked.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface ItemState extends EObject {

    String getPath();

    void setPath(String value);

    boolean isDeleted();

    void setDeleted(boolean value);

    boolean isLocked();

    void setLocked(boolean value);
}
