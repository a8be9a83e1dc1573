// Stand-in for the host studio's NodeType (org.talend.designer.core.model.utils.emf.talendfile): a stored job node.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A stored node: a component name and a parameter list that starts empty.
 */
public class NodeType {

    private String componentName;

    private final EList<ElementParameterType> elementParameter = new BasicEList<>();

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public EList<ElementParameterType> getElementParameter() {
        return elementParameter;
    }
}
