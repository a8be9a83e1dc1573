// Stand-in for the host studio's PaletteComponentFactory (org.talend.designer.core.ui.editor): makes the node a
// palette entry drops.
package org.talend.designer.core.ui.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.talend.core.model.components.IComponent;
import org.talend.designer.core.ui.editor.nodes.Node;

public class PaletteComponentFactory implements CreationFactory {

    protected IComponent component;

    public PaletteComponentFactory(IComponent component) {
        this.component = component;
    }

    @Override
    public Object getNewObject() {
        return new Node(component);
    }

    @Override
    public Object getObjectType() {
        return component;
    }
}
