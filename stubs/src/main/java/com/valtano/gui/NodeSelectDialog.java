// Stand-in for the host's GUI helpers: a dialog that selects a node under a root node
package com.valtano.gui;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ListDialog;

import com.valtano.base.BaseNode;

public class NodeSelectDialog extends ListDialog {

    /**
     * The nodes offered are the root's descendants; the style is the host's kind of node shown.
     */
    public NodeSelectDialog(BaseNode root, String title, int style) {
        super(Display.getDefault().getActiveShell());
        setTitle(title);
        setContentProvider(ArrayContentProvider.getInstance());
        setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((BaseNode) element).getPathToRoot();
            }
        });
        java.util.List<BaseNode> nodes = new java.util.ArrayList<>();
        collect(root, nodes);
        setInput(nodes);
    }

    private static void collect(BaseNode node, java.util.List<BaseNode> nodes) {
        for (BaseNode child : node.getChildren()) {
            nodes.add(child);
            collect(child, nodes);
        }
    }

    public Object getFirstResult() {
        Object[] result = getResult();
        return result == null || result.length == 0 ? null : result[0];
    }
}
