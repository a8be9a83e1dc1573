/*
 * Base for commands that act on a single node: it keeps the node given at construction and returns
 * it to subclasses through getNode.
 */
package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.FlatteningModel;

public abstract class REMNodeCommand extends REMCommand {
	
	private FlattenNode node;	

	protected REMNodeCommand(FlatteningModel model, FlattenNode node) {
		super(model);
		this.node = node;
	}
	
	protected FlattenNode getNode() {
		return node;
	}

}
