// Stand-in for the host studio's ConnectionItem (org.talend.core.model.properties): an item holding a metadata connection.
package org.talend.core.model.properties;

import org.talend.core.model.metadata.builder.connection.Connection;

public interface ConnectionItem extends Item {

    Connection getConnection();

    void setConnection(Connection value);
}
