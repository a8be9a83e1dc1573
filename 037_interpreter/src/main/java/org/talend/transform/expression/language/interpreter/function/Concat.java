/*
 * Joins the text of every argument, in order, into one string, so concat("a", 1, true) gives
 * "a1true"; the inherited check is given a minimum of two arguments.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Concat extends AbstractAvroExprFunction {
    public final static String NAME = "concat";

    public Concat() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkMinimalNbrOfArguments(parms, 2);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parms.length; i++) {
            // Each argument is turned into text with toString, so a null argument throws
            // NullPointerException here.
            sb.append(parms[i].toString());
        }
        return sb.toString();
    }
}
