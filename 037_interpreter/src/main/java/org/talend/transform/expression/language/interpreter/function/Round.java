package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.common.utils.ArithmeticUtils;
import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

/**
 *
 * expr.round("134756.391", 2, "ROUND_HALF_DOWN"). Returns the value rounded according to the optional scale and rounding mode passed in.
 *
 */
public class Round extends AbstractAvroExprFunction {

    /** The name. */
    public static final String NAME = "round"; //$NON-NLS-1$

    /**
     * Instantiates a new round function.
     */
    public Round() {
        super(NAME);

    }

    @Override
    public Object call(Object...parms) throws AvroExprException {
        checkNbrOfArguments(parms, 1, 3);

        checkArgumentClass(parms, 0, Number.class);
        String scale = null;
        String roundingModeValue = null;

        // A null value yields null rather than an error.
        if (parms[0] == null)
            return null;

        // The rounding mode is only read when a scale is given, so a mode passed with a null scale
        // is ignored.
        if (parms.length > 1 && parms[1] != null) {
            scale = parms[1].toString();
            if (parms.length == 3 && parms[2] != null)
                roundingModeValue = parms[2].toString();
        }

        // Value, scale and mode are all passed as strings via toString, e.g. round(134756.391, 2)
        // passes "134756.391" and "2".
        return ArithmeticUtils.round(parms[0].toString(), scale, roundingModeValue);
    }

 }
