/*
 * Pulls one component out of an OffsetDateTime, chosen by a unit name, and returns it as a
 * java.time object or an int depending on the unit. The date-time comes first and the unit second,
 * the reverse of addToDateTime's unit-first order.
 */
package org.talend.transform.expression.language.interpreter.function;

import java.time.OffsetDateTime;
import java.time.temporal.WeekFields;
import java.util.Locale;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.expression.language.interpreter.AvroExprFunctionsConstant;
import org.talend.transform.expression.language.interpreter.AvroExprValue;
import org.talend.transform.expression.language.interpreter.Messages;

public class ExtractFromDateTime extends AbstractAvroExprFunction {

    public static final String NAME = "extractFromDateTime";

    public ExtractFromDateTime() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        this.checkNbrOfArguments(parms, 2);

        this.checkArgumentClass(parms, 0, OffsetDateTime.class);
        this.checkArgumentClass(parms, 1, String.class);

        String what = (String) parms[1];
        AvroExprValue value = new AvroExprValue(parms[0]);

        OffsetDateTime datetime = value.dateTimeValue();

        AvroExprFunctionsConstant.DateTimeConstantType valueWhat = AvroExprFunctionsConstant.DateTimeConstantType.getType(what);
        // Week numbering depends on the JVM default locale, which sets the first day of the week
        // and the minimal days, so WEEK_OF_YEAR can differ between machines.
        WeekFields weekFields = WeekFields.of(Locale.getDefault());
        try {
            switch (valueWhat) {
            case DATE:
                return datetime.toLocalDate();
            case DAY:
                return datetime.getDayOfMonth();
            case DAY_OF_YEAR:
                return datetime.getDayOfYear();
            case DAY_OF_WEEK:
                // DAY_OF_WEEK here, and MONTH below, return the DayOfWeek and Month enums rather
                // than numbers.
                return datetime.getDayOfWeek();
            case HOUR:
                return datetime.getHour();
            case MILLISECOND:
                // Truncates to whole milliseconds: 123,456,789 nanoseconds gives 123.
                return datetime.getNano() / 1_000_000;
            case MINUTE:
                return datetime.getMinute();
            case MONTH:
                return datetime.getMonth();
            case SECOND:
                return datetime.getSecond();
            case TIME:
                return datetime.toLocalTime();
            case TIMEZONE:
                // Returns the value's ZoneOffset, not a region zone id.
                return datetime.getOffset();
            case WEEK_OF_YEAR:
                return datetime.get(weekFields.weekOfWeekBasedYear());
            case YEAR:
                return datetime.getYear();
            default:
                // Units with no matching component, such as WEEK, fall through to here and are
                // rewrapped below with the generic message.
                throw new IllegalArgumentException(Messages.getMessage("AvroExprValue.NotSupportedType", what));
            }
        } catch (Exception e) {
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidDateTimeOperation"));
        }
    }
}
