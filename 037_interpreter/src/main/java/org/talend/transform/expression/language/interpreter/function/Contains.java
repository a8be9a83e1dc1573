/*
 * Tests whether the first argument's text holds the second argument's text anywhere, comparing
 * toString forms, and returns a Boolean; exactly two arguments are checked for. An empty second
 * argument always gives true.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Contains extends AbstractAvroExprFunction {
    public final static String NAME = "contains";

    public Contains() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 2);
        return parms[0].toString().contains(parms[1].toString());
    }

}
