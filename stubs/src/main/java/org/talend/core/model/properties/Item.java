// Stand-in for the host studio's Item (org.talend.core.model.properties): an object of the repository.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface Item extends EObject {

    Property getProperty();

    void setProperty(Property value);

    ItemState getState();

    void setState(ItemState value);

    EObject getParent();

    void setParent(EObject value);

    String getFileExtension();

    void setFileExtension(String value);

    boolean isNeedVersion();

    void setNeedVersion(boolean value);
}
