package org.talend.transform.views.actions;

import org.talend.repository.RepositoryWorkUnit;

/**
 * A transform action whose changes the repository commits as one unit: doRun runs inside a
 * repository work unit named after the action, with the workspace files it changes counted in.
 */
public abstract class AbsSvnAutoCommitAction extends AbstractTransfromBaseAction {

    @Override
    public void run() {
        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>(getText(), this) {

            @Override
            protected void run() {
                doRun();
            }
        };
        workUnit.setFilesModifiedOutsideOfRWU(true);
        factory.executeRepositoryWorkUnit(workUnit);
    }
}
