// Stand-in for the host studio's RepositoryViewObject (org.talend.core.model.repository): the view of an item
// through its property.
package org.talend.core.model.repository;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;

public class RepositoryViewObject implements IRepositoryViewObject {

    private final Property property;

    public RepositoryViewObject(Property property) {
        this.property = property;
    }

    @Override
    public String getId() {
        return property.getId();
    }

    @Override
    public String getLabel() {
        return property.getLabel();
    }

    @Override
    public String getVersion() {
        return property.getVersion();
    }

    @Override
    public String getPath() {
        Item item = property.getItem();
        return item == null ? "" : item.getState().getPath(); //$NON-NLS-1$
    }

    @Override
    public Property getProperty() {
        return property;
    }

    @Override
    public ERepositoryObjectType getRepositoryObjectType() {
        Item item = property.getItem();
        return item == null ? null : ERepositoryObjectType.getItemType(item);
    }

    @Override
    public boolean isDeleted() {
        Item item = property.getItem();
        return item != null && item.getState().isDeleted();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IRepositoryViewObject && getId() != null
                && getId().equals(((IRepositoryViewObject) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }
}
