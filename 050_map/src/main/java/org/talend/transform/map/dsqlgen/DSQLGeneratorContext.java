package org.talend.transform.map.dsqlgen;

import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprUtils;
import com.valtano.transform.map.MapElemNode;

import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;

/**
 * Holds the state of one generation run: the current query context chain, loop contexts keyed by
 * loop ID, and the QUERY, FROM and value maps per target element. Putting an entry again for the
 * same element replaces the earlier one.
 */
public class DSQLGeneratorContext extends DSQLGeneratorNameResolver {

    private DSQLQueryContext _curQueryContext;

    /**
     * A mutable map allowing to retrieve a loop context created from an {from, to} elements pair.
     */
    private final Map<String, DSQLLoopContext> _loopContextMap = new HashMap<>();

    /**
     * A mutable map keeping track of the QUERY node attached to each target element
     */
    private final Map<MapElemNode, QueryNode> _queries = new HashMap<>();

    /**
     * A mutable map keeping track of the FROM node attached to each target element
     */
    private final Map<MapElemNode, FromNode> _froms = new HashMap<>();

    /**
     * A mutable map keeping track of the DSQLValueHolder attached to each target element
     */
    private final Map<MapElemNode, DSQLValueHolder> _values = new HashMap<>();

    public DSQLGeneratorContext() {
    }

    /**
     * Create a new DSQLQueryContext, its associated mql query and connects both together
     * 
     * @param outMapElem
     * @return the created context
     */
    public DSQLQueryContext newQueryContext(MapElemNode outMapElem) {
        return newQueryContext(outMapElem, null);
    }

    /**
     * Create a new DSQLQueryContext, its associated mql query and connects both together
     * 
     * @param outMapElem
     * @param parentQueryContext
     * @return the created context
     */
    public DSQLQueryContext newQueryContext(MapElemNode outMapElem, DSQLQueryContext parentQueryContext) {
        return new DSQLQueryContext(newQuery(outMapElem), outMapElem, parentQueryContext);
    }

    /**
     * Create a new mql query and register it for future retrieval
     *
     * @param outMapElem
     * @return the created query
     */
    public QueryNode newQuery(MapElemNode outMapElem) {
        QueryNode query = new QueryNode();
        _queries.put(outMapElem, query);
        return query;
    }

    public void setCurrentQueryContext(DSQLQueryContext curQueryContext) {
        _curQueryContext = curQueryContext;
    }

    public void setCurrentQueryContext(MapElemNode outMapElem) {
        // Resolves from the current context. When no context is current yet, a new top-level query
        // context is created and becomes current.
        setCurrentQueryContext(getQueryContextFor(_curQueryContext, outMapElem));
    }

    /**
     * Walks up the parent chain. A context is reused when the element is in the same unroll/split
     * superset, or lies under the output element of the context's innermost loop. If no ancestor
     * matches, the top context is returned, so a new context is only created when queryContext is
     * null.
     */
    public DSQLQueryContext getQueryContextFor(DSQLQueryContext queryContext, MapElemNode outMapElem) {
        if (queryContext == null) {
            return newQueryContext(outMapElem);
        }

        // Is same unrollOrSplit -> same context
        if (queryContext.isSameUnrollOrSplitSuperSet(outMapElem)) {
            return queryContext;
        }

        // Is in query of same loop -> same context
        DSQLLoopContext loopContext = queryContext.currentLoopContext();
        if (loopContext != null) {
            if (loopContext.getOutMapElem().isAncestorOf(outMapElem)) {
                return queryContext;
            }
        }

        // back to parent context, if any
        if (queryContext.getParent() != null) {
            return getQueryContextFor(queryContext.getParent(), outMapElem);
        }

        // no parent left: keep the top context
        return queryContext;

    }

    public DSQLQueryContext currentQueryContext() {
        return _curQueryContext;
    }

    /**
     * Searches from the current context outward. Returns the first context holding a loop whose
     * input element is an ancestor of inMapElem, or null when none does or no context is current.
     */
    public DSQLQueryContext parentQueryContext(MapElemNode inMapElem) {
        for (DSQLQueryContext queryContext = _curQueryContext; queryContext != null; queryContext = queryContext.getParent()) {
            DSQLLoopContext loopContext = queryContext.parentLoopContext(inMapElem);
            if (loopContext != null) {
                return queryContext;
            }
        }
        return null;
    }

    public DSQLQueryContext getTopQueryContext() {
        DSQLQueryContext queryContext = _curQueryContext;
        // Returns null when no query context is current.
        while (queryContext != null && queryContext.getParent() != null) {
            queryContext = queryContext.getParent();
        }
        return queryContext;
    }

    /**
     * Create and register a new DSQLLoopContext from an ExprNode of kind EXPR_QUANTIFIED_PREDICATE or EXPR_PATH_SEQUENCE
     * 
     * @param loopExpr
     * @return
     */
    public DSQLLoopContext newLoopContext(ExprNode loopExpr) {
        MapElemNode inMapElem = ExprUtils.getLoopingMapElem(loopExpr);
        String genLoopVarName = genLoopVarName(loopExpr);
        return newLoopContext(loopExpr, inMapElem, genLoopVarName);
    }

    /**
     * Create and register a new DSQLLoopContext from an input and associated output MapElemNode and a given loop variable
     * name
     * 
     * @param loopExpr
     * @return
     */
    public DSQLLoopContext newLoopContext(ExprNode loopExpr, MapElemNode inMapElem, String loopVarName) {
        MapElemNode outMapElem = ExprUtils.getEnclosingMapElem(loopExpr);

        DSQLLoopContext loopContext;

        loopContext = new DSQLLoopContext(inMapElem, outMapElem, ExprUtils.isNestedLoop(loopExpr), loopVarName);

        // Loops with the same input/output pair share an ID, so a later registration replaces the
        // earlier one.
        _loopContextMap.put(getLoopID(inMapElem, outMapElem), loopContext);

        return loopContext;
    }

    public void pushNewLoopContext(DSQLLoopContext newLoopContext, NestedIterationNode fromOrUnnest) {
        newLoopContext.setFromOrUnnest(fromOrUnnest);
        // Requires a current query context. The pushed loop becomes the innermost one, returned by
        // currentLoopContext.
        _curQueryContext.getLoopContexts().push(newLoopContext);
    }

    public DSQLLoopContext currentLoopContext() {
        return _curQueryContext.currentLoopContext();
    }

    public FromNode currentFrom() {
        // Uses the bottom of the stack (the first loop pushed), not the innermost. Requires at
        // least one pushed loop whose node is a FromNode; otherwise the cast or call fails.
        return (FromNode) _curQueryContext.topLoopContext().getFromOrUnnest();
    }

    public DSQLLoopContext getDSQLLoopContext(MapElemNode inMapElem, MapElemNode outMapElem) {
        return _loopContextMap.get(getLoopID(inMapElem, outMapElem));
    }

    public DSQLLoopContext parentLoopContext(MapElemNode inMapElem) {
        DSQLQueryContext queryContext = parentQueryContext(inMapElem);
        return queryContext == null ? null : queryContext.parentLoopContext(inMapElem);
    }

    public String getLoopID(MapElemNode inMapElem, MapElemNode outMapElem) {
        // A null input element gives an empty input part, e.g. "[->" + out prefixed path + "]".
        // The output element must not be null.
        String inElemName = inMapElem == null ? "" : getPrefixedPath(inMapElem);
        String outElemName = getPrefixedPath(outMapElem);

        return "[" + inElemName + "->" + outElemName + "]";
    }

    public String getPrefixedPath(MapElemNode elemNode) {
        return elemNode.getRefPrefix() + elemNode.getIdentifyingPath();
    }

    public Map<MapElemNode, QueryNode> getDSQLQueries() {
        return _queries;
    }

    public void putDSQLFrom(MapElemNode outMapElem, FromNode from) {
        _froms.put(outMapElem, from);
    }

    public Map<MapElemNode, FromNode> getDSQLFroms() {
        return _froms;
    }

    public void putDSQLValue(MapElemNode outMapElem, DSQLValueHolder valueHolder) {
        _values.put(outMapElem, valueHolder);
    }

    public Map<MapElemNode, DSQLValueHolder> getDSQLValues() {
        return _values;
    }
}
