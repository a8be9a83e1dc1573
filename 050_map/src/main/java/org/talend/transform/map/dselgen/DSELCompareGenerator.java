/*
 * Maps a compare function node onto one binary ELNode comparison. The integer comparison code
 * picks one of six builders, and each builder pairs a node type with its operator image and the
 * two converted operands. The builders are public, so a comparison can also be built without a
 * CompareNode.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.CompareNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSELCompareGenerator extends DSELGeneratorBase {

    public ELNode from(final CompareNode compareNode,
                       final ELNode leftOperand, final ELNode rightOperand) {
        // Codes map as written here: 1 is ==, 2 is !=, 3 is >, 4 is >=, 5 is < and 6 is <=. For
        // example, code 4 yields GREATER_OR_EQUAL imaged ">=". Any other code, including 0, throws
        // DSELGeneratorException carrying the code.
        switch (compareNode.getComparison()) {
            case 1:
                return equalFrom(leftOperand, rightOperand);
            case 2:
                return notEqualExpressionFrom(leftOperand, rightOperand);
            case 3:
                return greaterThanFrom(leftOperand, rightOperand);
            case 4:
                return greaterOrEqualFrom(leftOperand, rightOperand);
            case 5:
                return lessThanFrom(leftOperand, rightOperand);
            case 6:
                return lesserOrEqualFrom(leftOperand, rightOperand);
            default:
                throw new DSELGeneratorException("unknownComparisonOperator",
                        compareNode.getComparison());
        }
    }

    public ELNode equalFrom(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.EQUAL, "==", leftOperand, rightOperand);
    }

    /**
     * LOWER_THAN and LOWER_OR_EQUAL are the node types used for < and <=; operand order is kept,
     * with the left operand first.
     */
    public ELNode lessThanFrom(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.LOWER_THAN, "<", leftOperand, rightOperand);
    }

    public ELNode lesserOrEqualFrom(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.LOWER_OR_EQUAL, "<=", leftOperand, rightOperand);
    }

    public ELNode greaterThanFrom(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.GREATER_THAN, ">", leftOperand, rightOperand);
    }

    public ELNode greaterOrEqualFrom(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.GREATER_OR_EQUAL, ">=", leftOperand, rightOperand);
    }

    public ELNode notEqualExpressionFrom(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.NOT_EQUAL, "!=", leftOperand, rightOperand);
    }
}
