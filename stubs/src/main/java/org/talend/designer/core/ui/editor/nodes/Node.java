// Stand-in for the host studio's Node (org.talend.designer.core.ui.editor.nodes): a node of the job designer. It
// holds its component, parameters, schemas and connections; refreshing it runs the plug-ins' node checks.
package org.talend.designer.core.ui.editor.nodes;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.INode;
import org.talend.designer.core.ICheckNodesService;

public class Node extends AbstractNode {

    private INode jobletNode;

    public Node(IComponent component) {
        setComponent(component);
        if (component != null) {
            setUniqueName(component.getName() + "_1"); //$NON-NLS-1$
        }
    }

    public IExternalData getExternalData() {
        return getExternalNode() == null ? null : getExternalNode().getExternalData();
    }

    /** The joblet node this node was generated from, or null. */
    public INode getJobletNode() {
        return jobletNode;
    }

    public void setJobletNode(INode jobletNode) {
        this.jobletNode = jobletNode;
    }

    public void checkAndRefreshNode() {
        ICheckNodesService service = (ICheckNodesService) GlobalServiceRegister.getDefault()
                .getService(ICheckNodesService.class);
        if (service != null) {
            service.checkNode(this);
        }
    }
}
