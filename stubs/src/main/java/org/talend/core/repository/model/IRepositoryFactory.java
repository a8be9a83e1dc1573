// Stand-in for the host studio's IRepositoryFactory (org.talend.core.repository.model): the repository provider
// behind the proxy, here the local one, with its EMF resources.
package org.talend.core.repository.model;

import org.talend.core.repository.utils.XmiResourceManager;

public interface IRepositoryFactory {

    XmiResourceManager getResourceManager();
}
