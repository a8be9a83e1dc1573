// Stand-in for the host's structure model: an element of a structure, with its children
package com.valtano.transform.struct;

import com.valtano.base.BaseNode;
import com.valtano.transform.Types;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;

public class ElemNode extends RuntimeElemNodeImpl {

    // element types
    public static final int TYPE_ELEMENT = 1;

    public static final int TYPE_ATTRIBUTES = 2;

    public static final int TYPE_ATTRIBUTE = 3;

    public static final int TYPE_MAP = 4;

    public static final int TYPE_MAP_ENTRY = 5;

    public static final int TYPE_ANY = 6;

    public static final int TYPE_SEQUENCE = 7;

    // group types
    public static final int GROUP_SEQUENCE = 1;

    public static final int GROUP_CHOICE = 2;

    public static final int GROUP_ALL = 3;

    private static int _condValidateAllow;

    private int _namespaceIndex;

    private int _minSize;

    private int _maxSize;

    private String _description;

    private boolean _enum;

    public ElemNode() {
    }

    public ElemNode(String name) {
        super(name);
    }

    /**
     * An element of the given data type (0 for a group of other elements).
     */
    public ElemNode(String name, int dataType) {
        super(name);
        setDataType(dataType);
    }

    /**
     * A child of the XML attributes kind holds the attributes of its parent.
     */
    public static boolean isAttributes(RuntimeElemNode node) {
        return node instanceof RuntimeElemNodeImpl && ((RuntimeElemNodeImpl) node).getElemType() == TYPE_ATTRIBUTES;
    }

    public static void startCondValidateAllow() {
        _condValidateAllow++;
    }

    public static void endCondValidateAllow() {
        _condValidateAllow--;
    }

    public boolean isRoot() {
        return !(getParentBaseNode() instanceof ElemNode);
    }

    public boolean isGroupContainer() {
        return getDataType() == 0 && getChildCount() > 0;
    }

    public int getNamespaceIndex() {
        return _namespaceIndex;
    }

    public void setNamespaceIndex(int namespaceIndex) {
        _namespaceIndex = namespaceIndex;
    }

    public int getMinSize() {
        return _minSize;
    }

    public void setMinSize(int minSize) {
        _minSize = minSize;
    }

    public int getMaxSize() {
        return _maxSize;
    }

    public void setMaxSize(int maxSize) {
        _maxSize = maxSize;
    }

    public String getSizeText() {
        return _minSize == _maxSize ? String.valueOf(_maxSize) : _minSize + ".." + _maxSize;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public boolean isEnum() {
        return _enum;
    }

    public void setEnum(boolean isEnum) {
        _enum = isEnum;
    }

    public String getElemTypeAsString() {
        switch (getElemType()) {
        case TYPE_ATTRIBUTES:
            return "Attributes";
        case TYPE_ATTRIBUTE:
            return "Attribute";
        case TYPE_MAP:
            return "Map";
        case TYPE_MAP_ENTRY:
            return "Map entry";
        case TYPE_ANY:
            return "Any";
        case TYPE_SEQUENCE:
            return "Sequence";
        default:
            return "Element";
        }
    }

    public String getGroupTypeAsString() {
        switch (getGroupType()) {
        case GROUP_CHOICE:
            return "Choice";
        case GROUP_ALL:
            return "All";
        default:
            return "Sequence";
        }
    }

    public String getDataTypeAsString() {
        return Types.typeToString(getDataType());
    }

    public String getDataFormatAsString() {
        return getDataFormat() == 0 ? "" : String.valueOf(getDataFormat());
    }

    /**
     * Takes the element, group and data types of another element.
     */
    public void setElemGroupDataType(ElemNode other) {
        setElemType(other.getElemType());
        setGroupType(other.getGroupType());
        setDataType(other.getDataType());
    }

    /**
     * The reference of the element in expressions: its path from the root.
     */
    public String elemrefString() {
        return getPathToRoot();
    }

    @Override
    public boolean isInput() {
        StructNode struct = getStructNode();
        return struct == null || !struct.isOutput();
    }

    /**
     * An element inheriting from a structure, and without children of its own, gets copies of the children of that
     * structure's root (an inheriting child expands in turn when asked).
     */
    @Override
    public void uiExpand(Object viewer, int level) {
        StructNode inherited = getInheritsFrom();
        if (inherited != null && inherited.getRootElem() != null && getChildCount() == 0) {
            copyChildren(inherited.getRootElem(), this);
        }
    }

    private static void copyChildren(ElemNode from, ElemNode to) {
        for (BaseNode child : from.getChildren()) {
            if (child instanceof ElemNode) {
                ElemNode copy = to.addChild(new ElemNode());
                copy.copyFrom((ElemNode) child);
                copy.setDescription(((ElemNode) child).getDescription());
                copyChildren((ElemNode) child, copy);
            }
        }
    }

    public ElemNode getChildElem(String name) {
        for (BaseNode child : getChildren()) {
            if (child instanceof ElemNode && name.equals(child.getName())) {
                return (ElemNode) child;
            }
        }
        return null;
    }
}
