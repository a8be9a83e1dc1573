/*
 * Exposes a StructNode element tree through the InputMapElemProvider interface, starting from the
 * struct's root element and walking down through getChildren. Every element argument is cast to
 * ElemNode, so passing any other object throws ClassCastException; most queries forward straight
 * to the node.
 */
package org.talend.transform.flattener.editor;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.flattener.map.builder.InputMapElemProvider;

public class StructInputMapElemProvider implements InputMapElemProvider {

    private StructNode struct;

    public StructInputMapElemProvider(StructNode struct) {
        this.struct = struct;
    }

    public Object getRoot() {
        return struct.getRootElem();
    }

    /**
     * Enum elements are always treated as leaves, even when they carry child nodes, so a tree
     * walker that asks this first never descends into enum values; other nodes count as branches
     * only when their child count is positive.
     */
    public boolean hasChildren(Object elem) {
        ElemNode elemNode = (ElemNode) elem;
        if (elemNode.isEnum()) {
            return false;
        }

        if (elemNode.getChildCount() > 0) {
            return true;
        }
        return false;
    }

    public Object[] getChildren(Object elem) {
        return ((ElemNode) elem).getChildren();
    }

    public String getLocalName(Object elem) {
        return ((ElemNode) elem).getLocalName();
    }

    public int getNamespaceIndex(Object elem) {
        return ((ElemNode) elem).getNamespaceIndex();
    }

    public String getDescription(Object elem) {
        return ((ElemNode) elem).getDescription();
    }

    /**
     * Fixed at 1 for every element.
     */
    public int getUsedCount(Object elem) {
        return 1;
    }

    public int getGroupType(Object elem) {
        return ((ElemNode) elem).getGroupType();
    }

    public int getDataType(Object elem) {
        return ((ElemNode) elem).getDataType();
    }

    public int getOccurMinTimes(Object elem) {
        return ((ElemNode) elem).getOccurMinTimes();
    }

    public int getOccurMaxTimes(Object elem) {
        return ((ElemNode) elem).getOccurMaxTimes();
    }

    public int getMinSize(Object elem) {
        return ((ElemNode) elem).getMinSize();
    }

    public int getMaxSize(Object elem) {
        return ((ElemNode) elem).getMaxSize();
    }

}
