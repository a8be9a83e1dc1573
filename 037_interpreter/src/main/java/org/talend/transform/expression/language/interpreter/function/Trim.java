/*
 * Strips leading and trailing characters at or below U+0020 from the single argument's toString
 * text. This covers spaces, tabs and line breaks but not other Unicode whitespace.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Trim extends AbstractAvroExprFunction {
    public final static String NAME = "trim";

    public Trim() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 1);
        return parms[0].toString().trim();
    }

}
