// Stand-in for the host's runtime model: the data of an element (name, type, occurrences, expressions by tree, representation) shared by structure and map elements
package com.valtano.transform.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * Expression trees: 0 the loop of the element, 1 its emit condition, 5 its input/output
 * expression (ReadURL/WriteURL with a repName), 6 its value, 7 utilities (set variable).
 */
public class RuntimeElemNodeImpl extends BaseNode implements RuntimeElemNode, ExprHolderNode {

    private static final Pattern REP_NAME = Pattern.compile("repName=\"([^\"]*)\"");

    private String _externalName;

    private int _dataType;

    private int _dataFormat;

    private int _decimalPositions;

    private int _elemType = ElemNode.TYPE_ELEMENT;

    private int _groupType = ElemNode.GROUP_SEQUENCE;

    private int _occurMinTimes = 1;

    private int _occurMaxTimes = 1;

    private StructNode _inheritsFrom;

    private RepRuntime _repRuntime;

    private final Map<Integer, ExprNode> _exprs = new TreeMap<>();

    private final Map<Integer, String> _exprTexts = new TreeMap<>();

    public RuntimeElemNodeImpl() {
    }

    public RuntimeElemNodeImpl(String name) {
        super(name);
    }

    /**
     * Copies the element's own data (not its children or expressions).
     */
    protected void copyFrom(RuntimeElemNodeImpl other) {
        setName(other.getName());
        _externalName = other._externalName;
        _dataType = other._dataType;
        _dataFormat = other._dataFormat;
        _decimalPositions = other._decimalPositions;
        _elemType = other._elemType;
        _groupType = other._groupType;
        _occurMinTimes = other._occurMinTimes;
        _occurMaxTimes = other._occurMaxTimes;
        _inheritsFrom = other._inheritsFrom;
    }

    /**
     * Paths of elements start at the root element (not at its structure).
     */
    @Override
    protected BaseNode getPathParent() {
        return getParentBaseNode() instanceof RuntimeElemNode ? getParentBaseNode() : null;
    }

    public String getLocalName() {
        return getName();
    }

    @Override
    public String getExternalName() {
        return _externalName;
    }

    public void setExternalName(String externalName) {
        _externalName = externalName;
    }

    @Override
    public int getNodeNameIndex() {
        BaseNode parent = getParentBaseNode();
        if (parent == null) {
            return 1;
        }
        int index = 0;
        for (BaseNode sibling : parent.getChildren()) {
            if (String.valueOf(getName()).equals(sibling.getName())) {
                index++;
            }
            if (sibling == this) {
                break;
            }
        }
        return index;
    }

    @Override
    public int getPositionInParent() {
        return Math.max(getIndexInParent(), 0);
    }

    @Override
    public List<RuntimeElemNode> getReadOnlyChildren() {
        List<RuntimeElemNode> res = new ArrayList<>();
        for (BaseNode child : getChildren()) {
            if (child instanceof RuntimeElemNode) {
                res.add((RuntimeElemNode) child);
            }
        }
        return res;
    }

    @Override
    public List<RuntimeElemNode> getVisibleChildren() {
        List<RuntimeElemNode> res = getReadOnlyChildren();
        res.removeIf(c -> ((BaseNode) c).isDeleted());
        return res;
    }

    @Override
    public String getVisiblePath() {
        return getPathToRoot();
    }

    @Override
    public String getFullIdentifyingPath() {
        StructNode struct = getStructNode();
        String structPath = struct == null ? "" : String.valueOf(struct.getFullIdentifyingPath());
        return structPath + getPathToRoot();
    }

    public String getIdentifyingPath() {
        return getPathToRoot();
    }

    @Override
    public RuntimeElemNode getRootElem() {
        RuntimeElemNode root = this;
        for (BaseNode n = getParentBaseNode(); n instanceof RuntimeElemNode; n = n.getParentBaseNode()) {
            root = (RuntimeElemNode) n;
        }
        return root;
    }

    @Override
    public StructNode getStructNode() {
        BaseNode top = (BaseNode) getRootElem();
        return top.getParentBaseNode() instanceof StructNode ? (StructNode) top.getParentBaseNode() : null;
    }

    @Override
    public StructNode getInheritsFrom() {
        return _inheritsFrom;
    }

    public void setInheritsFrom(StructNode inheritsFrom) {
        _inheritsFrom = inheritsFrom;
    }

    @Override
    public boolean hasInheritsFrom() {
        return _inheritsFrom != null;
    }

    @Override
    public RepRuntime getRepRuntime() {
        return _repRuntime;
    }

    public void setRepRuntime(RepRuntime repRuntime) {
        _repRuntime = repRuntime;
    }

    /**
     * The representation named by the input/output expression (tree 5) of this element or, when
     * searchParents is set, of its nearest ancestor that has one.
     */
    public RepRuntime getEffectiveIoRep(int options, boolean searchParents) {
        for (BaseNode n = this; n instanceof RuntimeElemNodeImpl; n = searchParents ? n.getParentBaseNode() : null) {
            String io = ((RuntimeElemNodeImpl) n).getExprText(5);
            Matcher m = io == null ? null : REP_NAME.matcher(io);
            if (m != null && m.find()) {
                return RepRuntimeFactory.createRepRuntime(m.group(1), null);
            }
            if (((RuntimeElemNodeImpl) n)._repRuntime != null) {
                return ((RuntimeElemNodeImpl) n)._repRuntime;
            }
        }
        return null;
    }

    @Override
    public int getDataType() {
        return _dataType;
    }

    public void setDataType(int dataType) {
        _dataType = dataType;
    }

    @Override
    public int getDataFormat() {
        return _dataFormat;
    }

    public void setDataFormat(int dataFormat) {
        _dataFormat = dataFormat;
    }

    @Override
    public int getDecimalPositions() {
        return _decimalPositions;
    }

    public void setDecimalPositions(int decimalPositions) {
        _decimalPositions = decimalPositions;
    }

    public int getElemType() {
        return _elemType;
    }

    public void setElemType(int elemType) {
        _elemType = elemType;
    }

    public int getGroupType() {
        return _groupType;
    }

    public void setGroupType(int groupType) {
        _groupType = groupType;
    }

    public int getOccurMinTimes() {
        return _occurMinTimes;
    }

    public void setOccurMinTimes(int occurMinTimes) {
        _occurMinTimes = occurMinTimes;
    }

    /**
     * -1 when unbounded.
     */
    @Override
    public int getOccurMaxTimes() {
        return _occurMaxTimes;
    }

    public void setOccurMaxTimes(int occurMaxTimes) {
        _occurMaxTimes = occurMaxTimes;
    }

    public boolean isArray() {
        return _occurMaxTimes == -1 || _occurMaxTimes > 1;
    }

    @Override
    public boolean canIter() {
        return isArray();
    }

    @Override
    public boolean isInput() {
        return true;
    }

    @Override
    public boolean isPrimitive() {
        return _dataType != 0;
    }

    public boolean isChoice() {
        return _groupType == ElemNode.GROUP_CHOICE;
    }

    @Override
    public boolean isAlternative() {
        return getParentBaseNode() instanceof RuntimeElemNodeImpl
                && ((RuntimeElemNodeImpl) getParentBaseNode()).isChoice();
    }

    public boolean isMap() {
        return _elemType == ElemNode.TYPE_MAP;
    }

    @Override
    public boolean isMapEntry() {
        return _elemType == ElemNode.TYPE_MAP_ENTRY;
    }

    public boolean isActualSequence() {
        return _elemType == ElemNode.TYPE_SEQUENCE;
    }

    @Override
    public ExprNode getExpr(int tree) {
        return _exprs.get(tree);
    }

    /**
     * Sets the expression of a tree; the expression gets this element as its enclosing node.
     */
    public void setExpr(int tree, ExprNode expr) {
        if (expr == null) {
            _exprs.remove(tree);
        } else {
            expr.setEnclosingNode(this, tree);
            _exprs.put(tree, expr);
        }
    }

    public Map<Integer, ExprNode> getExprs() {
        return _exprs;
    }

    public String getExprText(int tree) {
        return _exprTexts.get(tree);
    }

    /**
     * Keeps the text of an expression; the host's expression language is not parsed here.
     */
    @Override
    public void setExprText(int tree, String text) throws ExprParseException {
        if (text == null) {
            _exprTexts.remove(tree);
        } else {
            _exprTexts.put(tree, text);
        }
    }

    public List<String> getExprTexts() {
        return new ArrayList<>(_exprTexts.values());
    }

    /**
     * The expression of a tree on this element or on its nearest ancestor element that has one.
     */
    public ExprNode findEnclosingExpr(int tree) {
        for (BaseNode n = this; n instanceof RuntimeElemNodeImpl; n = n.getParentBaseNode()) {
            ExprNode expr = ((RuntimeElemNodeImpl) n).getExpr(tree);
            if (expr != null) {
                return expr;
            }
        }
        return null;
    }
}
