/*
 * Static helpers shared by the DSEL generators. They build nodes from a type and text, attach
 * operand children, quote string and integer literals, and turn any name into a DSEL name or a
 * $-prefixed variable name.
 */
package org.talend.transform.map.dselgen;

import org.talend.maplang.el.parser.DslEscapeUtils;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

/**
 * This is a utility class with helper methods for generation.
 */
public abstract class DSELGeneratorBase
{

    // Reduce clutter in the method we're really interested in
    // by skipping the ELNode.create() method.
    public static ELNode from(ELNodeType type, String text, ELNode ... operands)
    {
        // The node is created first, then the operands are appended as children in argument order.
        return from(create(type, text), operands);
    }

    public static ELNode fromStringLiteral(String literal) {
        // DslEscapeUtils escapes the literal first, escapeForDsl then normalises backslashes, and
        // the result is wrapped in single quotes.
        String finalValue = DslEscapeUtils.escapeLiteral(literal);
        finalValue = escapeForDsl(finalValue);
        return new ELNode(ELNodeType.STRING_LITERAL, "'" + finalValue + "'");
    }

    public static ELNode fromIntLiteral(int literal) {
        return new ELNode(ELNodeType.INTEGER_LITERAL, Integer.toString(literal));
    }

    private static ELNode create(ELNodeType type, String text) {
        return new ELNode(type, text);
    }

    public static String toDSELVarName(String varName)
    {
        // The $ is added only if the sanitised name lacks one, so a sanitised "a_b" becomes
        // "$a_b".
        String s = toDSELName(varName);

        // Ensure that there is a $ on the front of the name
        return s.startsWith("$") ? s : "$"+s;
    }

    public static String toDSELName(String name)
    {
        // The output has the same length as the input, with one underscore for each unsupported
        // character.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Check if part of variable or field name
            if (DslEscapeUtils.isSupportedCharacterInHPath(c)) {
                sb.append(c);
            } else {
                // Replace with underscore
                sb.append('_');
            }
        }
        return sb.toString();
    }

    public static ELNode elFunction(String functionName)
    {
        return new ELNode(ELNodeType.FUNCTION_CALL, functionName);
    }

    /**
     * Mutates and returns the same node. A null operands array adds nothing.
     */
    public static ELNode from(ELNode el, ELNode ... operands) {
        if (operands != null) {
            for (ELNode operand : operands) {
                el.addChild(operand);
            }
        }
        return el;
    }

    /**
     * Doubles a backslash unless it starts a recognised escape: another backslash, a quote, t, r,
     * f, n or b. For example, a\d becomes a\\d, while \n and \\ stay unchanged. A lone trailing
     * backslash gets a second one, and null or empty input is returned as is.
     */
    public static String escapeForDsl(String literal) {
        if (literal == null || literal.isEmpty()) {
            return literal;
        }
        StringBuilder sb = new StringBuilder();
        boolean hasSlash = false;
        for (int i=0; i<literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\\' && !hasSlash) {
                hasSlash = true;
            } else if (hasSlash && c != '\\' && c != '\'' && c != 't' && c != 'r' && c != 'f' && c != 'n' && c != 'b') {
                hasSlash = false;
                sb.append('\\');
            } else {
                hasSlash = false;
            }
            sb.append(c);
        }
        if (hasSlash) {
            sb.append('\\');
        }
        return sb.toString();
    }
}
