/*
 * Refreshes a node's mapper component through the editor from Editor.getOrCreateEditor whenever
 * the node is checked, provided its external node is a MapperComponent.
 */
package org.talend.transform.components;

import com.valtano.transform.editor.Editor;

import org.talend.commons.CommonsPlugin;
import org.talend.designer.core.ICheckNodesService;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.component.thmap.MapperComponent;

public class CheckMapperService implements ICheckNodesService {

    @Override
    public void checkNode(Node node) {
        // Headless runs skip the update entirely, so no editor is requested when there is no UI.
        if (!CommonsPlugin.isHeadless()) {
            if (node.getExternalNode() instanceof MapperComponent) {
                MapperComponent mapperComponent = (MapperComponent) node.getExternalNode();
                mapperComponent.update(Editor.getOrCreateEditor(), node);
            }
        }
    }

}
