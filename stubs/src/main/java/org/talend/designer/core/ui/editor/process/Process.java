// Stand-in for the host studio's Process (org.talend.designer.core.ui.editor.process): a job of the designer,
// with its nodes, contexts and stored property.
package org.talend.designer.core.ui.editor.process;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.core.model.process.Element;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.ui.editor.properties.controllers.EmptyContextManager;

public class Process extends Element implements IProcess2 {

    private final Property property;

    private final List<INode> nodes = new ArrayList<>();

    private final Set<String> uniqueConnectionNames = new HashSet<>();

    private IContextManager contextManager = new EmptyContextManager();

    public Process(Property property) {
        this.property = property;
    }

    @Override
    public Property getProperty() {
        return property;
    }

    @Override
    public String getId() {
        return property == null ? null : property.getId();
    }

    @Override
    public String getName() {
        return property == null ? null : property.getLabel();
    }

    @Override
    public String getElementName() {
        return getName();
    }

    @Override
    public List<INode> getGraphicalNodes() {
        return nodes;
    }

    @Override
    public List<INode> getGeneratingNodes() {
        // Returns the very list of graphical nodes in this stub, whereas the studio builds its
        // generating nodes apart from the drawn ones, for example with joblets expanded.
        return nodes;
    }

    @Override
    public List<INode> getAllNodesOfType(String componentName) {
        List<INode> result = new ArrayList<>();
        for (INode node : nodes) {
            if (node.getComponent() != null && componentName.equals(node.getComponent().getName())) {
                result.add(node);
            }
        }
        return result;
    }

    @Override
    public IContextManager getContextManager() {
        return contextManager;
    }

    public void setContextManager(IContextManager contextManager) {
        this.contextManager = contextManager;
    }

    public void addUniqueConnectionName(String name) {
        uniqueConnectionNames.add(name);
    }

    @Override
    public void removeUniqueConnectionName(String uniqueConnectionName) {
        uniqueConnectionNames.remove(uniqueConnectionName);
    }

    @Override
    public boolean isRefactoringToJoblet() {
        return false;
    }
}
