/*
 * Palette creation factory that builds a new Node for a map component. When a map resource has
 * been set, it labels the node with the resource's file name without extension and fills HMAP_PATH
 * with the quoted path relative to the current project. HMapNodeHandler creates it and calls
 * setResource before the editor asks for the new object.
 */
package org.talend.transform.components;

import com.valtano.base.BaseTypeNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.PaletteComponentFactory;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.components.utils.TDMProjectUtils;

public class HMapComponentFactory extends PaletteComponentFactory {

    private IResource resource;

    public HMapComponentFactory(IComponent c) {
        super(c);
    }

    @Override
    public Object getNewObject() {
        Node node = new Node(component);

        // Without a resource, the node keeps the component's default label and path.
        if (resource != null) {
            // For example, a resource at /P/maps/Order.xml gives the label Order.
            node.setPropertyValue(EParameterName.LABEL.getName(), resource.getFullPath().removeFileExtension().lastSegment());
            IPath path = resource.getFullPath();
            path = BaseTypeNode.removeExtensionStatic(path);
            IElementParameter elementParameter = node.getElementParameter("HMAP_PATH"); //$NON-NLS-1$
            if (elementParameter != null) {
                // The quotes are stripped again by ExportDependencyProvider's getRefProjectNames
                // with removeQuotes when it reads the path.
                elementParameter.setValue(TalendTextUtils.addQuotes(TDMProjectUtils.getCurrentProjectRelativePath(resource)));
            }
        }
        return node;
    }

    public IResource getResource() {
        return resource;
    }

    public void setResource(IResource resource) {
        this.resource = resource;
    }
}
