// Stand-in for the host's map model: reads loops, aggregates and unroll sets out of expressions
package com.valtano.transform.expr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valtano.base.BaseNode;
import com.valtano.base.TreePath;
import com.valtano.transform.func.functions.AgConcatNode;
import com.valtano.transform.func.functions.AgNumericNode;
import com.valtano.transform.func.functions.IterFilterSingleIndexNode;
import com.valtano.transform.func.functions.IterFixedNode;
import com.valtano.transform.func.functions.IterSeqNode;
import com.valtano.transform.func.functions.IterSortKeyNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.ElemNode;

/**
 * How the expressions are laid out:
 * <ul>
 * <li>a loop (tree 0 of an output element) is an IterSeq expression: child 0 refers to the input
 * element looped over, child 1 is an argument slot holding the filter (possibly empty), further
 * children are sort keys (IterSortKey, child 0 the key) and at most one nested loop (IterSeq);
 * IterSeqNode.getDistinct names the child element to group by;</li>
 * <li>an IterFixed loop has the count expression in an argument slot at child 0;</li>
 * <li>an aggregate (AgNumeric, AgConcat) has at child 0 either a reference, its loop then at
 * child 1, or an expression whose child 0 is the loop;</li>
 * <li>IterFilterSingleIndex keeps the index in its node, or an index expression at child 0;
 * IterIndex refers at child 0 to the looped element (the nearest enclosing loop's when absent);
 * MapValues refers at child 0 to the map element.</li>
 * </ul>
 */
public class ExprUtils {

    private ExprUtils() {
    }

    public static MapElemNode getEnclosingMapElem(ExprNode expr) {
        ExprHolderNode holder = expr.getEnclosingNode();
        return holder instanceof MapElemNode ? (MapElemNode) holder : null;
    }

    public static MapElemNode getEnclosingMapElem(ExprMapElemRefNode expr) {
        return getEnclosingMapElem((ExprNode) expr);
    }

    /**
     * The element an IterSeq loop goes over; null for other loops.
     */
    public static MapElemNode getLoopingMapElem(ExprNode loopExpr) {
        if (loopExpr != null && loopExpr.getFunc() instanceof IterSeqNode) {
            ExprMapElemRefNode ref = refAt(loopExpr, 0);
            return ref == null ? null : ref.getMapElem();
        }
        return null;
    }

    /**
     * The loop of the nearest element above the loop's own element; null when none loops.
     */
    public static ExprNode findParentIteratingNode(ExprNode loopExpr) {
        MapElemNode elem = getEnclosingMapElem(loopExpr);
        BaseNode parent = elem == null ? null : elem.getParentBaseNode();
        return parent instanceof MapElemNode ? ((MapElemNode) parent).findEnclosingExpr(0) : null;
    }

    public static ExprNode getNestedLoopExpr(ExprNode loopExpr) {
        for (int i = 2; i < loopExpr.getChildCount(); i++) {
            BaseNode child = loopExpr.getChildAt(i);
            if (child instanceof ExprNode && ((ExprNode) child).getFunc() instanceof IterSeqNode) {
                return (ExprNode) child;
            }
        }
        return null;
    }

    public static boolean isNestedLoop(ExprNode loopExpr) {
        BaseNode parent = loopExpr.getParentBaseNode();
        return loopExpr.getFunc() instanceof IterSeqNode && parent instanceof ExprNode
                && ((ExprNode) parent).getFunc() instanceof IterSeqNode;
    }

    public static List<ExprNode> getSortKeyExprNodes(ExprNode loopExpr) {
        List<ExprNode> res = new ArrayList<>();
        for (BaseNode child : loopExpr.getChildren()) {
            if (child instanceof ExprNode && ((ExprNode) child).getFunc() instanceof IterSortKeyNode) {
                res.add((ExprNode) child);
            }
        }
        return res;
    }

    /**
     * The path ("a/b") of the child element the loop groups by; null when it does not group.
     */
    public static String getDistinctDirectChildElem(ExprNode loopExpr) {
        return loopExpr.getFunc() instanceof IterSeqNode ? ((IterSeqNode) loopExpr.getFunc()).getDistinct() : null;
    }

    public static ExprNode getFixedLoopCountExpr(ExprNode loopExpr) {
        return loopExpr.getFunc() instanceof IterFixedNode ? argAt(loopExpr, 0) : null;
    }

    public static ExprNode getIndexExpr(ExprNode exprNode) {
        return argAt(exprNode, 0);
    }

    public static ExprNode getAgLoopExpr(ExprNode agExpr) {
        BaseNode child = agExpr.getChildAt(0);
        if (child instanceof ExprMapElemRefNode) {
            return argAt(agExpr, 1);
        }
        return child instanceof ExprNode ? argAt((ExprNode) child, 0) : null;
    }

    public static ExprMapElemRefNode getAgRef(ExprNode agExpr) {
        return agExpr.getFunc() instanceof AgNumericNode || agExpr.getFunc() instanceof AgConcatNode
                ? refAt(agExpr, 0) : null;
    }

    /**
     * A loop that only picks single items by constant indexes (in it and its nested loops) can be
     * written as an indexed path.
     */
    public static boolean isTranslatableToIndexedPath(ExprNode loopExpr) {
        if (loopExpr == null || !getSortKeyExprNodes(loopExpr).isEmpty() || getLoopingMapElem(loopExpr) == null) {
            return false;
        }
        ExprNode filter = argAt(loopExpr, 1);
        if (filter == null || !(filter.getFunc() instanceof IterFilterSingleIndexNode) || filter.getChildCount() > 0) {
            return false;
        }
        ExprNode nested = getNestedLoopExpr(loopExpr);
        return nested == null || isTranslatableToIndexedPath(nested);
    }

    /**
     * The constant index picked in each looped element, 1 for the first item.
     */
    public static Map<RuntimeElemNode, Integer> getSingleIndexes(ExprNode loopExpr) {
        Map<RuntimeElemNode, Integer> res = new LinkedHashMap<>();
        for (ExprNode loop = loopExpr; loop != null; loop = getNestedLoopExpr(loop)) {
            ExprNode filter = argAt(loop, 1);
            if (filter != null && filter.getFunc() instanceof IterFilterSingleIndexNode) {
                res.put(getLoopingMapElem(loop), ((IterFilterSingleIndexNode) filter.getFunc()).getIndex());
            }
        }
        return res;
    }

    public static MapElemNode getLoopIndexLoopingMapElem(ExprNode exprNode) {
        ExprMapElemRefNode ref = refAt(exprNode, 0);
        if (ref != null) {
            return ref.getMapElem();
        }
        MapElemNode elem = getEnclosingMapElem(exprNode);
        return elem == null ? null : getLoopingMapElem(elem.findEnclosingExpr(0));
    }

    /**
     * The output element whose loop goes over the element of the loop index.
     */
    public static MapElemNode getLoopIndexOutputMapElem(ExprNode exprNode) {
        MapElemNode looping = getLoopIndexLoopingMapElem(exprNode);
        MapElemNode enclosing = getEnclosingMapElem(exprNode);
        for (BaseNode n = enclosing; n instanceof MapElemNode; n = n.getParentBaseNode()) {
            ExprNode loop = ((MapElemNode) n).getExpr(0);
            if (loop != null && getLoopingMapElem(loop) == looping) {
                return (MapElemNode) n;
            }
        }
        return enclosing;
    }

    /**
     * The structure element of a loop index in a structure: the one referred to, else the nearest
     * repeating element around the expression.
     */
    public static ElemNode getLoopIndexLoopingStructElem(ExprNode exprNode) {
        BaseNode child = exprNode.getChildAt(0);
        if (child instanceof ExprFuncArgNode) {
            child = child.getChildAt(0);
        }
        if (child instanceof ExprElemRefNode && ((ExprElemRefNode) child).getReferencedNode() instanceof ElemNode) {
            return (ElemNode) ((ExprElemRefNode) child).getReferencedNode();
        }
        for (Object n = exprNode.getEnclosingNode(); n instanceof ElemNode; n = ((ElemNode) n).getParentBaseNode()) {
            if (((ElemNode) n).isArray()) {
                return (ElemNode) n;
            }
        }
        return exprNode.getEnclosingNode() instanceof ElemNode ? (ElemNode) exprNode.getEnclosingNode() : null;
    }

    public static ExprMapElemRefNode getMapValuesMapElemRefNode(ExprNode exprNode) {
        return refAt(exprNode, 0);
    }

    public static boolean isUnrollOrSplit(MapElemNode elem) {
        return elem != null && elem.getUnrollOrSplitSet() != null;
    }

    public static boolean isSameUnrollOrSplitSet(MapElemNode elem, MapElemNode other) {
        return isUnrollOrSplit(elem) && isUnrollOrSplit(other)
                && elem.getUnrollOrSplitSet().equals(other.getUnrollOrSplitSet());
    }

    /**
     * The other element is in the set, or below an element of the set.
     */
    public static boolean isSameUnrollOrSplitSuperSet(MapElemNode elem, MapElemNode other) {
        for (BaseNode n = other; n instanceof MapElemNode; n = n.getParentBaseNode()) {
            if (isSameUnrollOrSplitSet(elem, (MapElemNode) n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only one element of the element's set has a value.
     */
    public static boolean isOnlyOneMappedInUnrollGroup(MapElemNode elem) {
        BaseNode parent = elem.getParentBaseNode();
        if (parent == null) {
            return elem.getExpr(6) != null;
        }
        int mapped = 0;
        for (BaseNode sibling : parent.getChildren()) {
            if (sibling instanceof MapElemNode && isSameUnrollOrSplitSet(elem, (MapElemNode) sibling)
                    && hasValue((MapElemNode) sibling)) {
                mapped++;
            }
        }
        return mapped == 1;
    }

    private static boolean hasValue(MapElemNode elem) {
        if (elem.getExpr(6) != null) {
            return true;
        }
        for (BaseNode child : elem.getChildren()) {
            if (child instanceof MapElemNode && hasValue((MapElemNode) child)) {
                return true;
            }
        }
        return false;
    }

    public static ExprNode getEmitExpr(MapElemNode elem) {
        return elem.getExpr(1);
    }

    public static List<MapElemNode> toMapElemNodeList(TreePath path) {
        List<MapElemNode> res = new ArrayList<>();
        for (BaseNode node : path.getPath()) {
            res.add((MapElemNode) node);
        }
        return res;
    }

    /**
     * The expression at a child index, looking inside an argument slot; null when absent.
     */
    private static ExprNode argAt(ExprNode expr, int index) {
        BaseNode child = expr.getChildAt(index);
        if (child instanceof ExprFuncArgNode) {
            child = child.getChildAt(0);
        }
        return child instanceof ExprNode ? (ExprNode) child : null;
    }

    private static ExprMapElemRefNode refAt(ExprNode expr, int index) {
        ExprNode arg = argAt(expr, index);
        return arg instanceof ExprMapElemRefNode ? (ExprMapElemRefNode) arg : null;
    }
}
