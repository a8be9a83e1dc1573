/*
 * Converts constant function nodes into ELNode literals. The instance methods handle null
 * constants and the constant-if-blank wrapper. The static literal method chooses the literal node
 * type from the constant's integer data type code. It returns null for codes it does not handle,
 * and the ConstNode overload turns that null into an exception.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.ConstIfBlankNode;
import com.valtano.transform.func.functions.ConstNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class DSELConstantGenerator extends DSELGeneratorBase {

    /**
     * A null flag or a null value gives NULL_LITERAL before the data type is examined, so a null
     * constant never fails on an unhandled type code.
     */
    public ELNode from(final ConstNode func) {
        if (func.isNull() || func.getValue() == null) {
            return new ELNode(ELNodeType.NULL_LITERAL);
        }
        final ELNode node = literal(func.getValue(), func.getDataType());
        if (node != null) {
            return node;
        }
        throw new DSELGeneratorException("unknownConstant", func);
    }

    public ELNode from(final ConstIfBlankNode func, final ELNode operand) {
        // Builds constantIfBlank(operand, constant), where the constant is converted by the
        // overload above and may itself be a NULL_LITERAL.
        return from(elFunction("constantIfBlank"),
                operand, from(func));
    }

    public static ELNode literal(final String inputValue, final int dataType) {
        String value;
        // For typed literals the raw string is kept as the node image. Codes 2, 4, 5, 23, 30, 31
        // and 32 all become string literals. For example, code 13 gives a LONG_LITERAL, while
        // codes 10 to 12 and 14 to 16 give an INTEGER_LITERAL.
        switch (dataType) {
            case 1:
                value = inputValue;
                return new ELNode(ELNodeType.BOOLEAN_LITERAL, value);
            case 3:
                value = inputValue;
                return new ELNode(ELNodeType.BYTES_LITERAL, value);
            case 2:
                return fromStringLiteral(inputValue);
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
                value = inputValue;
                return new ELNode(ELNodeType.INTEGER_LITERAL, value);
            case 13:
                value = inputValue;
                return new ELNode(ELNodeType.LONG_LITERAL, value);
            case 20:
                value = inputValue;
                return new ELNode(ELNodeType.FLOAT_LITERAL, value);
            case 21:
                value = inputValue;
                return new ELNode(ELNodeType.DOUBLE_LITERAL, value);
            case 22:
                value = inputValue;
                return new ELNode(ELNodeType.DECIMAL_LITERAL, value);
            case 4:
            case 5:
            case 23:
            case 30:
            case 31:
            case 32:
                return fromStringLiteral(inputValue);
            default:
                return null;
        }
    }
}
