/*
 * Turns a boolean function node into a single OR or AND ELNode, chosen by the node's condition
 * string, whose children are the already-converted operands.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.BooleanNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSELBooleanGenerator extends DSELGeneratorBase {

    /**
     * The condition must be exactly "or" or "and", matched case-sensitively; anything else throws
     * DSELGeneratorException carrying the condition.
     */
    public ELNode from(final BooleanNode funcNode, final ELNode... operands) {
        switch (funcNode.getCondition()) {
            case "or":
                return orFrom(operands);
            case "and":
                return andFrom(operands);
            default:
                throw new DSELGeneratorException("unknownBooleanCondition", funcNode.getCondition());
        }
    }

    /**
     * Operands become children in the order given, so a three-way or yields one flat || node with
     * three children; an empty array gives a node with no children.
     */
    private ELNode orFrom(final ELNode... operands) {
        final ELNode orNode = from(ELNodeType.OR, "||");
        for (final ELNode operand : operands) {
            orNode.addChild(operand);
        }
        return orNode;
    }

    private ELNode andFrom(final ELNode... operands) {
        final ELNode andNode = from(ELNodeType.AND, "&&");
        for (final ELNode operand : operands) {
            andNode.addChild(operand);
        }
        return andNode;
    }
}
