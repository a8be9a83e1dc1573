/*
 * Replaces matches of a pattern in the first argument's text. It takes three or four arguments:
 * the input, the pattern, the replacement, and an optional Boolean that limits the change to the
 * first match.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Replace extends AbstractAvroExprFunction {
    public final static String NAME = "replace";

    public Replace() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 3, 4);

        String input = parms[0].toString();
        String pattern = parms[1].toString();
        String replacementString = parms[2].toString();
        boolean onlyFirstOccur = false;
        if (parms.length == 4) {
            checkArgumentClass(parms, 3, Boolean.class);
            onlyFirstOccur = ((Boolean) parms[3]).booleanValue();
        }

        // The pattern is a regular expression and the replacement may hold $ group references. So
        // replace("a.b", ".", "-") matches every character and gives "---".
        if (onlyFirstOccur) {
            return input.replaceFirst(pattern, replacementString);
        } else {
            return input.replaceAll(pattern, replacementString);
        }
    }

}
