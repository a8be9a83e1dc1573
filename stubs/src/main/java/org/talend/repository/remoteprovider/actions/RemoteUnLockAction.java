// Stand-in for the host studio's RemoteUnLockAction (org.talend.repository.remoteprovider.actions): unlocks items on
// a shared repository server. No such server is here: the hooks do nothing.
package org.talend.repository.remoteprovider.actions;

public class RemoteUnLockAction {

    public void activateHook() {
    }

    public void desactivateHook() {
    }
}
