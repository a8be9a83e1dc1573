// Stand-in for the host studio's CoreRuntimePlugin (org.talend.core.runtime): the session context and the repository.
package org.talend.core.runtime;

import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * Plain singleton here, not a platform-started plug-in; its context gets a new RepositoryContext.
 */
public final class CoreRuntimePlugin {

    private static final CoreRuntimePlugin INSTANCE = new CoreRuntimePlugin();

    private final Context context = new Context();

    private CoreRuntimePlugin() {
        context.putProperty(Context.REPOSITORY_CONTEXT_KEY, new RepositoryContext());
    }

    public static CoreRuntimePlugin getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }
}
