/*
 * Top of the job script tree. It holds components and connections and writes every component
 * before any connection, each list in the order added. It opens no section of its own.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public class JSRootNode extends AbstractJSNode {

    private List<JSComponentNode> components = new ArrayList<JSComponentNode>();

    private List<JSConnectionNode> connections = new ArrayList<JSConnectionNode>();

    public void addComponent(JSComponentNode component) {
        components.add(component);
    }

    public void addConnection(JSConnectionNode connection) {
        connections.add(connection);
    }

    @Override
    public void populateScript(JSBuilder builder) {
        for (JSComponentNode component : components) {
            component.populateScript(builder);
        }

        // Connections come after all components, so the components named as source and target are
        // already written.
        for (JSConnectionNode connection : connections) {
            connection.populateScript(builder);
        }
    }

}
