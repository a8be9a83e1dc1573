// Stand-in for the host studio's ICreatingItemActionHandler (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public interface ICreatingItemActionHandler {
}
