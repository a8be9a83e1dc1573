// Stand-in for the host studio's RepositoryWorkUnit (org.talend.repository): work that the repository runs as
// one unit.
package org.talend.repository;

import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;

/**
 * Here executeRun only calls run, and the two flags are stored but act on nothing, while the
 * studio's repository runs each unit as one transaction.
 */
public abstract class RepositoryWorkUnit<T> {

    private final String name;

    private final Object startingPoint;

    private boolean filesModifiedOutsideOfRWU;

    private boolean forceTransaction;

    public RepositoryWorkUnit(String name) {
        this(name, null);
    }

    public RepositoryWorkUnit(String name, Object startingPoint) {
        this.name = name;
        this.startingPoint = startingPoint;
    }

    protected abstract void run() throws LoginException, PersistenceException;

    /** Runs the work; called by the repository. */
    public void executeRun() throws LoginException, PersistenceException {
        run();
    }

    public String getName() {
        return name;
    }

    public Object getStartingPoint() {
        return startingPoint;
    }

    public boolean isFilesModifiedOutsideOfRWU() {
        return filesModifiedOutsideOfRWU;
    }

    public void setFilesModifiedOutsideOfRWU(boolean filesModifiedOutsideOfRWU) {
        this.filesModifiedOutsideOfRWU = filesModifiedOutsideOfRWU;
    }

    public boolean isForceTransaction() {
        return forceTransaction;
    }

    public void setForceTransaction(boolean forceTransaction) {
        this.forceTransaction = forceTransaction;
    }
}
