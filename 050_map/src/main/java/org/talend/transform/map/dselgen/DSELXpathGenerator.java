/*
 * Translates one XPath-style function call from the mapping model into an EL expression tree. The
 * dispatcher `from` takes the function node, its input operand and any argument operands, and
 * picks a builder by the function's name. When an argument operand is missing, each builder falls
 * back to a literal taken from the function node's own stored settings (length, start, pattern,
 * before or after value). The final node is then assembled by the inherited `from` and
 * `elFunction` helpers.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.XPathNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSELXpathGenerator extends DSELGeneratorBase {

    public DSELXpathGenerator() {
        super();
    }

    /**
     * Names are matched exactly and case-sensitively, and any name not listed throws
     * `DSELGeneratorException` with the key "unknownXpathFunction". `NormalizeSpace` and
     * `StringLength` go through `elFunction`, while `IsNull` and `IsPresent` build a
     * `FUNCTION_CALL` node directly from the type and the name.
     */
    public ELNode from(final XPathNode funcNode, final ELNode inputOperand,
            final ELNode... argOperands) {
        String functionName = funcNode.getName();
        switch (functionName) {
        case "NormalizeSpace":
            return from(elFunction("normalizeSpace"), inputOperand);
        case "StringLength":
            return from(elFunction("length"), inputOperand);
        case "IsNull":
            return from(ELNodeType.FUNCTION_CALL, "isNull", inputOperand);
        case "IsPresent":
            return from(ELNodeType.FUNCTION_CALL, "isPresent", inputOperand);
        case "Left":
            // Passing null when no argument operand was supplied tells the builder to fall back to
            // the value configured on `funcNode`.
            return createLeft(funcNode, inputOperand,
                    argOperands.length >= 1 ? argOperands[0] : null);
        case "Right":
            return createRight(funcNode, inputOperand,
                    argOperands.length >= 1 ? argOperands[0] : null);
        case "Substring":
            int argsLength = argOperands.length;
            return createSubstring(funcNode, inputOperand,
                    argsLength >= 1 ? argOperands[0] : null,
                    argsLength >= 2 ? argOperands[1] : null);
        case "FormatNumber":
            return createFormatNumber(funcNode, inputOperand, argOperands.length >= 1 ? argOperands[0] : null);
        case "SubstringAfter":
            return createSubStringAfter(funcNode, inputOperand, argOperands.length >= 1 ? argOperands[0] : null);
        case "SubstringBefore":
            return createSubStringBefore(funcNode, inputOperand, argOperands.length >= 1 ? argOperands[0] : null);
        case "MakeDateTime":
            return DSELDateTimeGenerator.fromMakeDateTime(funcNode, inputOperand, argOperands[0]);
        default:
            throw new DSELGeneratorException("unknownXpathFunction", functionName);
        }
    }

    //Convert "FuncNode.Left" to [(left <stringOperand> <length>)]
    public ELNode createLeft(final XPathNode funcNode, final ELNode stringOperand,
            final ELNode lengthOperand) {
        // For example, if `funcNode.getLength()` is 5 and no operand is given, the length becomes
        // `INTEGER_LITERAL` "5".
        ELNode finalLengthOperand = lengthOperand == null ?
                new ELNode(ELNodeType.INTEGER_LITERAL, String.valueOf(funcNode.getLength())) : lengthOperand;

        return from(elFunction("left"), stringOperand, finalLengthOperand);
    }

    //Convert "FuncNode.Right" to [(right <stringOperand> <length>)]
    public ELNode createRight(final XPathNode funcNode, final ELNode stringOperand,
            final ELNode lengthOperand) {
        ELNode finalLengthOperand = lengthOperand == null ?
                new ELNode(ELNodeType.INTEGER_LITERAL, String.valueOf(funcNode.getLength())) : lengthOperand;

        return from(elFunction("right"), stringOperand, finalLengthOperand);
    }

    //Convert "FuncNode.Substring" to [(substring <stringOperand> <beginIndex> <length>)]
    public ELNode createSubstring(final XPathNode funcNode, final ELNode stringOperand,
            final ELNode beginOperand,
            final ELNode lengthOperand) {
        //start from 0 in DSEL, so minus 1 here
        ELNode actualBeginOperand = beginOperand == null ?
                new ELNode(ELNodeType.INTEGER_LITERAL, String.valueOf(funcNode.getStart())) : beginOperand;
        ELNode decrementBy1 = new ELNode(ELNodeType.INTEGER_LITERAL, "1");
        // The minus is applied to both a supplied operand and a literal fallback, and it stays as
        // an expression node rather than being folded. A start of 3 becomes (3 - 1), not the
        // literal 2.
        ELNode finalBeginOperand = from(ELNodeType.MINUS, "-", actualBeginOperand, decrementBy1);
        ELNode finalLengthOperand = lengthOperand == null ?
                new ELNode(ELNodeType.INTEGER_LITERAL, String.valueOf(funcNode.getLength())) : lengthOperand;

        return from(elFunction("substring"), stringOperand, finalBeginOperand, finalLengthOperand);
    }

    private ELNode createFormatNumber(final XPathNode funcNode, final ELNode inputOperand,
            final ELNode patternOperand) {
        // The pattern fallback is a string literal of `funcNode.getPattern()`, in contrast to the
        // integer literals used for lengths.
        ELNode finalPatternOperand =
                patternOperand == null ? fromStringLiteral(funcNode.getPattern()) : patternOperand;

        return from(elFunction("formatNumber"), inputOperand, finalPatternOperand);
    }

    public ELNode createSubStringAfter(final XPathNode funcNode, final ELNode stringOperand, final ELNode afterValueOperand) {
        // When no operand is given, the text to search after comes from `funcNode.getAfterValue()`
        // as a string literal. `createSubStringBefore` below mirrors this with `getBeforeValue`.
        ELNode finalAfterValueOperand = (afterValueOperand == null) ? fromStringLiteral(funcNode.getAfterValue()) : afterValueOperand;

        return from(elFunction("substringAfter"), stringOperand, finalAfterValueOperand);
    }

    public ELNode createSubStringBefore(final XPathNode funcNode, final ELNode stringOperand, final ELNode beforeValueOperand) {
        ELNode finalBeforeValueOperand = (beforeValueOperand == null) ? fromStringLiteral(funcNode.getBeforeValue()) : beforeValueOperand;

        return from(elFunction("substringBefore"), stringOperand, finalBeforeValueOperand);
    }

}
