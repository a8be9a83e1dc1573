/*
 * Translates arithmetic function nodes from the com.valtano function model into
 * expression-language ELNode trees. Each public from overload takes operands the caller has
 * already converted and passes them, with a node type and an image, to the inherited from helper.
 * Binary operators are dispatched by their operation string to small private builders. Rounding
 * fills any missing scale and mode arguments from values stored on the round node itself.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.AbsNode;
import com.valtano.transform.func.functions.BinaryOpNode;
import com.valtano.transform.func.functions.CountNode;
import com.valtano.transform.func.functions.RoundNode;

import java.util.Objects;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSELArithmeticGenerator extends DSELGeneratorBase {

    /**
     * The abs node itself is not read; only the converted operand becomes the argument of an abs
     * function call.
     */
    public ELNode from(final AbsNode absNode, final ELNode operand) {
        return from(ELNodeType.FUNCTION_CALL, "abs", operand);
    }

    /**
     * Counting is expressed as a size function call on the operand; the count node itself is not
     * read.
     */
    public ELNode from(final CountNode countNode, final ELNode operand) {
        return from(ELNodeType.FUNCTION_CALL, "size", operand);
    }

    /**
     * Builds toDecimal(operand, scale, mode). An operand passed by the caller takes precedence.
     * Otherwise the scale stored on the round node becomes an int literal and the stored mode
     * becomes a string literal. A null or empty mode string leaves the mode argument null.
     */
    public ELNode from(final RoundNode funcNode, final ELNode operand,
                       final ELNode scaleOperand, final ELNode roundModeOperand) {
        ELNode finalScaleOperand = scaleOperand;
        if (scaleOperand == null
                && Objects.toString(funcNode.getScale()) != null
                && !Objects.toString(funcNode.getScale()).isEmpty()) {
            finalScaleOperand = fromIntLiteral(funcNode.getScale());
        }
        ELNode finalRoundModeOperand = roundModeOperand;
        if (roundModeOperand == null
                && funcNode.getRoundModeAsString() != null
                && !funcNode.getRoundModeAsString().isEmpty()) {
            finalRoundModeOperand = fromStringLiteral(funcNode.getRoundModeAsString());
        }
        return from(elFunction("toDecimal"),
                operand, finalScaleOperand, finalRoundModeOperand);
    }

    public ELNode from(final BinaryOpNode binaryOpNode,
                       final ELNode leftOperand, final ELNode rightOperand) {
        final String operation = binaryOpNode.getOperation();
        // Operation strings must match including their surrounding spaces, so "mod" without spaces
        // reaches the default and throws. The words div and mod become the / and % operators, e.g.
        // " div " gives a DIVIDE node imaged "/". A null operation makes the string switch throw
        // NullPointerException.
        switch (operation) {
            case " + ":
                return add(leftOperand, rightOperand);
            case " mod ":
                return modulus(leftOperand, rightOperand);
            case " div ":
                return divide(leftOperand, rightOperand);
            case " * ":
                return multiply(leftOperand, rightOperand);
            case " - ":
                return subtract(leftOperand, rightOperand);
            default:
                throw new DSELGeneratorException("unknownBinaryOperator", operation);
        }
    }

    /**
     * Unlike the other operator builders this one is public, so a PLUS node imaged + can be built
     * from two operands without a BinaryOpNode.
     */
    public ELNode add(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.PLUS, "+", leftOperand, rightOperand);
    }

    private ELNode subtract(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.MINUS, "-", leftOperand, rightOperand);
    }

    private ELNode multiply(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.MULTIPLY, "*", leftOperand, rightOperand);
    }

    private ELNode divide(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.DIVIDE, "/", leftOperand, rightOperand);
    }

    private ELNode modulus(final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.MODULO, "%", leftOperand, rightOperand);
    }
}
