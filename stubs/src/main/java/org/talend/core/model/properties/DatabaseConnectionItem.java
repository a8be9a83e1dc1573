// Stand-in for the host studio's DatabaseConnectionItem (org.talend.core.model.properties): an item holding a database connection.
package org.talend.core.model.properties;

public interface DatabaseConnectionItem extends ConnectionItem {
}
