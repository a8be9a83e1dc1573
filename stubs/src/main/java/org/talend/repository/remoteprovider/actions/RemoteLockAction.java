// Stand-in for the host studio's RemoteLockAction (org.talend.repository.remoteprovider.actions).
package org.talend.repository.remoteprovider.actions;

public class RemoteLockAction {
}
