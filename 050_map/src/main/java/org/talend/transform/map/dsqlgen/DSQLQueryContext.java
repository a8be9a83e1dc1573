/*
 * Gathers the state for building one MQL query: the query node, the output element that owns it,
 * an optional parent context, a stack of loop contexts and, per output element, the SELECT nodes
 * and alternative content assigned to it. Loops are pushed as they open, so the bottom entry is
 * the outermost loop (topLoopContext) and the stack top is the innermost (currentLoopContext).
 * parentLoopContext searches from the innermost loop outward for one whose input element encloses
 * a given input. The unroll/split checks delegate to ExprUtils on the owning output element.
 */
package org.talend.transform.map.dsqlgen;

import com.valtano.transform.expr.ExprUtils;
import com.valtano.transform.map.MapElemNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;

/**
 * A DSQLQueryContext contains all information needed to build a QUERY of MQL from the input model with a 'same SuperSet'
 * MapElemNode as context (i.e. an MapElemNode output of function UNROLL, SPLIT or GROUP) and it's associated output
 * MapElemNode (i.e. the path of the enclosing MapElemNode)
 * 
 * Several DSQLQueryContexts can be chained using parent links to build a complex DQL graph.
 */
public class DSQLQueryContext {

    private final QueryNode _query;
    private final MapElemNode _outMapElem;

    /**
     * Insertion-ordered, so iteration yields SELECTs in the order they were registered; a second
     * put for the same element replaces the first.
     */
    private final Map<MapElemNode, SelectNode> _selects = new LinkedHashMap<>();

    private final DSQLQueryContext _parent;
    /**
     * Index 0 is the first loop pushed and the top is the most recent; callers push through the
     * stack returned by getLoopContexts.
     */
    private final Stack<DSQLLoopContext> _loopContexts = new Stack<>();

    private final Map<MapElemNode, AssignContentNode> _altContent = new LinkedHashMap<>();

    public DSQLQueryContext(QueryNode query, MapElemNode outMapElem) {
        this(query, outMapElem, null);
    }

    public DSQLQueryContext(QueryNode query, MapElemNode outMapElem, DSQLQueryContext parent) {
        _query = query;
        _outMapElem = outMapElem;
        _parent = parent;
    }

    public QueryNode getQuery() {
        return _query;
    }

    public Stack<DSQLLoopContext> getLoopContexts() {
        return _loopContexts;
    }

    /**
     * Walks from the stack top (index size-1) down to 0, so the innermost enclosing loop wins:
     * with loops [A, B] that both enclose the input, B is returned. Null when no loop encloses it
     * or the stack is empty.
     */
    public DSQLLoopContext parentLoopContext(MapElemNode inMapElem) {
        for (int i = _loopContexts.size(); i > 0; i--) {
            DSQLLoopContext context = _loopContexts.get(i - 1);
            if (context.isAncestorOf(inMapElem)) {
                return context;
            }
        }
        return null;
    }

    /**
     * This is the bottom of the stack, the first loop pushed, not the most recent one; null when
     * empty.
     */
    public DSQLLoopContext topLoopContext() {
        return _loopContexts.isEmpty() ? null : _loopContexts.get(0);
    }

    public DSQLQueryContext getParent() {
        return _parent;
    }

    public DSQLLoopContext currentLoopContext() {
        return _loopContexts.isEmpty() ? null : _loopContexts.peek();
    }

    public MapElemNode getOutMapElem() {
        return _outMapElem;
    }

    public boolean isUnrollOrSplit() {
        return ExprUtils.isUnrollOrSplit(_outMapElem);
    }

    /**
     * False whenever this context's own output element is not an unroll or split, whatever the
     * other element is.
     */
    public boolean isSameUnrollOrSplitSuperSet(MapElemNode outMapElem) {
        if (isUnrollOrSplit() && ExprUtils.isSameUnrollOrSplitSuperSet(_outMapElem, outMapElem)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same guard as the superset check but compares with ExprUtils' same-set test.
     */
    public boolean isSameUnrollOrSplitSet(MapElemNode outMapElem) {
        if (isUnrollOrSplit() && ExprUtils.isSameUnrollOrSplitSet(_outMapElem, outMapElem)) {
            return true;
        }
        return false;
    }

    public void putSelect(MapElemNode outElemNode, SelectNode select) {
        _selects.put(outElemNode, select);
    }

    public SelectNode getSelect(MapElemNode outElemNode) {
        return _selects.get(outElemNode);
    }

    public void putAltContent(MapElemNode outElemNode, AssignContentNode content) {
        _altContent.put(outElemNode, content);
    }

    public AssignContentNode getAltContent(MapElemNode outElemNode) {
        return _altContent.get(outElemNode);
    }

    @Override
    public String toString() {
        // Prints only the parent's output element, not the whole parent chain.
        return "[outMapElem=" + _outMapElem + "]" + (isUnrollOrSplit() ? ", unrollOrSplit" : "")
                + (_query != null ? ", query=" + _query : "") + (_parent != null ? ", parent=" + _parent.getOutMapElem() : "");
    }

}
