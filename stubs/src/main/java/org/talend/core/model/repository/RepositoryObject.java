// Stand-in for the host studio's RepositoryObject (org.talend.core.model.repository): a repository object made
// from a property.
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;

public class RepositoryObject extends RepositoryViewObject {

    public RepositoryObject(Property property) {
        super(property);
    }
}
