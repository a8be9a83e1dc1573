// Stand-in for the host studio's IProcess (org.talend.core.model.process): a job.
package org.talend.core.model.process;

import java.util.List;

public interface IProcess extends IElement {

    String getId();

    String getName();

    List<? extends INode> getGraphicalNodes();

    List<? extends INode> getGeneratingNodes();

    List<? extends INode> getAllNodesOfType(String componentName);

    IContextManager getContextManager();

    void removeUniqueConnectionName(String uniqueConnectionName);
}
