// Stand-in for the host studio's ERepositoryStatus (org.talend.commons.runtime.model.repository): the state of a
// repository item (lock, messages), with the favourite mark the view sets on it.
package org.talend.commons.runtime.model.repository;

public enum ERepositoryStatus {
    DEFAULT,
    LOCK_BY_USER,
    LOCK_BY_OTHER,
    READ_ONLY,
    DELETED,
    WARN,
    ERROR;

    private boolean favorite;

    private boolean repoLocked;

    /** Whether the item can be changed now. */
    public boolean isEditable() {
        return this == DEFAULT || this == LOCK_BY_USER || this == WARN || this == ERROR;
    }

    /** Whether the item could be changed once its lock is taken. */
    public boolean isPotentiallyEditable() {
        return isEditable();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isRepoLocked() {
        return repoLocked;
    }

    public void setRepoLocked(boolean repoLocked) {
        this.repoLocked = repoLocked;
    }
}
