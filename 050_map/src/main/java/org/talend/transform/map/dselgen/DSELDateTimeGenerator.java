/*
 * Builds ELNode function calls for date and time function nodes. Integer unit codes on add and
 * extract nodes are translated into fixed unit names, which are passed as string literals. Parse
 * and format patterns are first rewritten by DateTimeFormatsUtils.migrateDateTimePattern and then
 * become literal arguments. Argument order differs per function: the unit comes first for
 * addToDateTime but after the value for extractFromDateTime.
 */
package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.AddToDateTimeNode;
import com.valtano.transform.func.functions.ExtractFromDateTimeNode;
import com.valtano.transform.func.functions.FormatDateTimeNode;
import com.valtano.transform.func.functions.GetCurrentDateTimeNode;
import com.valtano.transform.func.functions.ParseDateTimeNode;
import com.valtano.transform.func.functions.XPathNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.common.utils.DateTimeFormatsUtils;

public class DSELDateTimeGenerator extends DSELGeneratorBase {

    public ELNode from(final AddToDateTimeNode func,
                       final ELNode leftOperand, final ELNode rightOperand) {
        // The unit name is resolved before the call is built, so an unhandled unit code throws
        // IllegalArgumentException and no node is produced.
        final ELNode whatNode = fromStringLiteral(toDSQLAddWhat(func.getWhat()));

        // Arguments are ordered unit, left operand, right operand; for instance, what code 3 gives
        // addToDateTime("Weeks", left, right).
        return from(ELNodeType.FUNCTION_CALL,
                "addToDateTime", whatNode, leftOperand, rightOperand);
    }

    /**
     * Accepts codes 1 to 8 only, and the exception carries no message, so the error does not show
     * which code was rejected.
     */
    private String toDSQLAddWhat(final int what) {
        switch (what) {
            case 1:
                return "Years";
            case 2:
                return "Months";
            case 3:
                return "Weeks";
            case 4:
                return "Days";
            case 5:
                return "Hours";
            case 6:
                return "Minutes";
            case 7:
                return "Seconds";
            case 8:
                return "Milliseconds";
            default:
                throw new IllegalArgumentException();
        }
    }

    public ELNode from(final ExtractFromDateTimeNode func, final ELNode leftOperand) {
        final ELNode whatNode = fromStringLiteral(toDSQLExtractWhat(func.getWhat()));

        // Here the value comes first and the unit second; for example, what code 11 gives
        // extractFromDateTime(left, "Day of Year").
        return from(ELNodeType.FUNCTION_CALL,
                "extractFromDateTime", leftOperand, whatNode);
    }

    /**
     * Accepts codes 1 to 13. Its names differ from the add table: they are singular, and the table
     * adds Date, Time, TimeZone and the multi-word names.
     */
    private String toDSQLExtractWhat(final int what) {
        switch (what) {
            case 1:
                return "Date";
            case 2:
                return "Time";
            case 3:
                return "Year";
            case 4:
                return "Month";
            case 5:
                return "Day";
            case 6:
                return "Hour";
            case 7:
                return "Minute";
            case 8:
                return "Second";
            case 9:
                return "Millisecond";
            case 10:
                return "TimeZone";
            case 11:
                return "Day of Year";
            case 12:
                return "Day of Week";
            case 13:
                return "Week of Year";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The function node is not read, and the call is built with no arguments.
     */
    public ELNode from(final GetCurrentDateTimeNode func) {
        return from(ELNodeType.FUNCTION_CALL, "getCurrentDateTime");
    }

    /**
     * migrateDateTimePattern is called with true here and with false in the format overload; apart
     * from that, both methods build the same shape, with the value first and the pattern second.
     */
    public ELNode from(final ParseDateTimeNode func, final ELNode leftOperand) {
        // get the datetime pattern from the corresponding func
        final String javaTimePattern = DateTimeFormatsUtils.migrateDateTimePattern(func.getPattern(), true);

        // pass the pattern as the second argument of the parsing
        final ELNode patternNode = fromStringLiteral(javaTimePattern);

        return from(ELNodeType.FUNCTION_CALL,
                "parseDateTime", leftOperand, patternNode);
    }

    public ELNode from(final FormatDateTimeNode func, final ELNode leftOperand) {
        // get the datetime pattern from the corresponding func
        final String javaTimePattern = DateTimeFormatsUtils.migrateDateTimePattern(func.getPattern(), false);

        // pass the pattern as the second argument of the formatting
        final ELNode patternNode = fromStringLiteral(javaTimePattern);

        return from(ELNodeType.FUNCTION_CALL,
                "formatDateTime", leftOperand, patternNode);
    }

    /**
     * Static and never reads the XPathNode, so only the two operands, in the order given, become
     * the makeDateTime arguments.
     */
    public static ELNode fromMakeDateTime(final XPathNode func,
                                          final ELNode leftOperand, final ELNode rightOperand) {
        return from(ELNodeType.FUNCTION_CALL,
                "makeDateTime", leftOperand, rightOperand);
    }
}
