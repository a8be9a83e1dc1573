/*
 * Joins the second and later arguments into one string, with the first argument's text placed
 * between neighbouring values; the inherited check is given a minimum of three arguments, a
 * separator and two values.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class ConcatWith extends AbstractAvroExprFunction {
    public final static String NAME = "concatWith";

    public ConcatWith() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkMinimalNbrOfArguments(parms, 3);
        String join = parms[0].toString();
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < parms.length; i++) {
            sb.append(parms[i].toString());
            // The separator is added only when another value follows, so it never trails:
            // concatWith("-", "a", "b", "c") gives "a-b-c".
            if (i < parms.length - 1) {
                sb.append(join);
            }
        }
        return sb.toString();
    }
}
