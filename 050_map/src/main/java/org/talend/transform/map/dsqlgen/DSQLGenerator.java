/*
 * Translates a MapNode mapping into the text of a query: a MapExprVisitor walks the map and hands
 * each expression to accept, which routes iteration, aggregate, element-reference and variable
 * expressions into builders that grow a tree of queries, selects, from/unnest chains, where, group
 * by, order by and blocks of field assignments. The current query context is chosen per output
 * element, and loop contexts are pushed as loop expressions are met; both live in the
 * DSQLGeneratorBase state. Assignment paths are computed relative to whichever loop context is
 * current, so the order in which expressions arrive shapes the output. generate finally prints the
 * top query context.
 */
package org.talend.transform.map.dsqlgen;

import com.valtano.base.BaseNode;
import com.valtano.base.TreePath;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprUtils;
import com.valtano.transform.func.FuncNodeImpl;
import com.valtano.transform.func.functions.AgConcatNode;
import com.valtano.transform.func.functions.AgNumericNode;
import com.valtano.transform.func.functions.IterFixedNode;
import com.valtano.transform.func.functions.IterSeqNode;
import com.valtano.transform.func.functions.IterSortKeyNode;
import com.valtano.transform.func.functions.SetVariableNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapExprVisitor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.LimitNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.OrderByNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.maplang.mql.parser.model.WhereNode;

/**
 * Serves both as the Consumer the visitor calls and as the DSQLAgResolver handed to
 * DSQLExpressionGenerator, so aggregates found inside other expressions come back here to be
 * rendered as parenthesised subqueries.
 */
public class DSQLGenerator extends DSQLGeneratorBase implements Consumer<ExprNode>, DSQLAgResolver {
    /**
     * Turns map expressions into EL nodes, variable names, limit and source nodes; it shares the
     * same generator context as this class.
     */
    private final DSQLExpressionGenerator _elGen;
    /**
     * Produces variable names for references to output elements, used by
     * fromOutputMapElemReference and also by _elGen.
     */
    private final DSQLVariableGenerator _outputElemVariableGenerator;

    public DSQLGenerator() {
        this(new DSQLGeneratorContext());
    }

    public DSQLGenerator(DSQLGeneratorContext genContext) {
        super(genContext);
        // Built before _elGen because the expression generator's constructor takes it.
        _outputElemVariableGenerator=new DSQLVariableGenerator(genContext);
        _elGen = new DSQLExpressionGenerator(genContext, this, _outputElemVariableGenerator);
    }

    public String generate(MapNode map) {
        return generate(map, false);
    }

    public String generate(MapNode map, boolean pretty) {
        // All generation happens as side effects of the visitor calling accept; nothing is
        // returned from the walk itself.
        new MapExprVisitor().visit(map, this);
        DSQLQueryContext topQueryContext = getTopQueryContext();
        // If no expression ever created a query context, the result is an empty string.
        return topQueryContext==null?"":DSQLQueryPrinter.print(topQueryContext.getQuery(), pretty);
    }

    @Override
    public void accept(ExprNode exprNode) {
        if (!isEligible(exprNode)) {
            return;
        }
        if (exprNode.getFunc() instanceof IterSeqNode) {
            iterSeq(exprNode, (IterSeqNode) exprNode.getFunc());
        } else if (exprNode.getFunc() instanceof IterFixedNode) {
            iterFixed(exprNode, (IterFixedNode) exprNode.getFunc());
        } else if (exprNode.getFunc() instanceof AgConcatNode) {
            agConcat(exprNode, (AgConcatNode) exprNode.getFunc());
        } else if (exprNode.getFunc() instanceof AgNumericNode) {
            agNumeric(exprNode, (AgNumericNode) exprNode.getFunc());
        } else if (exprNode instanceof ExprMapElemRefNode) {
            mapElemRef((ExprMapElemRefNode) exprNode);
        } else if (exprNode.getEnclosingNodeTree() == 6) {
            exprRef(exprNode);
        } else if (exprNode.getEnclosingNodeTree() == 7) {
            util(exprNode);
        }
    }

    // Only top-level expressions of the node trees 0, 6 and 7 are handled
    private boolean isEligible(ExprNode exprNode) {
        // Nested expressions are skipped here; they are reached through the translation of their
        // root expression.
        if (exprNode.getParentBaseNode() != null) {
            return false;
        }
        if (exprNode.getEnclosingNodeTree() == 0) {
            return true;
        }
        if (exprNode.getEnclosingNodeTree() == 6) {
            return true;
        }
        if (exprNode.getEnclosingNodeTree() == 7) {
            return true;
        }
        return false;
    }

    /**
     * Records the resulting FromNode against the output element so a later fixed iteration under
     * it can look up its group by.
     */
    private void iterSeq(ExprNode loopExpr, IterSeqNode iterNode) {
        MapElemNode outMapElem = ExprUtils.getEnclosingMapElem(loopExpr);
        setCurrentQueryContext(outMapElem);
        FromNode from = from(loopExpr);
        putFrom(outMapElem, from);
    }

    /**
     * Only the outermost loop's node is returned and cast to FromNode; each nested loop expression
     * gets its own loop context and from/unnest level, pushed in nesting order.
     */
    private FromNode from(ExprNode loopExpr) {
        FromNode from = (FromNode) fromOrUnnest(loopExpr);
        while ((loopExpr = ExprUtils.getNestedLoopExpr(loopExpr)) != null) {
            fromOrUnnest(loopExpr);
        }
        return from;
    }

    /**
     * When the enclosing iteration groups its input, the fixed iteration walks the group alias
     * with a limit instead of building its own source; otherwise its source node comes from
     * toByNode.
     */
    private void iterFixed(ExprNode loopExpr, IterFixedNode func) {
        MapElemNode outMapElem = ExprUtils.getEnclosingMapElem(loopExpr);
        ExprNode parentLoopExpr = ExprUtils.findParentIteratingNode(loopExpr);
        setCurrentQueryContext(outMapElem);
        if (parentLoopExpr != null) {
            DSQLGeneratorContext genContext = getGenContext();
            Map<MapElemNode, FromNode> dsqlFroms = genContext.getDSQLFroms();
            FromNode fromNode = dsqlFroms.get(ExprUtils.getEnclosingMapElem(parentLoopExpr));
            GroupByNode groupByNode = fromNode.getGroupByNode();
            if (groupByNode != null) {
                iterFixedWithGroupAs(loopExpr, parentLoopExpr, groupByNode, func);
                return;
            }
        }

        DSQLLoopContext newLoopContext = newLoopContext(loopExpr);
        NestedIterationNode fromOrUnnest = fromOrUnnest(newLoopContext);
        fromOrUnnest.setSourceNode(_elGen.toByNode(loopExpr, func));
        pushNewLoopContext(newLoopContext, fromOrUnnest);
    }

    /**
     * Iterates the collection named by the parent's group alias, using the parent loop's input
     * element, and caps the current select with a limit derived from the fixed-iteration function.
     */
    private void iterFixedWithGroupAs(ExprNode loopExpr, ExprNode parentLoopExpr, GroupByNode groupByNode,
            IterFixedNode func) {
        String groupAs = groupByNode.getGroupAs();
        MapElemNode inMapElem = ExprUtils.getLoopingMapElem(parentLoopExpr);
        DSQLLoopContext groupAsLoopContext = newLoopContext(loopExpr, inMapElem, groupAs);
        NestedIterationNode fromOrUnnest = fromOrUnnest(groupAsLoopContext);
        fromOrUnnest.setSourceHPath(groupAs);
        QueryNode query = currentQueryContext().getQuery();
        SelectNode select = curSelectOf(query);
        LimitNode limitNode = new LimitNode();
        limitNode.setELNode(_elGen.toLimitElNode(loopExpr, func));
        // Sets the limit on the current select, which the loop context pushed just after then
        // belongs to.
        select.setLimitNode(limitNode);
        pushNewLoopContext(groupAsLoopContext, fromOrUnnest);
    }

    private void agConcat(ExprNode exprNode, AgConcatNode func) {
        agFunc(exprNode, func);
    }

    private void agNumeric(ExprNode exprNode, AgNumericNode func) {
        agFunc(exprNode, func);
    }

    /**
     * An aggregate over an input reference whose loop can be expressed as an indexed path becomes
     * a plain path expression; every other aggregate becomes a subquery assigned to the output
     * element.
     */
    private void agFunc(ExprNode exprNode, FuncNodeImpl func) {
        MapElemNode outMapElem = ExprUtils.getEnclosingMapElem(exprNode);
        setCurrentQueryContext(outMapElem);
        currentQueryContext();

        ExprNode loopExpr = ExprUtils.getAgLoopExpr(exprNode);
        DSQLValueHolder valueHolder = null;
        ExprMapElemRefNode refNode = ExprUtils.getAgRef(exprNode);
        if (refNode != null && ExprUtils.isTranslatableToIndexedPath(loopExpr)) {
            valueHolder = new DSQLValueHolder(fromAgIndexedPath(loopExpr, refNode));
        } else {
            valueHolder = new DSQLValueHolder(fromAgSubQuery(outMapElem, exprNode));
        }
        assignToSelect(outMapElem, valueHolder);
        putDSQLValue(outMapElem, valueHolder);
    }

    /**
     * Each runtime element's fixed index from getSingleIndexes is fed to indexedInputPath while
     * the input path is built, so the aggregate reads the indexed element directly.
     */
    private ExpressionNode fromAgIndexedPath(ExprNode loopExpr, ExprMapElemRefNode refNode) {
        Map<RuntimeElemNode, Integer> indexes = ExprUtils.getSingleIndexes(loopExpr);
        MapElemNode inMapElem = refNode.getMapElem();
        ELNode elNode = elNodeFrom(inMapElem, (c, m) -> indexedInputPath(c, m, indexes));
        return expressionFrom(elNode);
    }

    /**
     * The saved context is restored afterwards because building the subquery's from chain pushes
     * loop contexts into the subquery, and may switch to a deeper one; without the restore later
     * assignments would land inside it.
     */
    private QueryNode fromAgSubQuery(MapElemNode outMapElem, ExprNode agExpr) {
        DSQLQueryContext saveQueryContext = currentQueryContext();
        DSQLQueryContext subQueryContext = newQueryContext(outMapElem, saveQueryContext);
        setCurrentQueryContext(subQueryContext);
        setAgSubQuery(subQueryContext.getQuery(), outMapElem, agExpr);
        setCurrentQueryContext(saveQueryContext);
        return subQueryContext.getQuery();
    }

    /**
     * The subquery iterates the aggregate's loop expression and its select yields the aggregate
     * function's EL expression.
     */
    private void setAgSubQuery(QueryNode query, MapElemNode outMapElem, ExprNode agExpr) {
        from(ExprUtils.getAgLoopExpr(agExpr));
        ELNode elNode = _elGen.elNodeFromAgFunc(agExpr);
        ExpressionNode expression = expressionFrom(elNode);
        SelectNode select = curSelectOf(query);
        setExpression(select, expression);
    }

    /**
     * Called back by the expression generator when an aggregate appears inside another expression.
     */
    @Override
    public String agConcatToString(ExprNode exprNode, AgConcatNode func) {
        return agFuncToString(exprNode, func);
    }

    @Override
    public String AgNumericToString(ExprNode exprNode, AgNumericNode func) {
        return agFuncToString(exprNode, func);
    }

    /**
     * Uses the referenced element's enclosing output element when there is a reference, else the
     * aggregate's own; the compact printed subquery text s is returned as "(" + s + ")".
     */
    private String agFuncToString(ExprNode exprNode, FuncNodeImpl func) {
        ExprMapElemRefNode refNode = ExprUtils.getAgRef(exprNode);
        MapElemNode outMapElem = (refNode == null) ? ExprUtils.getEnclosingMapElem(exprNode)
                : ExprUtils.getEnclosingMapElem(refNode);
        QueryNode query = fromAgSubQuery(outMapElem, exprNode);
        String s = DSQLQueryPrinter.print(query, false);
        return new StringBuilder().append("(").append(s).append(")").toString();
    }

    /**
     * Input references become path expressions and output references become variable expressions;
     * the value is both assigned in the select and stored for the output element.
     */
    private void mapElemRef(ExprMapElemRefNode refNode) {
        MapElemNode referencedMapElem = refNode.getMapElem();
        MapElemNode enclosingOutMapElem = ExprUtils.getEnclosingMapElem(refNode);
        // Elements that are actual sequences receive no assignment from a reference.
        if (enclosingOutMapElem.isActualSequence()) {
            // Skip
            return;
        }
        setCurrentQueryContext(enclosingOutMapElem);
        ExpressionNode expression = null;
        if (referencedMapElem.isInput()) {
            expression = expressionFrom(referencedMapElem);
        } else {
            expression = fromOutputMapElemReference(referencedMapElem);
        }
        DSQLValueHolder valueHolder = new DSQLValueHolder(expression);
        assignToSelect(enclosingOutMapElem, valueHolder);
        putDSQLValue(enclosingOutMapElem, valueHolder);
    }

    /**
     * Starts the recursive descent from the current select and its block, following the path from
     * the current loop's output element down to this element.
     */
    private void assignToSelect(MapElemNode outMapElem, DSQLValueHolder holder) {
        DSQLQueryContext queryContext = currentQueryContext();
        QueryNode query = queryContext.getQuery();
        SelectNode select = curSelectOf(query);
        BlockNode block = getBlockNode(select);
        assignToSelect(queryContext, select, block, pathElems(outMapElem), holder);
    }

    /**
     * Each call handles the head of elems and recurses on the rest; for example a path of group,
     * group, leaf opens or reuses a nested block for each group's field name and writes the leaf
     * assignment into the innermost one.
     */
    private void assignToSelect(DSQLQueryContext queryContext, SelectNode select, BlockNode block,
            List<MapElemNode> elems, DSQLValueHolder holder) {
        MapElemNode outMapElem = elems.get(0);
        if (ExprUtils.isUnrollOrSplit(outMapElem)) {
            select = selectForUnrollOrSplit(queryContext, outMapElem);
            if (elems.size() == 1) { // Leaf of unroll or split
                assignToSelectUnrollOrSplitLeaf(select, holder);
            } else { // Group of unroll or split, which is a single joined object
                assignToSelectUnrollOrSplitGroup(queryContext, select, elems, holder);
            }
        } else {
            String targetFieldName = toFieldName(outMapElem);
            if (elems.size() == 1) { // Leaf
                assignToSelectLeaf(queryContext, select, block, outMapElem, targetFieldName, holder);
            } else if (outMapElem.isChoice()) { // Group or array of choice, which is a single joined object
                assignToSelectGroupChoice(queryContext, select, block, outMapElem, elems, targetFieldName, holder);
            } else if (outMapElem.isAlternative()) { // Group or array of model group choice, which is a single joined
                                                     // object
                assignToSelectGroupAlternative(queryContext, select, block, outMapElem, elems, targetFieldName, holder);
            } else if (outMapElem.isMap()) { // Group or array of set/map field which is a single joined object
                assignToSelectGroupMap(queryContext, select, block, outMapElem, elems, targetFieldName, holder);
            } else { // Group or array of sequence, which is a single joined object
                assignToSelectGroupSequence(queryContext, select, block, outMapElem, elems, targetFieldName, holder);
            }
        }
    }

    /**
     * A subquery value is not nested: its first select is copied into this select, so the unroll
     * or split produces the subquery's values directly.
     */
    private void assignToSelectUnrollOrSplitLeaf(SelectNode select, DSQLValueHolder holder) {
        if (holder.getExpression() == null) {
            copyTo(holder.getSubQuery().getFirstSelectNode(), select);
        } else {
            setExpression(select, holder.getExpression());
        }
    }

    /**
     * The rest of the path is assigned inside the block of the unroll or split select.
     */
    private void assignToSelectUnrollOrSplitGroup(DSQLQueryContext queryContext, SelectNode select,
            List<MapElemNode> elems, DSQLValueHolder holder) {
        BlockNode block = blockOf(select);
        assignToSelect(queryContext, select, block, elems.subList(1, elems.size()), holder);
    }

    /**
     * Standalone alternatives write straight to the select; map entries are written only when
     * there is no enclosing block; a looping primitive at top level becomes the select's whole
     * value; anything else becomes a named field in a block created on demand.
     */
    private void assignToSelectLeaf(DSQLQueryContext queryContext, SelectNode select, BlockNode block,
            MapElemNode outMapElem, String targetFieldName, DSQLValueHolder holder) {
        if (isStandaloneAlternative(outMapElem)) {
            setValue(select, outMapElem, holder);
        } else if (outMapElem.isMapEntry()) {
            if (block == null) {
                setValue(select, outMapElem, holder);
            }
        } else if (isCurrentOutputLoopingPrimitive(outMapElem) && block == null) {
            setValue(select, holder);
        } else {
            if (block == null) {
                block = blockOf(select);
            }
            setValue(block, outMapElem, targetFieldName, holder);
        }
    }

    /**
     * Content is created with the element's emit condition, if any, and attached directly to the
     * select.
     */
    private void setValue(SelectNode select, MapElemNode outMapElem, DSQLValueHolder holder) {
        AssignContentNode content = assignContentFrom(outMapElem, select);
        setValue(content, holder);
    }

    /**
     * Unconditional content replacing the select's value, used for looping primitives.
     */
    private void setValue(SelectNode select, DSQLValueHolder holder) {
        AssignContentNode content = new AssignContentNode();
        select.setAssignContentNode(content);
        setValue(content, holder);
    }

    /**
     * Reuses an existing assignment for the same field name, then adds content carrying the emit
     * condition.
     */
    private void setValue(BlockNode block, MapElemNode outMapElem, String targetFieldName, DSQLValueHolder holder) {
        AssignNode assign = assignFrom(block, targetFieldName);
        AssignContentNode content = assignContentFrom(outMapElem, assign);
        setValue(content, holder);
    }

    /**
     * A holder without an expression carries a subquery; an if-then-else expression inside
     * conditional content is wrapped in a multi-condition node instead of being set directly.
     */
    private void setValue(AssignContentNode content, DSQLValueHolder holder) {
        if (holder.getExpression() == null) {
            content.setSubQueryNode(holder.getSubQuery());
        } else {
            if (content instanceof ConditionalAssignContentNode
                    && holder.getExpression().getELNode().getType() == ELNodeType.IF_THEN_ELSE) {
                MultiConditionAssignContentNode multiCondAssignContentNode = new MultiConditionAssignContentNode();

                AssignContentNode assginContentNode = new AssignContentNode();
                assginContentNode.setExpressionNode(holder.getExpression());
                multiCondAssignContentNode.setAssignContentNode(assginContentNode);

                content.setMultiCondAssignContentNode(multiCondAssignContentNode);
            } else {
                content.setExpressionNode(holder.getExpression());

            }
        }
    }

    /**
     * Reusing the first assignment with the same target name lets several mappings under one group
     * merge into one field rather than repeat it.
     */
    private AssignNode assignFrom(BlockNode block, String targetFieldName) {
        Optional<AssignNode> opt = getAssignNode(block, targetFieldName);
        if (opt.isPresent()) {
            return opt.get();
        }
        AssignNode assign = new AssignNode();
        assign.setTargetFieldName(targetFieldName);
        block.addAssignNode(assign);
        return assign;
    }

    /**
     * The group's block is reused if an assignment for its field already exists; otherwise a new
     * assignment with conditional or plain content is created to hold a fresh block.
     */
    private void assignToSelectGroupSequence(DSQLQueryContext queryContext, SelectNode select, BlockNode block,
            MapElemNode outMapElem, List<MapElemNode> elems, String targetFieldName, DSQLValueHolder holder) {
        if (block == null) {
            block = blockOf(select);
        }
        BlockNode groupBlock = getGroupBlock(block, targetFieldName);
        if (groupBlock == null) {
            BlockNode newBlock = new BlockNode();
            AssignNode assign = assignFrom(block, targetFieldName);
            AssignContentNode content = assignContentFrom(outMapElem, assign);
            content.setBlockNode(newBlock);
            groupBlock = newBlock;
        }
        assignToSelect(queryContext, select, groupBlock, elems.subList(1, elems.size()), holder);
    }

    /**
     * A choice adds no nesting level: its children are assigned into the same block as the choice
     * itself.
     */
    private void assignToSelectGroupChoice(DSQLQueryContext queryContext, SelectNode select, BlockNode block,
            MapElemNode outMapElem, List<MapElemNode> elems, String targetFieldName, DSQLValueHolder holder) {
        if (block == null) {
            block = blockOf(select);
        }
        assignToSelect(queryContext, select, block, elems.subList(1, elems.size()), holder);
    }

    /**
     * The alternative's content is cached in the query context, so later siblings mapped under the
     * same alternative share one block instead of creating a new assignment each time.
     */
    private void assignToSelectGroupAlternative(DSQLQueryContext queryContext, SelectNode select, BlockNode block,
            MapElemNode outMapElem, List<MapElemNode> elems, String targetFieldName, DSQLValueHolder holder) {
        BlockNode groupBlock = null;
        AssignContentNode content = queryContext.getAltContent(outMapElem);
        if (content == null) {
            if (isStandaloneAlternative(outMapElem)) {
                content = assignContentFrom(outMapElem, select);
            } else {
                AssignNode assign = assignFrom(block, targetFieldName);
                content = assignContentFrom(outMapElem, assign);
            }
            groupBlock = new BlockNode();
            content.setBlockNode(groupBlock);
            queryContext.putAltContent(outMapElem, content);
        } else {
            groupBlock = content.getBlockNode();
        }
        assignToSelect(queryContext, select, groupBlock, elems.subList(1, elems.size()), holder);
    }

    /**
     * Only a subquery value creates the map's field assignment; the rest of the path then
     * continues with the same block, which stays null when there was no subquery and no block yet.
     */
    private void assignToSelectGroupMap(DSQLQueryContext queryContext, SelectNode select, BlockNode block,
            MapElemNode outMapElem, List<MapElemNode> elems, String targetFieldName, DSQLValueHolder holder) {
        if (holder.getSubQuery() != null) {
            if (block == null) {
                block = blockOf(select);
            }
            AssignNode assign = assignFrom(block, targetFieldName);
            AssignContentNode content = assignContentFrom(outMapElem, assign);
            content.setSubQueryNode(holder.getSubQuery());
        }
        assignToSelect(queryContext, select, block, elems.subList(1, elems.size()), holder);
    }

    /**
     * An alternative is standalone when its parent, treated as the choice, is a root or the only
     * child of its own parent; for example a choice whose parent has one child gives true.
     */
    private boolean isStandaloneAlternative(MapElemNode outMapElem) {
        if (outMapElem.isAlternative()) {
            MapElemNode choiceNode = (MapElemNode) outMapElem.getParentBaseNode();
            if (choiceNode.getParentBaseNode() == null || choiceNode.getParentBaseNode().getChildCount() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * With an emit condition every call adds another conditional content to the holder, so
     * conditions accumulate as branches; without one a single plain content is set.
     */
    private AssignContentNode assignContentFrom(MapElemNode outMapElem, AbstractConditionalAssignHolder assign) {
        AssignContentNode content = null;
        ELNode condition = getAssignCondition(outMapElem);
        if (condition == null) {
            content = new AssignContentNode();
            assign.setAssignContentNode(content);
        } else {
            ConditionalAssignContentNode condContent = new ConditionalAssignContentNode();
            condContent.setConditionNode(condition, null);
            assign.addConditionalAssignContentNode(condContent);
            content = condContent;
        }
        return content;
    }

    /**
     * The element's emit expression, translated to EL, becomes the assignment condition; no emit
     * means unconditional.
     */
    private ELNode getAssignCondition(MapElemNode outMapElem) {
        ExprNode emit = ExprUtils.getEmitExpr(outMapElem);
        return emit == null ? null : _elGen.elNodeFrom(emit);
    }

    /**
     * Inside an unroll or split subquery with no loop of its own, the parent query context's loop
     * gives the base; with no loop at all the path runs from the element to itself.
     */
    private List<MapElemNode> pathElems(MapElemNode outMapElem) {
        DSQLLoopContext curLoopContext = currentLoopContext();
        if (curLoopContext == null && currentQueryContext().isUnrollOrSplit()) {
            curLoopContext = currentQueryContext().getParent().currentLoopContext();
        }
        MapElemNode ancestor = curLoopContext == null ? outMapElem : curLoopContext.getOutMapElem();
        TreePath tPath = outMapElem.getTreePathToAncestor(ancestor);
        List<MapElemNode> elems = ExprUtils.toMapElemNodeList(tPath);
        // A primitive with XML attributes appears twice at the end, so the first occurrence is
        // handled as a group level and the last as the leaf value.
        if (isPrimitiveWithXmlAttributes(outMapElem)) {
            elems.add(outMapElem);
        }
        return elems;
    }

    private BlockNode getGroupBlock(BlockNode block, String targetFieldName) {
        Optional<AssignNode> assign = getAssignNode(block, targetFieldName);
        if (assign.isPresent()) {
            return getBlockNode(assign.get());
        }
        return null;
    }

    /**
     * Matches target names exactly; the first match wins.
     */
    private Optional<AssignNode> getAssignNode(BlockNode block, String targetFieldName) {
        return block.getAssignNodes().stream().filter(a -> a.getTargetFieldName().equals(targetFieldName)).findFirst();
    }

    /**
     * True for a primitive that is itself the output of the current loop, such as each item of an
     * array of primitives.
     */
    private boolean isCurrentOutputLoopingPrimitive(MapElemNode outMapElem) {
        if (!outMapElem.isPrimitive()) {
            return false;
        }
        DSQLLoopContext curLoopContext = currentLoopContext();
        return curLoopContext == null ? false : curLoopContext.getOutMapElem().equals(outMapElem);
    }

    /**
     * Within an unroll or split query context each output element gets one select, found by
     * putSelect/getSelect; an element from a different unroll or split set raises
     * unsupportedNestedUnrollOrSplit.
     */
    private SelectNode selectForUnrollOrSplit(DSQLQueryContext queryContext, MapElemNode outMapElem) {
        SelectNode select = null;
        if (queryContext.isUnrollOrSplit()) {
            select = queryContext.getSelect(outMapElem);
            if (select == null) {
                if (!queryContext.isSameUnrollOrSplitSet(outMapElem)) {
                    throw new DSQLGeneratorException("unsupportedNestedUnrollOrSplit", outMapElem,
                            queryContext.getOutMapElem());
                }
                select = newSelectFor(queryContext, outMapElem);
            }
        } else {
            select = selectForNewUnrollOrSplit(queryContext, outMapElem);
        }
        return select;
    }

    /**
     * Creates the unroll or split subquery, hooks it under the current select, and makes it the
     * current query context, so callers continue inside it.
     */
    private SelectNode selectForNewUnrollOrSplit(DSQLQueryContext queryContext, MapElemNode outMapElem) {
        QueryNode query = queryContext.getQuery();
        SelectNode select = curSelectOf(query);
        DSQLQueryContext subQueryContext = newQueryContext(outMapElem, queryContext);
        QueryNode subQuery = subQueryContext.getQuery();
        if (queryContext.getOutMapElem().isMap()) {
            setSubQuery(select, subQuery); // select over map node requires subquery directly under select
        } else {
            BlockNode block = blockOf(select);
            String targetFieldName = toFieldName(outMapElem);
            AssignNode assign = assignFrom(block, targetFieldName);
            AssignContentNode content = assignContentFrom(outMapElem, assign);
            content.setSubQueryNode(subQuery);
        }
        select = newSelectFor(subQueryContext, outMapElem);
        setCurrentQueryContext(subQueryContext);
        // When only one element is mapped in the unroll group, the subquery's from source is the
        // one-by-one node from the expression generator.
        if (ExprUtils.isOnlyOneMappedInUnrollGroup(outMapElem)) {
            FromNode from = fromOf(select);
            from.setSourceNode(_elGen.toOneByOneNode());
        }
        return select;
    }

    /**
     * SetVariable expressions register a SET and then call blockOf on the current select; all
     * other tree-6 expressions are translated to EL and assigned to their output element.
     */
    private void exprRef(ExprNode valueExpr) {
        if (valueExpr.getFunc() instanceof SetVariableNode) {
            util(valueExpr);
            QueryNode query = currentQueryContext().getQuery();
            SelectNode select = curSelectOf(query);
            blockOf(select);
        } else {
            MapElemNode outMapElem = ExprUtils.getEnclosingMapElem(valueExpr);
            setCurrentQueryContext(outMapElem);
            ExpressionNode expression = expressionFrom(_elGen.elNodeFrom(valueExpr));
            DSQLValueHolder valueHolder = new DSQLValueHolder(expression);
            assignToSelect(outMapElem, valueHolder);
            putDSQLValue(outMapElem, valueHolder);
        }
    }

    /**
     * Registers the select per output element so selectForUnrollOrSplit can find it again for
     * later values.
     */
    public SelectNode newSelectFor(DSQLQueryContext queryContext, MapElemNode outMapElem) {
        SelectNode select = newSelectFor(queryContext.getQuery(), outMapElem.isMapEntry());
        queryContext.putSelect(outMapElem, select);
        return select;
    }

    /**
     * The loop context is pushed before where, group by and order by are set, because setGroupBy
     * stores the group alias in it and setOrderBy targets the current select, which may by then be
     * a subquery's select.
     */
    private NestedIterationNode fromOrUnnest(ExprNode loopExpr) {
        DSQLLoopContext newLoopContext = newLoopContext(loopExpr);
        NestedIterationNode fromOrUnnest = fromOrUnnest(newLoopContext);
        pushNewLoopContext(newLoopContext, fromOrUnnest);
        setWhere(fromOrUnnest, loopExpr);
        setGroupBy(fromOrUnnest, loopExpr, newLoopContext);
        setOrderBy(loopExpr);
        return fromOrUnnest;
    }

    /**
     * Four outcomes: an unroll or split select's from, an unnest chained under it for nested
     * contexts, a new subquery when a loop is already open, or the current select's top-level
     * from.
     */
    private NestedIterationNode fromOrUnnest(DSQLLoopContext newLoopContext) {
        DSQLQueryContext queryContext = currentQueryContext();
        MapElemNode outMapElem = newLoopContext.getOutMapElem();
        MapElemNode inMapElem = newLoopContext.getInMapElem();
        TreePath tPath = inMapElem == null ? null : treePathFrom(inMapElem);
        QueryNode query = queryContext.getQuery();
        SelectNode select = curSelectOf(query);
        NestedIterationNode fromOrUnnest = null;
        if (ExprUtils.isUnrollOrSplit(outMapElem)) { // Unroll or Split
            select = selectForUnrollOrSplit(queryContext, outMapElem);
            fromOrUnnest = fromOrUnnestOf(select);
            if (newLoopContext.isNestedContext()) {
                fromOrUnnest = fromUnnest(fromOrUnnest);
            }
        } else { // Loop other than unroll
            // A select is created for the output element when the query has none yet.
            if (select == null) {
                select = newSelectFor(queryContext, outMapElem);
            }
            fromOrUnnest = fromOrUnnestOf(select);
            if (newLoopContext.isNestedContext()) {
                fromOrUnnest = fromUnnest(fromOrUnnest);
            } else if (currentLoopContext() != null) {
                fromOrUnnest = fromSubQuery(newLoopContext);
            }
        }
        // Applied in every case, but does nothing when the loop context has no input element.
        setFromSourcePath(fromOrUnnest, tPath);
        return fromOrUnnest;
    }

    /**
     * The input path is cut at array elements: the first segment feeds the given node and each
     * later one a chained unnest; for a path a, b(array), c, d(array) this gives a source over a,b
     * and one unnest over c,d.
     */
    private void setFromSourcePath(NestedIterationNode fromOrUnnest, TreePath tPath) {
        if (tPath == null) {
            return;
        }
        List<TreePath> loops = splitInnerLoops(tPath);
        if (loops.isEmpty()) {
            return;
        }
        NestedIterationNode current = fromOrUnnest;
        // The first segment may be replaced by the parent loop's group alias, see fromSourcePath.
        fromOrUnnest.setSourceHPath(fromSourcePath(loops.get(0)));
        for (int i = 1; i < loops.size(); i++) {
            current = fromUnnest(current);
            current.setSourceHPath(toHPath(loops.get(i)));
        }
    }

    /**
     * Every segment ends at an array element except possibly the last; for example x(array), y,
     * z(array) gives [x] and [y, z], while an empty path gives an empty list.
     */
    private List<TreePath> splitInnerLoops(TreePath tPath) {
        List<TreePath> res = new ArrayList<>();
        BaseNode[] nodes = tPath.getPath();
        int start = 0;
        for (int i = 0; i < nodes.length; i++) {
            MapElemNode node = (MapElemNode) nodes[i];
            if (node.isArray()) {
                addSplit(res, nodes, start, i + 1);
                start = i + 1;
            }
        }
        if (start < nodes.length) {
            addSplit(res, nodes, start, nodes.length);
        }
        return res;
    }

    /**
     * The end index is exclusive, so nodes from start to end - 1 form the segment.
     */
    private void addSplit(List<TreePath> res, BaseNode[] nodes, int start, int end) {
        TreePath tPart = new TreePath(Arrays.copyOfRange(nodes, start, end));
        res.add(tPart);
    }

    /**
     * When the parent loop of the segment's last element groups its input, the group alias is
     * iterated instead of the path.
     */
    private String fromSourcePath(TreePath tPath) {
        MapElemNode inMapElem = (MapElemNode) tPath.getLastPathComponent();
        if (isParentGrouping(inMapElem)) {
            DSQLLoopContext parentContext = parentLoopContext(inMapElem);
            return parentContext.getGroupAs();
        } else {
            return toHPath(tPath);
        }
    }

    /**
     * Returns the new unnest so callers can chain further levels beneath it.
     */
    private NestedIterationNode fromUnnest(NestedIterationNode fromOrUnnest) {
        UnnestNode unnest = new UnnestNode();
        fromOrUnnest.setUnnestNode(unnest);
        return unnest;
    }

    /**
     * The subquery is assigned to the output element while the outer context is still current, and
     * only then made current, so the following where, group by and order by apply inside the
     * subquery.
     */
    private NestedIterationNode fromSubQuery(DSQLLoopContext newLoopContext) {
        MapElemNode outMapElem = newLoopContext.getOutMapElem();
        DSQLQueryContext subQueryContext = newQueryContext(outMapElem, currentQueryContext());
        QueryNode subQuery = subQueryContext.getQuery();
        SelectNode select = newSelectFor(subQueryContext, outMapElem);
        NestedIterationNode fromOrUnnest = fromOrUnnestOf(select);
        unnestForGroupAs(fromOrUnnest, newLoopContext);
        DSQLValueHolder valueHolder = new DSQLValueHolder(subQuery);
        assignToSelect(outMapElem, valueHolder);
        setCurrentQueryContext(subQueryContext);
        return fromOrUnnest;
    }

    /**
     * When the parent loop groups and this loop's input element differs from the parent's input
     * element, an unnest over the input path is added beneath the from.
     */
    private void unnestForGroupAs(NestedIterationNode fromOrUnnest, DSQLLoopContext newLoopContext) {
        MapElemNode inMapElem = newLoopContext.getInMapElem();
        if (inMapElem == null) {
            return;
        }
        DSQLLoopContext parentLoopContext = parentLoopContext(inMapElem);
        if (isParentGrouping(inMapElem) && inMapElem != parentLoopContext.getInMapElem()) {
            NestedIterationNode unnest = fromUnnest(fromOrUnnest);
            String path = inputPathFrom(inMapElem);
            unnest.setSourceHPath(path);
        }
    }

    /**
     * The filter is the loop expression's second child, and its first child is the condition; a
     * missing or empty filter means no where clause.
     */
    private void setWhere(NestedIterationNode fromOrUnnest, ExprNode loopExpr) {
        ExprNode filterExpr = (ExprNode) loopExpr.getChildAt(1);
        if (filterExpr == null || filterExpr.getChildCount() == 0) {
            return;
        }
        ExprNode exprNode = (ExprNode) filterExpr.getChildAt(0);
        WhereNode where = new WhereNode();
        where.setELNode(_elGen.elNodeFrom(exprNode));
        fromOrUnnest.setWhereNode(where);
    }

    /**
     * A distinct child path such as "a/b" becomes "a.b"; a group by cannot sit on an unnest, so in
     * that case it goes to the current from.
     */
    private void setGroupBy(NestedIterationNode fromOrUnnest, ExprNode loopExpr, DSQLLoopContext newLoopContext) {
        Object target = fromOrUnnest;
        String groupByPath = ExprUtils.getDistinctDirectChildElem(loopExpr);
        if (groupByPath == null) {
            return;
        }
        if (target instanceof UnnestNode) {
            target = currentFrom();
        }
        groupByPath = groupByPath.replace("/", ".");
        String groupAs = getGenContext().genGroupAsName(loopExpr);
        // Storing the alias on the loop context is what makes isParentGrouping, fromSourcePath and
        // SetVariable see the grouping.
        newLoopContext.setGroupAs(groupAs);
        setGroupBy((FromNode) target, groupByPath, groupAs);
    }

    private void setGroupBy(FromNode from, String groupByPath, String groupAs) {
        GroupByNode groupBy = new GroupByNode();
        groupBy.setELNode(elNodeFrom(groupByPath));
        from.setGroupByNode(groupBy);
        groupBy.setGroupAs(groupAs);
    }

    /**
     * Each sort key's first child is its key expression, and a missing key raises missingSortKey;
     * a descending key sets reversed to true.
     */
    private void setOrderBy(ExprNode loopExpr) {
        List<ExprNode> sortKeyExprNodes = ExprUtils.getSortKeyExprNodes(loopExpr);
        LinkedList<OrderByNode> orderByNodes = new LinkedList<>();
        for (ExprNode sortKeyExprNode : sortKeyExprNodes) {
            ExprNode argExpr = (ExprNode) sortKeyExprNode.getChildAt(0);
            if (argExpr == null) {
                throw new DSLException(Messages.getMessage("missingSortKey"));
            }
            IterSortKeyNode sortKeyNode = (IterSortKeyNode) sortKeyExprNode.getFunc();
            OrderByNode orderBy = new OrderByNode();
            orderBy.setELNode(_elGen.elNodeFrom(argExpr));
            orderBy.setReversed(!sortKeyNode.isAscending());
            orderByNodes.add(orderBy);
        }
        DSQLQueryContext queryContext = currentQueryContext();
        QueryNode query = queryContext.getQuery();
        SelectNode select = curSelectOf(query);
        // The list is set even when there are no sort keys, leaving the select with an empty order
        // by list.
        select.setOrderByNodes(orderByNodes);
    }

    /**
     * True only when the loop context found for the element's parent carries a group alias.
     */
    private boolean isParentGrouping(MapElemNode inMapElem) {
        DSQLLoopContext parentLoopContext = parentLoopContext(inMapElem);
        if (parentLoopContext != null && parentLoopContext.getGroupAs() != null) {
            return true;
        }
        return false;
    }

    /**
     * Only SetVariable functions are handled; other tree-7 expressions produce nothing.
     */
    private void util(ExprNode exprNode) {
        if (exprNode.getFunc() instanceof SetVariableNode) {
            SetVariable(exprNode, (SetVariableNode) exprNode.getFunc());
        }
    }

    /**
     * Outside any loop the variable is ignored; in a grouping loop the SET is attached to the
     * group by so it is evaluated per group, otherwise to the loop's from or unnest.
     */
    private void SetVariable(ExprNode exprNode, SetVariableNode func) {
        DSQLLoopContext currentLoopContext = currentLoopContext();
        if (currentLoopContext == null) {
            return;
        }
        SetNode let = setFrom(exprNode, func);
        if (currentLoopContext.getGroupAs() == null) {
            currentLoopContext.getFromOrUnnest().addSetNode(let);
        } else {
            FromNode from = currentFrom();
            GroupByNode groupBy = from.getGroupByNode();
            groupBy.addSetNode(let);
        }
    }

    /**
     * The variable name is converted by the expression generator and the value is the whole
     * expression translated to EL.
     */
    private SetNode setFrom(ExprNode exprNode, SetVariableNode func) {
        SetNode setNode = new SetNode();
        setNode.setVariable(_elGen.toDSQLVarName(func.getVariableName()));
        setNode.setELNode(_elGen.elNodeFrom(exprNode));
        return setNode;
    }

    /**
     * A reference to another output element reads the variable generated for it; null is returned
     * when no variable name is produced.
     */
    private ExpressionNode fromOutputMapElemReference(MapElemNode referencedOutputMapElem) {
        String varName = _outputElemVariableGenerator.variableNode(referencedOutputMapElem, _elGen);
        if (varName == null) {
            return null;
        }

        ExpressionNode rightOperandExpr = new ExpressionNode();
        rightOperandExpr.setELNode(new ELNode(ELNodeType.VARIABLE, varName));
        return rightOperandExpr;
    }
}
