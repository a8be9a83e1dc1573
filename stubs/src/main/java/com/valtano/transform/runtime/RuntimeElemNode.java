// Stand-in for the host's runtime model: an element of a structure or of a map, as the runtime sees it
package com.valtano.transform.runtime;

import java.util.List;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

public interface RuntimeElemNode {

    String getName();

    /**
     * The name given in the data when it differs from the element's name; null otherwise.
     */
    String getExternalName();

    /**
     * 1 for the first child of its parent with this name, 2 for the second, and so on.
     */
    int getNodeNameIndex();

    int getPositionInParent();

    BaseNode getParentBaseNode();

    BaseNode getChildAt(int index);

    int getChildCount();

    List<RuntimeElemNode> getReadOnlyChildren();

    List<RuntimeElemNode> getVisibleChildren();

    BaseNode findChildByPath(String path);

    String getPathToRoot();

    String getVisiblePath();

    String getFullIdentifyingPath();

    RuntimeElemNode getRootElem();

    StructNode getStructNode();

    StructNode getInheritsFrom();

    boolean hasInheritsFrom();

    RepRuntime getRepRuntime();

    int getDataType();

    /** The code of the element's data format (for example packed or zoned decimal), 0 for none. */
    int getDataFormat();

    int getDecimalPositions();

    int getOccurMaxTimes();

    boolean canIter();

    boolean isInput();

    boolean isPrimitive();

    boolean isAlternative();

    boolean isMapEntry();

    void setExprText(int tree, String text) throws ExprParseException;

    void uiExpand(Object viewer, int level);
}
