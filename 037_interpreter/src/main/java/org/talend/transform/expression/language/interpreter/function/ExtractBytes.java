/*
 * Returns a copy of a slice of a byte array, given as the input, a start offset and a length.
 */
package org.talend.transform.expression.language.interpreter.function;

import java.math.BigDecimal;
import java.util.Arrays;

import org.talend.transform.common.utils.BinUtils;
import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

/**
 * (expr.extractBytes(byte[] Input, int Offset, int Length))
 * @return byte[] extracted portion of input
 */
public class ExtractBytes extends AbstractAvroExprFunction {

    public static final String NAME = "extractBytes";

    public ExtractBytes() {
        super(NAME);

    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 3);

        checkArgumentClass(parms, 0, byte[].class);
        checkArgumentClass(parms, 1, Long.class);
        checkArgumentClass(parms, 2, Long.class);

        byte[] Input = (byte[]) parms[0];
        // An offset or length outside int range throws ArithmeticException from intValueExact
        // instead of being truncated.
        int Offset = new BigDecimal((Long) parms[1]).intValueExact();
        int Length = new BigDecimal((Long) parms[2]).intValueExact();

        // Example: offset 1 and length 2 over four bytes copy bytes 1 and 2; a range past the end
        // is zero-padded, a negative or too-large offset throws, and a negative length throws
        // IllegalArgumentException.
        return Arrays.copyOfRange(Input, Offset, Offset + Length);
    }

    public byte[] decodeUsingDataTypeConverter(Object parms) {
        return BinUtils.parseHexBinary(parms.toString());
    }
}
