// Stand-in for the host studio's Folder (org.talend.core.model.repository): a repository folder, through the
// property of its folder item.
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;

public class Folder extends RepositoryObject {

    private final ERepositoryObjectType type;

    public Folder(Property property, ERepositoryObjectType type) {
        super(property);
        this.type = type;
    }

    public ERepositoryObjectType getContentType() {
        return type;
    }
}
