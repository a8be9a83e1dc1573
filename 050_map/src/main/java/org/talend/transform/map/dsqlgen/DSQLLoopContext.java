/*
 * Holds the state of one loop in the generated query: the input element iterated, the output
 * element it feeds, whether the loop is nested, the loop variable name and, once attached, the
 * FROM or UNNEST node built for it. The variable name is fixed at construction, while the GROUP AS
 * alias and the iteration node are set later. setFromOrUnnestIndex reads the attached node, so
 * setFromOrUnnest must come first. The ancestry checks on the input element let a query context
 * find which loop on its stack encloses a given input.
 */
package org.talend.transform.map.dsqlgen;

import com.valtano.transform.map.MapElemNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;

/**
 * A DSQLLoopContext contains all information needed to build a FROM/UNNEST/SELECT block of MQL from an input
 * PATH_SEQUENCE or a QUANTIFIED PREDICATE of the input model and the associated output MapElemNode (i.e. the parent of
 * the PATH_SEQUENCE node or the path of the Lhs of the QUANTIFIED PREDICATE parent).
 */
public class DSQLLoopContext {

    private final MapElemNode _inMapElem;
    private final MapElemNode _outMapElem;

    private final boolean _isNestedContext;

    private String _groupAs;

    private final String _loopVarName;
    private NestedIterationNode _fromOrUnnest;

    public DSQLLoopContext(MapElemNode inMapElem, MapElemNode outMapElem, boolean isNestedContext, String loopVarName) {
        _inMapElem = inMapElem;
        _outMapElem = outMapElem;
        _isNestedContext = isNestedContext;
        _loopVarName = loopVarName;
    }

    public MapElemNode getInMapElem() {
        return _inMapElem;
    }

    public MapElemNode getOutMapElem() {
        return _outMapElem;
    }

    /**
     * Returns false for a null context; otherwise it compares against the other loop's input
     * element.
     */
    public boolean isAncestorOf(DSQLLoopContext other) {
        return other == null ? false : isAncestorOf(other.getInMapElem());
    }

    /**
     * False when either element is null, so a loop with no input element is never an ancestor;
     * otherwise it defers to MapElemNode ancestry.
     */
    public boolean isAncestorOf(MapElemNode inMapElem) {
        return getInMapElem() == null || inMapElem == null ? false : getInMapElem().isAncestorOf(inMapElem);
    }

    public boolean isNestedContext() {
        return _isNestedContext;
    }

    /**
     * Only a FROM node can carry a GROUP BY. An UNNEST node, no attached node, or a FROM without a
     * group-by node all yield null; otherwise the text image of the group-by expression is
     * returned.
     */
    public String getGroupBy() {
        if (_fromOrUnnest != null && _fromOrUnnest instanceof FromNode) {
            FromNode fromNode = (FromNode) _fromOrUnnest;
            if (fromNode.getGroupByNode() == null)
                return null;

            return fromNode.getGroupByNode().getELNode().getImage();
        }
        return null;
    }

    public String getGroupAs() {
        return _groupAs;
    }

    public void setGroupAs(String groupAs) {
        _groupAs = groupAs;
    }

    /**
     * The index variable is the loop variable name with "_i" appended, e.g. "$x" gives "$x_i".
     */
    public String getLoopIndexVarName() {
        return _loopVarName + "_i";
    }

    public NestedIterationNode getFromOrUnnest() {
        return _fromOrUnnest;
    }

    public void setFromOrUnnest(NestedIterationNode fromOrUnnest) {
        _fromOrUnnest = fromOrUnnest;
    }

    /**
     * Names the attached node's index variable and sets its expression to the integer literal 1.
     * Requires setFromOrUnnest to have been called beforehand.
     */
    public void setFromOrUnnestIndex() {
        _fromOrUnnest.setIndexVariable(getLoopIndexVarName());
        _fromOrUnnest.getIndexVariableNode().setELNode(new ELNode(ELNodeType.INTEGER_LITERAL, "1"));
    }

    public String getLoopVarName() {
        return _loopVarName;
    }

    @Override
    public String toString() {
        // Optional parts appear only when they are set.
        return "[" + _inMapElem + "->" + _outMapElem + "]" + (_isNestedContext ? ", nested" : "")
                + (_groupAs != null ? ", groupAs=" + _groupAs : "") + (_loopVarName != null ? ", loopVarName=" + _loopVarName : "")
                + (_fromOrUnnest != null ? ", fromOrUnnest=" + _fromOrUnnest : "");
    }
}
