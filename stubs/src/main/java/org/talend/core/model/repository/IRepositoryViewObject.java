// Stand-in for the host studio's IRepositoryViewObject (org.talend.core.model.repository): an item as the
// repository view shows it.
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;

public interface IRepositoryViewObject {

    String getId();

    String getLabel();

    String getVersion();

    /** The item's folder below its type's folder. */
    String getPath();

    Property getProperty();

    ERepositoryObjectType getRepositoryObjectType();

    boolean isDeleted();
}
