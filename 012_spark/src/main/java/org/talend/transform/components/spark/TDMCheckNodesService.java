/*
 * Runs the node check for Studio nodes whose external node is a TDMExternalNodeProvider: the node
 * is passed to that provider's current TDM node through update. Other nodes are ignored.
 */
package org.talend.transform.components.spark;

import org.talend.core.model.process.IExternalNode;
import org.talend.designer.core.ICheckNodesService;
import org.talend.designer.core.ui.editor.nodes.Node;

public class TDMCheckNodesService implements ICheckNodesService {

	@Override
	public void checkNode(Node node) {

		IExternalNode externalNode = node.getExternalNode();

		if (externalNode instanceof TDMExternalNodeProvider) {

			TDMExternalNodeProvider extNodeProvider = (TDMExternalNodeProvider) externalNode;

			ITDMExternalNode tdmNode = extNodeProvider.getCurrentTDMNode();
			tdmNode.update(node);
		}
	}

}
