/*
 * Shifts a date-time by a signed amount of one calendar unit, taking the unit name, a Long amount
 * and the value to shift, and returns a new OffsetDateTime.
 */
package org.talend.transform.expression.language.interpreter.function;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.expression.language.interpreter.AvroExprFunctionsConstant;
import org.talend.transform.expression.language.interpreter.AvroExprValue;
import org.talend.transform.expression.language.interpreter.Messages;

public class AddToDateTime extends AbstractAvroExprFunction {

    public static final String NAME = "addToDateTime";

    public AddToDateTime() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        this.checkNbrOfArguments(parms, 3);

        this.checkArgumentClass(parms, 0, String.class);
        // The third argument is not class-checked here; it is converted through
        // AvroExprValue.dateTimeValue outside the try, so failures there are not rewrapped.
        this.checkArgumentClass(parms, 1, Long.class);

        String what = parms[0].toString();
        Long amount = (Long) parms[1];
        AvroExprValue inputValue = new AvroExprValue(parms[2]);
        OffsetDateTime dateTime = inputValue.dateTimeValue();

        AvroExprFunctionsConstant.DateTimeConstantType valueWhat = AvroExprFunctionsConstant.DateTimeConstantType.getType(what);
        try {
            // Negative amounts subtract: HOUR with -3 moves the value back three hours, and MONTH
            // clamps the day to the last valid day of a shorter month.
            switch (valueWhat) {
            case DAY:
                return dateTime.plusDays(amount);
            case HOUR:
                return dateTime.plusHours(amount);
            case MILLISECOND:
                return dateTime.plus(amount, ChronoUnit.MILLIS);
            case MINUTE:
                return dateTime.plusMinutes(amount);
            case MONTH:
                return dateTime.plusMonths(amount);
            case SECOND:
                return dateTime.plusSeconds(amount);
            case WEEK:
                return dateTime.plusWeeks(amount);
            case YEAR:
                return dateTime.plusYears(amount);
            // Units such as DATE or TIMEZONE reach this branch, and the exception is caught below,
            // so callers see only the generic invalid-operation message.
            default:
                throw new IllegalArgumentException(Messages.getMessage("AvroExprValue.NotSupportedType", what));
            }
        } catch (Exception e) {
            // Any failure inside the switch, including overflow past the supported date-time
            // range, becomes an AvroExprException.
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidDateTimeOperation"));
        }
    }

}
