// Stand-in for the host studio's AbstractNode (org.talend.core.model.process): a job node that holds its
// component, process, parameters, schemas and connections.
package org.talend.core.model.process;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;

public abstract class AbstractNode extends Element implements INode {

    private IComponent component;

    private String uniqueName;

    private String label;

    private IProcess process;

    private List<IConnection> incomingConnections = new ArrayList<>();

    private List<IConnection> outgoingConnections = new ArrayList<>();

    private List<IMetadataTable> metadataList = new ArrayList<>();

    private List<INodeConnector> connectors = new ArrayList<>();

    private IExternalNode externalNode;

    private boolean activate = true;

    private boolean virtualGenerateNode;

    private INode realGraphicalNode;

    @Override
    public IComponent getComponent() {
        return component;
    }

    public void setComponent(IComponent component) {
        this.component = component;
    }

    @Override
    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    @Override
    public String getElementName() {
        return getUniqueName();
    }

    @Override
    public String getLabel() {
        return label != null ? label : uniqueName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    public void setProcess(IProcess process) {
        this.process = process;
    }

    @Override
    public List<? extends IConnection> getIncomingConnections() {
        return incomingConnections;
    }

    public void setIncomingConnections(List<? extends IConnection> connections) {
        this.incomingConnections = new ArrayList<>(connections);
    }

    @Override
    public List<? extends IConnection> getOutgoingConnections() {
        return outgoingConnections;
    }

    public void setOutgoingConnections(List<? extends IConnection> connections) {
        this.outgoingConnections = new ArrayList<>(connections);
    }

    @Override
    public List<IMetadataTable> getMetadataList() {
        return metadataList;
    }

    @Override
    public void setMetadataList(List<IMetadataTable> metadataList) {
        this.metadataList = metadataList;
    }

    public List<? extends INodeConnector> getListConnector() {
        return connectors;
    }

    public void setListConnector(List<? extends INodeConnector> connectors) {
        this.connectors = new ArrayList<>(connectors);
    }

    @Override
    public INodeConnector getConnectorFromName(String connectorName) {
        for (INodeConnector connector : connectors) {
            if (connector.getName().equals(connectorName)) {
                return connector;
            }
        }
        return null;
    }

    @Override
    public IExternalNode getExternalNode() {
        return externalNode;
    }

    public void setExternalNode(IExternalNode externalNode) {
        this.externalNode = externalNode;
    }

    @Override
    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    @Override
    public boolean isVirtualGenerateNode() {
        return virtualGenerateNode;
    }

    public void setVirtualGenerateNode(boolean virtualGenerateNode) {
        this.virtualGenerateNode = virtualGenerateNode;
    }

    /** The node drawn in the job that this generated node stands for; the node itself when it is drawn. */
    public INode getRealGraphicalNode() {
        return realGraphicalNode != null ? realGraphicalNode : this;
    }

    public void setRealGraphicalNode(INode realGraphicalNode) {
        this.realGraphicalNode = realGraphicalNode;
    }
}
