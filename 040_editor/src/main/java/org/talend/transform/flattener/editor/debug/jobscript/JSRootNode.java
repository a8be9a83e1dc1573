/*
 * Top of a job script tree. It writes every component and then every connection, each in the order
 * added, with no block of its own around them.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public class JSRootNode extends AbstractJSNode {
	
	private List<JSComponentNode> components = new ArrayList<JSComponentNode>();
	private List<JSConnectionNode> connections = new ArrayList<JSConnectionNode>();

	public JSRootNode() {
		super();
	}

	public void addComponent(JSComponentNode comp) {
		components.add(comp);
	}

	public void addConnection(JSConnectionNode conn) {
		connections.add(conn);
	}
	
	@Override
	public void populateScript(JSBuilder builder) {
		for (JSComponentNode comp : components) {
			comp.populateScript(builder);
		}
		// Every component block is complete before any connection is written.
		for (JSConnectionNode conn : connections) {
			conn.populateScript(builder);
		}
	}

}
