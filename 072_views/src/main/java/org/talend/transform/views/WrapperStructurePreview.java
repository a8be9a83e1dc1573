/*
 * Shows a read-only tree preview of how a set of connections is wrapped. Under a fixed "root" node
 * there is one node per connection, holding a record node and a single italic description line.
 * createInput turns the connection map into a private Node tree; NodeContentProvider walks that
 * tree and NodeLabelProvider draws it. refreshContents only updates the viewer once createControl
 * has built it; before that it just stores the map for later. Child order follows the map's
 * iteration order, and the default LinkedHashMap keeps insertion order.
 */
package org.talend.transform.views;

import com.valtano.gui.theme.ThemeServiceUtils;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.talend.core.model.process.IConnection;

public class WrapperStructurePreview {

    private static final String ROOT = "root"; //$NON-NLS-1$
    private static final String RECORD = "Record"; //$NON-NLS-1$


    /**
     * ROOT marks the invisible viewer input, STRUCT nodes get the element icon, and SUB_STRUCT
     * nodes are drawn italic in a themed colour with no icon.
     */
    private enum NodeType { ROOT, STRUCT, SUB_STRUCT };

    /**
     * Replaced by reference in the constructor and in refreshContents. An empty map yields only
     * the "root" node; a null map makes createInput throw when it iterates.
     */
    private Map<IConnection, StructNode> connections = new LinkedHashMap<IConnection, StructNode>();

    private TreeViewer treeViewer;
    
    /**
     * The no-argument constructor runs first, so the field's initial empty map is then replaced by
     * the caller's map.
     */
    public WrapperStructurePreview(Map<IConnection, StructNode> pConnections) {
        this();
        connections = pConnections;
    }

    public WrapperStructurePreview() {
    }

    public Control createControl(Composite parent, int style) {
        treeViewer = new TreeViewer(parent, style);
        Tree tree = treeViewer.getTree();
        tree.setHeaderVisible(false);
        tree.setLinesVisible(false);


        treeViewer.setContentProvider(new NodeContentProvider());
        treeViewer.setLabelProvider(new NodeLabelProvider());
        treeViewer.setInput(createInput());
        treeViewer.expandAll();

        // Disabling the parent makes the preview non-interactive; this also affects every other
        // control in that parent.
        parent.setEnabled(false);

        return tree;
    }

    /**
     * Before createControl, treeViewer is null, so only the map is stored and it is used once the
     * control is built.
     */
    public void refreshContents(Map<IConnection, StructNode> connectionsStructs) {
        this.connections = connectionsStructs;
        if (treeViewer != null) {
            treeViewer.setInput(createInput());
            treeViewer.expandAll();
            // Forces pending paint requests of the tree's parent to be processed right away.
            treeViewer.getTree().getParent().update();
        }
    }

    /**
     * Example: a single entry for connection "row1" with a null struct gives root > row1 >
     * row1Record > the sub-struct message bound with "row1". With a struct, the record node takes
     * the name of the struct's root element, and the message is bound with the struct's name. The
     * returned node is the ROOT-type input, and its only child is the visible "root".
     */
    private Node createInput() {
        Node input = new Node(NodeType.ROOT, null);
        Node root = createNode(input, ROOT, NodeType.STRUCT);
        for (Map.Entry<IConnection, StructNode> connectionStruct : connections.entrySet()) {
            IConnection connection = connectionStruct.getKey();
            StructNode struct = connectionStruct.getValue();
            Node connectionNode = createNode(root, connection.getName(), NodeType.STRUCT);
            Node recordNode = null;
            if (struct == null) {
                recordNode = createNode(connectionNode, connection.getName() + RECORD, NodeType.STRUCT);
                createNode(recordNode, NLS.bind(Messages.WrapperStructurePreview_wrapped_sub_struct_desc, connection.getName()), NodeType.SUB_STRUCT);
            } else {
                recordNode = createNode(connectionNode, struct.getRootElem().getName(), NodeType.STRUCT);
                createNode(recordNode, NLS.bind(Messages.WrapperStructurePreview_wrapped_inherited_struct_desc, struct.getName()), NodeType.SUB_STRUCT);
            }
        }
        return input;
    }

    /**
     * Links the child to the parent in both directions so the content provider's getParent can
     * walk back up.
     */
    private Node createNode(Node parent, String name, NodeType type) {
        Node node = new Node(type, name);
        linkNodes(parent, node);
        return node;
    }

    private void linkNodes(Node parent, Node child) {
        parent.addChild(child);
        child.setParent(parent);
    }

    private static class Node {

        private String name;
        private NodeType type;
        private Node parent;
        private List<Node> children = new ArrayList<Node>();

        public Node(NodeType type, String name) {
            this.type = type;
            this.name = name;
        }

        public Node getParent() {
            return parent;
        }

        public void setParent(Node parent) {
            this.parent = parent;
        }

        public String getName() {
            return this.name;
        }

        public NodeType getType() {
            return this.type;
        }

        public void addChild(Node child) {
            children.add(child);
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        /**
         * Returns a new array on each call, so the viewer never holds the live children list.
         */
        public Node[] getChildren() {
            return children.toArray(new Node[children.size()]);
        }
    }

    private static class NodeContentProvider implements ITreeContentProvider {

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getChildren(Object obj) {
            return ((Node)obj).getChildren();
        }

        /**
         * For the input node this returns its children, so the ROOT-type input itself is never
         * shown and "root" appears at top level.
         */
        public Object[] getElements(Object obj) {
            return getChildren(obj);
        }

        public Object getParent(Object obj) {
            return ((Node)obj).getParent();
        }

        public boolean hasChildren(Object obj) {
            return ((Node)obj).hasChildren();
        }
    }

    private class NodeLabelProvider extends StyledCellLabelProvider {

        private static final String SUB_STRUCT_COLOR_KEY = "org.talend.transform.views.wrapped.structure.preview.node"; //$NON-NLS-1$

        public void update(ViewerCell cell) {
            Node node = (Node)cell.getElement();
            cell.setText(getText(node));
            cell.setImage(getImage(node));
            cell.setStyleRanges(getStyleRanges(node));
            // The text, image and style ranges are set first so that the base class paints them
            // when it updates the cell.
            super.update(cell);
        }

        protected Image getImage(Node node) {
            if (node.getType() == NodeType.STRUCT) {
                return TransformViewPlugin.getImage("element");
            }
            return null;
        }

        protected String getText(Node node) {
            return node.getName();
        }

        /**
         * Non-SUB_STRUCT nodes get an empty array and use the default style. A SUB_STRUCT node
         * gets one range covering its whole text, for example 0 to 25 for a 25-character message.
         */
        protected StyleRange[] getStyleRanges(Node node) {
            List<StyleRange> styleRangeList = new ArrayList<StyleRange>();
            if (node.getType() == NodeType.SUB_STRUCT) {
                String text = getText(node);
                StyleRange style = new StyleRange(0, text.length(), getSubStructColor(), null);
                // The italic font comes from the JFace font registry, which owns it, so it is not
                // disposed here.
                style.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
                styleRangeList.add(style);
            }
            return styleRangeList.toArray(new StyleRange[styleRangeList.size()]);
        }

        protected Color getSubStructColor() {
            // Looked up from the theme service by plug-in id and key on every call, not cached.
            return ThemeServiceUtils.getColorFromThemeService(TransformViewPlugin.PLUGIN_ID, SUB_STRUCT_COLOR_KEY);
        }

        @Override
        public void dispose() {
            super.dispose();
        }
    }
}
