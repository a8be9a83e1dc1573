// Stand-in for the host's map model: an element of the input or output tree of a map, mirroring a structure element, with its expressions
package com.valtano.transform.map;

import org.eclipse.core.resources.IFile;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;

public class MapElemNode extends RuntimeElemNodeImpl {

    private final MapNode _mapNode;

    private final ElemNode _structElem;

    private final boolean _input;

    private String _unrollOrSplitSet;

    public MapElemNode(MapNode mapNode, ElemNode structElem, boolean input) {
        _mapNode = mapNode;
        _structElem = structElem;
        _input = input;
        if (structElem != null) {
            copyFrom(structElem);
        }
    }

    public MapNode getMapNode() {
        return _mapNode;
    }

    public ElemNode getStructElem() {
        return _structElem;
    }

    public boolean isStructElemExists() {
        return _structElem != null && !_structElem.isDeleted();
    }

    @Override
    public boolean isInput() {
        return _input;
    }

    @Override
    public StructNode getStructNode() {
        return _structElem == null ? null : _structElem.getStructNode();
    }

    public IFile getInheritsFromFile() {
        return getInheritsFrom() == null ? null : getInheritsFrom().getResource();
    }

    /**
     * The path of the element from the root of its tree, for example "/order/items/price".
     */
    @Override
    public String getIdentifyingPath() {
        return getPathToRoot();
    }

    public String getRefPrefix() {
        return _input ? "in:" : "out:";
    }

    public BaseNode getAllChildAt(int index) {
        return getChildAt(index);
    }

    /**
     * The representation of the element: the one named by its input/output expression, else the
     * map's own.
     */
    public RepRuntime getEffectiveRep() {
        RepRuntime rep = getEffectiveIoRep(0, true);
        if (rep != null || _mapNode == null) {
            return rep;
        }
        return _input ? _mapNode.getEffectiveInputRepRuntime() : _mapNode.getEffectiveOutputRepRuntime();
    }

    /**
     * Elements of one unroll or split set share the set's name; null for other elements.
     */
    public String getUnrollOrSplitSet() {
        return _unrollOrSplitSet;
    }

    public void setUnrollOrSplitSet(String unrollOrSplitSet) {
        _unrollOrSplitSet = unrollOrSplitSet;
    }
}
