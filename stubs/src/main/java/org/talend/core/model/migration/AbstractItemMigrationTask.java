// Stand-in for the host studio's AbstractItemMigrationTask (org.talend.core.model.migration): a task that updates
// items of older versions, run on each item of a project when it is opened or imported.
package org.talend.core.model.migration;

import java.util.Date;

import org.talend.core.model.properties.Item;
import org.talend.migration.IMigrationTask;

public abstract class AbstractItemMigrationTask implements IMigrationTask {

    @Override
    public abstract Date getOrder();

    public abstract ExecutionResult execute(Item item);
}
