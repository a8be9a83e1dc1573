// Stand-in for the host studio's IContextManager (org.talend.core.model.process): the contexts of a job.
package org.talend.core.model.process;

import java.util.List;

public interface IContextManager {

    List<IContext> getListContext();

    IContext getContext(String name);

    IContext getDefaultContext();

    void addContextListener(IContextListener listener);

    void removeContextListener(IContextListener listener);
}
