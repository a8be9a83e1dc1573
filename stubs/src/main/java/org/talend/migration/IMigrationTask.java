// Stand-in for the host studio's IMigrationTask (org.talend.migration): a task that updates a project's content.
package org.talend.migration;

import java.util.Date;

public interface IMigrationTask {

    /** What a migration did. */
    enum ExecutionResult {
        SUCCESS_WITH_ALERT,
        SUCCESS_NO_ALERT,
        NOTHING_TO_DO,
        SKIPPED,
        FAILURE
    }

    /** When the task was written; tasks run in this order. */
    Date getOrder();
}
