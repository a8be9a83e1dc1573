// Stand-in for the host studio's ICreatingItemActionHandler (org.talend.repository.ui.creating): what an entry of
// the "create" menu runs.
package org.talend.repository.ui.creating;

public interface ICreatingItemActionHandler {

    String getId();

    void handleAction();
}
