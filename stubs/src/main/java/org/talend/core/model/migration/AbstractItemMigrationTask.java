// Stand-in for the host studio's AbstractItemMigrationTask (org.talend.core.model.migration).
package org.talend.core.model.migration;

public abstract class AbstractItemMigrationTask {
}
