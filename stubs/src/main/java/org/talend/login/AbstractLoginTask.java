// Stand-in for the host studio's AbstractLoginTask (org.talend.login): work run when the user logs on to a project.
package org.talend.login;

import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class AbstractLoginTask implements IRunnableWithProgress {

    /** Whether the task runs at every logon, not only the first. */
    public boolean isRequiredAlways() {
        return false;
    }
}
