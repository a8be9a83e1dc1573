// Stand-in for the host studio's RepositoryContext (org.talend.core.context): the user and the mode of the
// repository session. The stand-in's repository is local: it is never offline.
package org.talend.core.context;

import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;

public class RepositoryContext {

    private User user;

    private boolean editableAsReadOnly;

    public User getUser() {
        if (user == null) {
            user = PropertiesFactory.eINSTANCE.createUser();
            user.setLogin(System.getProperty("user.name")); //$NON-NLS-1$
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isEditableAsReadOnly() {
        return editableAsReadOnly;
    }

    public void setEditableAsReadOnly(boolean editableAsReadOnly) {
        this.editableAsReadOnly = editableAsReadOnly;
    }

    public boolean isOffline() {
        return false;
    }
}
