// Stand-in for the host studio's RemoteUnLockAction (org.talend.repository.remoteprovider.actions).
package org.talend.repository.remoteprovider.actions;

public class RemoteUnLockAction {
}
