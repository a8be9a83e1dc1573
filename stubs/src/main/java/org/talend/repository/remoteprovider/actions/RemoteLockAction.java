// Stand-in for the host studio's RemoteLockAction (org.talend.repository.remoteprovider.actions): locks items on a
// shared repository server. No such server is here: the hooks do nothing.
package org.talend.repository.remoteprovider.actions;

public class RemoteLockAction {

    public void activateHook() {
    }

    public void desactivateHook() {
    }
}
