/*
 * Base class for DSQL generators. It holds one `DSQLGeneratorContext` and forwards all
 * query-context, loop-context, from and value bookkeeping to it. It turns mapping elements into
 * dotted HPATH expressions: first a tree path relative to the right loop, then a dotted string,
 * then an optional group-as prefix. It also offers helpers that read and fill the parts of MQL
 * `SelectNode`s. Path results depend on the context's current query and loop contexts, so these
 * must be set before paths are computed.
 */
package org.talend.transform.map.dsqlgen;

import com.valtano.base.TreePath;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.ElemNode;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public abstract class DSQLGeneratorBase {

    /**
     * This is the only state the class holds, so generators built with the same context see each
     * other's queries, loops, froms and values.
     */
    private final DSQLGeneratorContext _genContext;

    public DSQLGeneratorBase(final DSQLGeneratorContext genContext) {
        _genContext = genContext;
    }

    public DSQLGeneratorContext getGenContext() {
        return _genContext;
    }

    /**
     * This method and the ones down to `getQueryContextFor` forward their arguments unchanged to
     * the shared context.
     */
    public DSQLQueryContext newQueryContext(final MapElemNode outMapElem) {
        return _genContext.newQueryContext(outMapElem);
    }

    public DSQLQueryContext newQueryContext(final MapElemNode outMapElem,
            final DSQLQueryContext parentQueryContext) {
        return _genContext.newQueryContext(outMapElem, parentQueryContext);
    }

    public QueryNode newQuery(final MapElemNode outMapElem) {
        return _genContext.newQuery(outMapElem);
    }

    public void setCurrentQueryContext(final DSQLQueryContext curQueryContext) {
        _genContext.setCurrentQueryContext(curQueryContext);
    }

    public DSQLQueryContext currentQueryContext() {
        return _genContext.currentQueryContext();
    }

    public DSQLLoopContext currentLoopContext() {
        return _genContext.currentLoopContext();
    }

    public DSQLLoopContext parentLoopContext(final MapElemNode inMapElem) {
        return _genContext.parentLoopContext(inMapElem);
    }

    public void setCurrentQueryContext(final MapElemNode outMapElem) {
        _genContext.setCurrentQueryContext(outMapElem);
    }

    public void pushNewLoopContext(final DSQLLoopContext newLoopContext, final NestedIterationNode fromOrUnnest) {
        _genContext.pushNewLoopContext(newLoopContext, fromOrUnnest);
    }

    public String uniqueGroupAsName(final String hint) {
        return _genContext.uniqueGroupAsName(hint);
    }

    public DSQLLoopContext newLoopContext(final ExprNode loopExpr) {
        return _genContext.newLoopContext(loopExpr);
    }

    public DSQLLoopContext newLoopContext(final ExprNode loopExpr,
            final MapElemNode inMapElem, final String loopName) {
        return _genContext.newLoopContext(loopExpr, inMapElem, loopName);
    }

    public DSQLLoopContext getDSQLLoopContext(final MapElemNode inMapElem,
            final MapElemNode outMapElem) {
        return _genContext.getDSQLLoopContext(inMapElem, outMapElem);
    }

    public DSQLQueryContext getTopQueryContext() {
        return _genContext.getTopQueryContext();
    }

    public void putFrom(final MapElemNode outMapElem, final FromNode from) {
        _genContext.putDSQLFrom(outMapElem, from);
    }

    public Map<MapElemNode, FromNode> getDSQLFroms() {
        return _genContext.getDSQLFroms();
    }

    public void putDSQLValue(final MapElemNode outMapElem, final DSQLValueHolder valueHolder) {
        _genContext.putDSQLValue(outMapElem, valueHolder);
    }

    public Map<MapElemNode, DSQLValueHolder> getDSQLValues() {
        return _genContext.getDSQLValues();
    }

    public Map<MapElemNode, QueryNode> getDSQLQueries() {
        return _genContext.getDSQLQueries();
    }

    public FromNode currentFrom() {
        return _genContext.currentFrom();
    }

    public DSQLQueryContext getQueryContextFor(final DSQLQueryContext queryContext,
            final MapElemNode outMapElem) {
        return _genContext.getQueryContextFor(queryContext, outMapElem);
    }

    /**
     * The `expressionFrom` overloads chain together: mapping element to input path, input path to
     * HPATH node, and HPATH node to `ExpressionNode`.
     */
    public ExpressionNode expressionFrom(final MapElemNode inMapElem) {
        return expressionFrom(inputPathFrom(inMapElem));
    }

    public ExpressionNode expressionFrom(final String inPath) {
        return expressionFrom(elNodeFrom(inPath));
    }

    public ExpressionNode expressionFrom(final ELNode elNode) {
        final ExpressionNode expression = new ExpressionNode();
        expression.setELNode(elNode);
        return expression;
    }

    public ExpressionNode pathExpressionFrom(final MapElemNode inMapElem, final
    BiFunction<DSQLLoopContext, MapElemNode, String> pathSupplier) {
        return expressionFrom(elNodeFrom(inMapElem, pathSupplier));
    }

    /**
     * Input elements are resolved through their parent loop context and the caller's supplier, and
     * that context may be null. Non-input elements use only their field name, and the supplier is
     * ignored for them.
     */
    public ELNode elNodeFrom(final MapElemNode inMapElem, final BiFunction<DSQLLoopContext, MapElemNode, String> pathSupplier) {
        if (inMapElem.isInput()) {
            DSQLLoopContext context = parentLoopContext(inMapElem);
            String inPath = pathSupplier.apply(context, inMapElem);
            return elNodeFrom(inPath);
        } else {
            return elNodeFrom(inMapElem);
        }
    }

    public ELNode elNodeFrom(ExprMapElemRefNode refNode) {
        return elNodeFrom(refNode.getMapElem());
    }

    public ELNode elNodeFrom(final MapElemNode inMapElem) {
        return elNodeFrom(toFieldName(inMapElem));
    }

    /**
     * The whole dotted path, however long, is kept as a single HPATH node.
     */
    public ELNode elNodeFrom(String inPath) {
        return new ELNode(ELNodeType.HPATH, inPath);
    }

    /**
     * An external name takes priority over the element name. The result is wrapped in backticks
     * only when `requiresBackticks` says so.
     */
    public String toFieldName(final RuntimeElemNode elemNode) {
        // Alternatives and output map entries take their parent's name
        RuntimeElemNode namingNode = namingNode(elemNode);
        String fieldName = namingNode.getExternalName() == null
                ? toElemName(namingNode)
                : namingNode.getExternalName();
        if (DSQLMapModelUtils.requiresBackticks(fieldName)) {
            return "`" + fieldName + "`";
        }
        return fieldName;
    }

    /**
     * An index of 1 or less keeps the plain name. An element named "order" with index 3 becomes
     * "order_2".
     */
    public String toElemName(RuntimeElemNode elemNode) {
        String dsqlName = elemNode.getName();
        int i = elemNode.getNodeNameIndex();
        if (i > 1) {
            dsqlName += "_" + (i - 1);
        }
        return dsqlName;
    }

    /**
     * The cast assumes the parent of an alternative or output map entry is itself a
     * `RuntimeElemNode`.
     */
    private RuntimeElemNode namingNode(final RuntimeElemNode elemNode) {
        return elemNode.isAlternative() || (elemNode.isMapEntry() && !elemNode.isInput())
            ? (RuntimeElemNode) elemNode.getParentBaseNode()
            : elemNode;
    }

    /**
     * The path is computed from the current query's loop context, so the same element can yield
     * different strings under different current contexts.
     */
    public String inputPathFrom(MapElemNode inMapElem) {
        TreePath tPath = treePathFrom(inMapElem);
        String relativePath = toHPath(tPath);
        return fixupGroupAs(inMapElem, relativePath);
    }

    public TreePath treePathFrom(MapElemNode inMapElem) {
        DSQLLoopContext curLoopContext = currentQueryLoopContextFrom();
        return treePathFrom(curLoopContext, inMapElem);
    }

    /**
     * The path is relative to the parent loop's input element when there is no current loop
     * context, or when the current loop context is an ancestor of the parent loop. It is absolute
     * from the root when there is no parent loop, when that loop has no input element, or when it
     * lies outside the current loop.
     */
    private TreePath treePathFrom(final DSQLLoopContext curLoopContext, final
    MapElemNode inMapElem) {
        DSQLLoopContext parentLoopContext = parentLoopContext(inMapElem);
        if (parentLoopContext == null) {
            return inMapElem.getTreePathToRoot();
        }
        MapElemNode parentLoopElem = parentLoopContext.getInMapElem();
        if (parentLoopElem == null) {
            return inMapElem.getTreePathToRoot();
        }
        if (curLoopContext == null) {
            return inMapElem.getTreePathToAncestor(parentLoopElem);
        }
        if (curLoopContext.isAncestorOf(parentLoopContext)) {
            return inMapElem.getTreePathToAncestor(parentLoopElem);
        }
        return inMapElem.getTreePathToRoot();
    }

    private DSQLLoopContext currentQueryLoopContextFrom() {
        DSQLQueryContext queryContext = currentQueryContext();
        return queryLoopContextFrom(queryContext);
    }

    /**
     * Query contexts marked unroll or split are skipped by climbing to their parent until a
     * non-unroll context with a current loop is found. The result is null when any context on the
     * way lacks a loop.
     */
    private DSQLLoopContext queryLoopContextFrom(final DSQLQueryContext queryContext) {
        DSQLLoopContext loopContext = (queryContext == null) ? null : queryContext.currentLoopContext();
        if (loopContext == null) {
            return null;
        } else if (queryContext.isUnrollOrSplit()) {
            return queryLoopContextFrom(queryContext.getParent());
        } else {
            return loopContext;
        }
    }

    /**
     * Only a current loop that has an input element and a group-as name triggers a prefix, and
     * only for elements under that loop. With group-as "g" and path "a.b", an array element gives
     * "g.a.b" and a non-array gives "g[0].a.b". A path equal to the group-by key is left as it is.
     */
    private String fixupGroupAs(MapElemNode inMapElem, String relativePath) {
        DSQLLoopContext context = currentQueryLoopContextFrom();
        if ((context == null) || (context.getInMapElem() == null) || (context.getGroupAs() == null)) {
            return relativePath;
        }
        if (relativePath.equals(context.getGroupBy())) {
            return relativePath;
        }
        MapElemNode ancestor = context.getInMapElem();
        if (ancestor.isAncestorOf(inMapElem)) {
            if (inMapElem.isArray()) {
                return context.getGroupAs() + "." + relativePath;
            } else {
                return context.getGroupAs() + "[0]." + relativePath;
            }
        }
        return relativePath;
    }

    /**
     * The path is taken relative to the context's input element, and the given loop indexes are
     * written into it.
     */
    public String indexedInputPath(final DSQLLoopContext context,
            final MapElemNode inMapElem, final Map<RuntimeElemNode, Integer> loopIndexes) {
        MapElemNode ancestor = context.getInMapElem();
        TreePath tPath = inMapElem.getTreePathToAncestor(ancestor);
        return toHPath(tPath, loopIndexes);
    }

    public String toHPath(TreePath tPath) {
        return toHPath(tPath, null);
    }

    /*
     * Return a string for the treepath in the form => node0.node1
     */
    private String toHPath(TreePath tPath, final Map<RuntimeElemNode, Integer> loopIndexes) {
        // Separators are added only between emitted names, so a component whose name is null
        // leaves no empty segment.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tPath.getPathCount(); i++) {
            RuntimeElemNode tdmNode = (RuntimeElemNode) tPath.getPathComponent(i);
            String name = toFieldName(tdmNode);
            if (name == null) {
                continue;
            }
            if (sb.length() != 0) {
                sb.append(".");
            }
            // An alternative is written by its position rather than its name, for example "@2".
            if (tdmNode.isAlternative()) {
                sb.append("@");
                sb.append(tdmNode.getPositionInParent());
            } else {
                sb.append(name);
            }

            // Only the last component repeats its name, and only when it is a primitive carrying
            // XML attributes: "price" becomes "price.price".
            if (i == tPath.getPathCount() - 1 && isPrimitiveWithXmlAttributes(tdmNode)) {
                sb.append(".");
                sb.append(name);
            }

            // Loop indexes are stored 1-based and written 0-based, so an index of 3 appends "[2]".
            if ((loopIndexes != null) && loopIndexes.containsKey(tdmNode)) {
                sb.append("[");
                sb.append(loopIndexes.get(tdmNode) - 1);
                sb.append("]");
            }
        }
        return sb.toString();
    }

    /**
     * Only the first child is checked; attributes at a later position are not detected.
     */
    public boolean isPrimitiveWithXmlAttributes(RuntimeElemNode tdmNode) {
        if (tdmNode.isPrimitive() && tdmNode.getChildCount() > 0) {
            RuntimeElemNode child = (RuntimeElemNode) tdmNode.getChildAt(0);
            if (ElemNode.isAttributes(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A plain content node wins. Otherwise the block of the last conditional content is used, and
     * null is returned when neither exists.
     */
    public BlockNode getBlockNode(final AssignNode assign) {
        if (assign.getAssignContentNode() == null) {
            if (assign.getConditionalAssignContentNodes().isEmpty()) {
                return null;
            }
            return assign.getConditionalAssignContentNodes()
                .get(assign.getConditionalAssignContentNodes().size() - 1)
                .getBlockNode();

        }
        return assign.getAssignContentNode().getBlockNode();
    }

    /**
     * The new select is appended last, so `curSelectOf` returns it right away.
     */
    public SelectNode newSelectFor(final QueryNode query, final boolean mapEntry) {
        SelectNode select = new SelectNode();
        select.setMapEntry(mapEntry);
        query.addSelectNode(select);
        return select;
    }

    /**
     * Returns null when the query has no selects, whether the list is null or empty.
     */
    public static SelectNode curSelectOf(QueryNode query) {
        List<SelectNode> selectNodes = query.getSelectNodes();
        if (selectNodes == null || selectNodes.isEmpty()) {
            return null;
        } else {
            int size = selectNodes.size();
            return selectNodes.get(size - 1);
        }
    }

    public ExpressionNode getExpression(SelectNode select) {
        return select.getAssignContentNode() == null ? null
                : select.getAssignContentNode().getExpressionNode();
    }

    /**
     * Each of the three content setters replaces the whole `AssignContentNode`. Setting an
     * expression therefore drops any block or subquery set earlier, and the same holds for the
     * other setters.
     */
    public SelectNode setExpression(SelectNode select, final ExpressionNode expression) {
        AssignContentNode content = new AssignContentNode();
        content.setExpressionNode(expression);
        select.setAssignContentNode(content);
        return select;
    }

    public static BlockNode getBlockNode(SelectNode select) {
        return select.getAssignContentNode() == null
                ? null
                : select.getAssignContentNode().getBlockNode();
    }

    public SelectNode setBlockNode(SelectNode select, BlockNode block) {
        AssignContentNode content = new AssignContentNode();
        content.setBlockNode(block);
        select.setAssignContentNode(content);
        return select;
    }

    /**
     * Creates and attaches an empty block on first use, so repeated calls return the same block.
     */
    public BlockNode blockOf(final SelectNode select) {
        BlockNode block = DSQLGeneratorBase.getBlockNode(select);
        if (block == null) {
            block = new BlockNode();
            setBlockNode(select, block);
        }
        return block;
    }

    public QueryNode getSubQuery(SelectNode select) {
        return select.getAssignContentNode() == null ? null
                : select.getAssignContentNode().getSubQueryNode();
    }

    public SelectNode setSubQuery(SelectNode select, QueryNode query) {
        AssignContentNode content = new AssignContentNode();
        content.setSubQueryNode(query);
        select.setAssignContentNode(content);
        return select;
    }

    /**
     * Only non-null parts are copied, and existing target parts are otherwise kept. Because each
     * content setter replaces the target's content, a source holding more than one of expression,
     * block and subquery leaves only the last one copied, in the order expression, block,
     * subquery.
     */
    public void copyTo(SelectNode source, SelectNode target) {
        if (source.getFromNode() != null) {
            target.setFromNode(source.getFromNode());
        }
        if (getExpression(source) != null) {
            setExpression(target, getExpression(source));
        }
        if (getBlockNode(source) != null) {
            setBlockNode(target, getBlockNode(source));
        }
        if (source.getLimitNode() != null) {
            target.setLimitNode(source.getLimitNode());
        }
        if (source.getOffsetNode() != null) {
            target.setOffsetNode(source.getOffsetNode());
        }
        if (source.getOrderByNodes() != null) {
            target.setOrderByNodes(source.getOrderByNodes());
        }
        if (getSubQuery(source) != null) {
            setSubQuery(target, getSubQuery(source));
        }
    }

    /**
     * Like `blockOf`, this creates an empty from on first access.
     */
    public FromNode fromOf(SelectNode select) {
        if (select.getFromNode() == null) {
            select.setFromNode(new FromNode());
        }
        return select.getFromNode();
    }

    /**
     * Follows the unnest chain to its innermost node, or returns the from itself when it has no
     * unnest.
     */
    public NestedIterationNode fromOrUnnestOf(final SelectNode select) {
        NestedIterationNode node = fromOf(select);
        while (node.hasUnnestNode()) {
            node = node.getUnnestNode();
        }
        return node;
    }

    public String loopIndexVarName() {
        return loopIndexVarName(currentLoopContext());
    }

    /**
     * Each call also updates the loop context through `setFromOrUnnestIndex`, so this is not a
     * pure getter. A null context throws `NullPointerException`.
     */
    public String loopIndexVarName(final DSQLLoopContext loopContext) {
        String loopIndexVarName = loopContext.getLoopIndexVarName();
        loopContext.setFromOrUnnestIndex();
        return loopIndexVarName;
    }

    /**
     * When the input and output pair has no loop context, this throws `DSQLGeneratorException`
     * with the key "unknownLoopingElement", the expression and the input element's text.
     */
    public String loopIndexVarName(final ExprNode exprNode,
            final MapElemNode inMapElem, final MapElemNode outMapElem) {
        final DSQLLoopContext loopContext = getDSQLLoopContext(inMapElem, outMapElem);
        if (loopContext == null) {
            throw new DSQLGeneratorException("unknownLoopingElement",
                    exprNode, inMapElem.toString());
        }
        return loopIndexVarName(loopContext);
    }
}
