/*
 * Generates ELNode trees for general-purpose function nodes: presence checks, concatenation
 * variants, value mapping, context variables, Java calls and element properties. Most methods wrap
 * already-converted operands in a named function call built with elFunction. Value mapping happens
 * in two stages. First, each ValueMappingNode produces an EXPR_BLOCK of case nodes. Then the
 * MapValuesNode overload unpacks those blocks into a single switch node.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.ConcatFirstPresentNode;
import com.valtano.transform.func.functions.ConcatLastPresentNode;
import com.valtano.transform.func.functions.ConcatNode;
import com.valtano.transform.func.functions.GetContextVariableNode;
import com.valtano.transform.func.functions.GetElemPropNode;
import com.valtano.transform.func.functions.HasValueNode;
import com.valtano.transform.func.functions.JavaNode;
import com.valtano.transform.func.functions.MapValuesNode;
import com.valtano.transform.func.functions.ValueMappingNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSELFunctionGenerator extends DSELGeneratorBase {

    /**
     * The function node is not read; the result comes from the static hasValue helper.
     */
    public ELNode from(final HasValueNode funcNode, final ELNode leftOperand) {
        return hasValue(leftOperand);
    }

    public ELNode from(final ConcatNode funcNode, final ELNode... operands) {
        // A single operand returns before the join string is checked, so any join string is
        // ignored when only one value is concatenated.
        if (operands != null && operands.length == 1) {
            // concat with a single argument = constantIfBlank(arg, '')
            return from(elFunction("constantIfBlank"),
                    operands[0], fromStringLiteral(""));
        }
        if (funcNode.getJoinString() == null) {
            return from(elFunction("concat"), operands);
        } else {
            // The join string becomes the first argument, in an array one longer than the
            // operands; for example, join "-" with operands a and b becomes concatWith("-", a, b).
            final ELNode[] elOperands = new ELNode[operands.length + 1];
            elOperands[0] = fromStringLiteral(funcNode.getJoinString());
            System.arraycopy(operands, 0, elOperands, 1, operands.length);
            return from(elFunction("concatWith"), elOperands);
        }
    }

    /**
     * Both present-value overloads pass the operands straight through as arguments, in their
     * original order.
     */
    public ELNode from(final ConcatFirstPresentNode func, final ELNode[] operands) {
        return from(elFunction("firstPresentValue"), operands);
    }

    public ELNode from(final ConcatLastPresentNode func, final ELNode[] operands) {
        return from(elFunction("lastPresentValue"), operands);
    }

    public static ELNode hasValue(final ELNode operand) {
        return from(elFunction("hasValue"), operand);
    }

    public static ELNode from(final MapValuesNode func,
                              final ELNode mapValueRefOperand, final ELNode... valuesMappingOperands) {
        // A null or empty mapping list returns the reference operand itself rather than a new
        // node.
        if (valuesMappingOperands == null || valuesMappingOperands.length == 0) {
            // no value mappings => just pass through
            return mapValueRefOperand;
        }

        // Switch node
        final ELNode elNode = new ELNode(ELNodeType.SWITCH, "switch");

        // Switch node sub-node = condition / IF
        elNode.addChild(from(ELNodeType.CONDITION, "if", mapValueRefOperand));

        // Switch node sub-nodes = cases
        for (final ELNode valuesMappingOperand : valuesMappingOperands) {
            // Each mapping operand is expected to be the EXPR_BLOCK built by the ValueMappingNode
            // overload. Only its children, the case nodes, are copied in, so the block wrappers
            // disappear. For example, two mappings with two inputs each give a switch with 1
            // condition, 4 cases and 1 default, 6 children in all.
            for (final ELNode subOperand : valuesMappingOperand.getChildren()) {
                elNode.addChild(subOperand);
            }
        }

        // Switch node last sub-node = default
        final ELNode defaultElseNode =
                from(ELNodeType.DEFAULT, "default",
                        fromStringLiteral(""));
        // The default branch yields an empty string literal, so a value that matches no case maps
        // to "".
        elNode.addChild(defaultElseNode);

        return elNode;
    }

    public static ELNode from(final ValueMappingNode func,
                              final ELNode outputOperand, final ELNode... inputOperands) {
        // Input values come from the operands when any are given, otherwise from the node's stored
        // input value; if neither exists, null is returned and no case is produced.
        final ELNode[] finalInputOperands;
        if (inputOperands.length == 0) {
            if (func.getInputValue() == null) {
                return null;
            }
            finalInputOperands = new ELNode[1];
            finalInputOperands[0] = fromStringLiteral(func.getInputValue());
        } else {
            finalInputOperands = inputOperands;
        }

        final ELNode finalOutputOperand;
        // The output follows the same fallback: a converted operand takes precedence, then the
        // stored output value as a string literal, and otherwise null is returned.
        if (outputOperand == null) {
            if (func.getOutputValue() == null) {
                return null;
            }
            finalOutputOperand = fromStringLiteral(func.getOutputValue());
        } else {
            finalOutputOperand = outputOperand;
        }

        // one case per input value, each mapping to the same output
        final ELNode elNode = new ELNode(ELNodeType.EXPR_BLOCK);
        // The same output node object is added to every case; for example, inputs a and b with
        // output X give case(a, X) and case(b, X) inside one block.
        for (final ELNode inputOperand : finalInputOperands) {
            final ELNode caseNode = new ELNode(ELNodeType.CASE, "case");
            caseNode.addChild(inputOperand);
            caseNode.addChild(finalOutputOperand);
            elNode.addChild(caseNode);
        }

        return elNode;
    }

    /**
     * The variable name is always passed as a string literal built from the node, not as a
     * converted operand.
     */
    public static ELNode from(final GetContextVariableNode func) {
        return from(elFunction("getContextVariable"),
                fromStringLiteral(func.getContextVariableName()));
    }

    public static ELNode from(final JavaNode func, final ELNode... methodArguments) {
        final ELNode[] finalOutputOperands;
        // The method name "new" is matched ignoring case and produces java:new, with the class
        // name literal as the first child followed by the method arguments.
        if (func.getMethodName().equalsIgnoreCase("new")) {
            final ELNode elNode = elFunction("java:new");
            elNode.addChild(fromStringLiteral(func.getClassName()));
            return from(elNode, methodArguments);
        } else {
            // Without arguments the call is built as java:call(class name, method name).
            if (methodArguments == null || methodArguments.length == 0) {
                finalOutputOperands = new ELNode[2];
                finalOutputOperands[0] = fromStringLiteral(func.getClassName());
                finalOutputOperands[1] = fromStringLiteral(func.getMethodName());
            } else {
                // A constructed instance is detected from the text of the first argument. In this
                // branch that argument, the method name, then the remaining arguments are added.
                if (methodArguments[0].toString().contains("java:new")) {
                    // call the method on the newly created instance
                    final ELNode elNode = elFunction("java:call");
                    elNode.addChild(methodArguments[0]);
                    elNode.addChild(fromStringLiteral(func.getMethodName()));
                    for (int i = 1; i < methodArguments.length; i++) {
                        elNode.addChild(methodArguments[i]);
                    }
                    return elNode;
                } else {
                    // Two slots are reserved for the class and method names, so three arguments
                    // give an array of five, with the arguments copied in from index 2.
                    finalOutputOperands = new ELNode[methodArguments.length + 2];
                    finalOutputOperands[0] = fromStringLiteral(func.getClassName());
                    finalOutputOperands[1] = fromStringLiteral(func.getMethodName());
                    System.arraycopy(methodArguments, 0, finalOutputOperands,
                            2, methodArguments.length);
                }
            }

            return from(elFunction("java:call"), finalOutputOperands);
        }
    }

    public static ELNode from(final GetElemPropNode func,
                              final ELNode pathNode) {
        // getElemProp expects the path as a string literal
        final ELNode finalPathNode;
        // A path that is not a string literal is replaced by a string literal of its image. The
        // property name is always passed as a second string literal.
        if (pathNode.getType().equals(ELNodeType.STRING_LITERAL)) {
            finalPathNode = pathNode;
        } else {
            finalPathNode = fromStringLiteral(pathNode.getImage());
        }
        return from(elFunction("getElemProp"),
                finalPathNode, fromStringLiteral(func.getPropertyAsConstant()));
    }
}
