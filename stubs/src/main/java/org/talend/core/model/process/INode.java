// Stand-in for the host studio's INode (org.talend.core.model.process): a component placed in a job.
package org.talend.core.model.process;

import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;

public interface INode extends IElement {

    IComponent getComponent();

    String getUniqueName();

    String getLabel();

    IProcess getProcess();

    List<? extends IConnection> getIncomingConnections();

    List<? extends IConnection> getOutgoingConnections();

    List<IMetadataTable> getMetadataList();

    void setMetadataList(List<IMetadataTable> metadataList);

    IExternalNode getExternalNode();

    INodeConnector getConnectorFromName(String connectorName);

    boolean isActivate();

    boolean isVirtualGenerateNode();
}
