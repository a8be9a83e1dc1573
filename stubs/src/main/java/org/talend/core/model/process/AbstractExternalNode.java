// Stand-in for the host studio's AbstractExternalNode (org.talend.core.model.process): the base of a plug-in node.
// It holds the drawn node it stands for and its connections; the plug-in overrides the editor hooks.
package org.talend.core.model.process;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.components.IODataComponent;

public abstract class AbstractExternalNode extends AbstractNode implements IExternalNode {

    /** The node drawn in the job that this plug-in node works for. */
    protected INode originalNode;

    private IExternalData externalData;

    private IMapperModel internalMapperModel;

    @Override
    public void initialize() {
    }

    @Override
    public int open(Display display) {
        return SWT.CANCEL;
    }

    @Override
    public int open(Composite parent) {
        return SWT.CANCEL;
    }

    @Override
    public List<Problem> getProblems() {
        return new ArrayList<>();
    }

    @Override
    public IExternalData getExternalData() {
        return externalData;
    }

    @Override
    public void setExternalData(IExternalData externalData) {
        this.externalData = externalData;
    }

    @Override
    public IExternalData getTMapExternalData() {
        return externalData;
    }

    @Override
    public IMapperModel getInternalMapperModel() {
        return internalMapperModel;
    }

    @Override
    public void setInternalMapperModel(IMapperModel mapperModel) {
        this.internalMapperModel = mapperModel;
    }

    @Override
    public IComponentDocumentation getComponentDocumentation(String componentName, String tempFolderPath) {
        return null;
    }

    @Override
    public IExternalNode getExternalNode() {
        return this;
    }

    @Override
    public void metadataInputChanged(IODataComponent dataComponent, String connectionToApply) {
    }

    @Override
    public void metadataOutputChanged(IODataComponent dataComponent, String connectionToApply) {
    }

    @Override
    public void addInput(IConnection connection) {
        attach(getIncomingConnections(), connection);
    }

    @Override
    public void removeInput(IConnection connection) {
        getIncomingConnections().remove(connection);
    }

    @Override
    public void addOutput(IConnection connection) {
        attach(getOutgoingConnections(), connection);
    }

    @Override
    public void removeOutput(IConnection connection) {
        getOutgoingConnections().remove(connection);
    }

    @SuppressWarnings("unchecked")
    private static void attach(List<? extends IConnection> connections, IConnection connection) {
        if (!connections.contains(connection)) {
            ((List<IConnection>) connections).add(connection);
        }
    }

    @Override
    public void renameInputConnection(String oldName, String newName) {
    }

    @Override
    public void renameOutputConnection(String oldName, String newName) {
    }

    /** Renames a connection in the parameter values that name it. */
    @Override
    public void renameData(String oldName, String newName) {
        for (IElementParameter parameter : getElementParameters()) {
            if (oldName.equals(parameter.getValue())) {
                parameter.setValue(newName);
            }
        }
    }

    protected void renameMetadataColumnName(String tableName, String oldColumnName, String newColumnName) {
    }

    @Override
    public boolean hasConnectionUpdates() {
        return false;
    }

    @Override
    public INode getOriginalNode() {
        return originalNode;
    }

    @Override
    public void setOriginalNode(INode originalNode) {
        this.originalNode = originalNode;
    }

    @Override
    public String escapeString(String str) {
        return str;
    }
}
