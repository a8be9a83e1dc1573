// Stand-in for the host studio's ICreatingItemProvider (org.talend.repository.ui.creating): a plug-in's entries of
// the "create" menu and their handlers.
package org.talend.repository.ui.creating;

import java.util.Collection;

public interface ICreatingItemProvider {

    Collection<ICreatingItem> getCreatingItems();

    Collection<ICreatingItemActionHandler> getActionHandlers();
}
