/*
 * Wraps one value in an expression interpreter and tags it with its type: null, BigDecimal, int,
 * long, float, double, String, Boolean, byte array, date, offset date-time or time. Values come in
 * as Java objects or as literal text plus a target class, and every operation returns a new
 * instance built through the tagging constructor. Arithmetic picks a result type from the two
 * operands, then converts both through the xxxValue getters. Comparisons go through compareTo,
 * where the left operand's type decides how the right one is converted. Instances are immutable
 * after construction.
 */
package org.talend.transform.expression.language.interpreter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Ordered by compareTo, and comparison operators return BOOLEAN-tagged values rather than Java
 * booleans.
 */
public class AvroExprValue implements Comparable<AvroExprValue> {

    /**
     * Held as given, and its runtime class always matches _type, because both are set together in
     * the single tagging constructor.
     */
    private final Object _value;

    /**
     * Decides every dispatch in the getters and operators; the isXxx checks read only this field,
     * never the class of _value.
     */
    private final AvroExprValueType _type;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The order of the instanceof checks sets the tag, and a class outside the listed ones throws
     * AvroExprException. Null is accepted and tagged NULL rather than rejected.
     */
    public AvroExprValue(Object value) {

        if (value == null) {
            _type = AvroExprValueType.NULL;
        } else if (value instanceof BigDecimal) {
            _type = AvroExprValueType.BIGDECIMAL;
        } else if (value instanceof Integer) {
            _type = AvroExprValueType.INTEGER;
        } else if (value instanceof Long) {
            _type = AvroExprValueType.LONG;
        } else if (value instanceof Float) {
            _type = AvroExprValueType.FLOAT;
        } else if (value instanceof Double) {
            _type = AvroExprValueType.DOUBLE;
        } else if (value instanceof String) {
            _type = AvroExprValueType.STRING;
        } else if (value instanceof Boolean) {
            _type = AvroExprValueType.BOOLEAN;
        } else if (value.getClass().isAssignableFrom(byte[].class)) {
            _type = AvroExprValueType.BYTES;
        } else if (value instanceof LocalDate) {
            _type = AvroExprValueType.DATE;
        } else if (value instanceof OffsetDateTime) {
            _type = AvroExprValueType.DATETIME;
        } else if (value instanceof LocalTime) {
            _type = AvroExprValueType.TIME;
        } else {
            throw new AvroExprException(Messages.getMessage("AvroExprValue.NotSupportedType", value.getClass().getSimpleName()));
        }
        _value = value;
    }

    /**
     * Parses literal text through toObject and then tags the result, so the type always comes from
     * the parsed object, not from clazz directly.
     */
    public AvroExprValue(String value, Class<?> clazz) {
        this(toObject(value, clazz));

    }

    /**
     * Each branch uses the standard parser for clazz, so malformed text fails with that parser's
     * exception, such as NumberFormatException or DateTimeParseException, not AvroExprException.
     */
    private static Object toObject(String value, Class<?> clazz) {

        if (clazz.equals(String.class)) {
            // Strips one matching pair of surrounding quotes, so the literal 'abc' becomes abc.
            return unQuote(value);
        }

        if (clazz.equals(BigDecimal.class)) {
            return new BigDecimal(value);
        }

        if (clazz.equals(Boolean.class)) {
            // Yields true only for "true" in any letter case; any other text gives false.
            return new Boolean(value);
        }

        if (clazz.equals(byte[].class)) {
            // When the text contains 0x, its first two characters are dropped before hex decoding,
            // so "0x0A1F" becomes "0A1F" and then the bytes {0x0A, 0x1F}.
            if (value.contains("0x")) {
                value = value.substring(2, value.length());
            }
            return hexStringToByteArray(value);
        }

        if (clazz.equals(Float.class)) {
            return new Float(value);
        }

        if (clazz.equals(Double.class)) {
            return new Double(value);
        }

        if (clazz.equals(Integer.class)) {
            // decode accepts sign and radix prefixes, so "0x1F" gives 31 and "010" is read as
            // octal 8.
            return Integer.decode(value);
        }

        if (clazz.equals(Long.class)) {
            return Long.decode(value);
        }

        if (clazz.equals(LocalDate.class)) {
            return LocalDate.parse(value);
        }

        if (clazz.equals(OffsetDateTime.class)) {
            return OffsetDateTime.parse(value);
        }

        if (clazz.equals(LocalTime.class)) {
            return LocalTime.parse(value);
        }

        throw new AvroExprException(Messages.getMessage("AvroExprValue.NotSupportedClass", clazz.getSimpleName()));
    }

    /**
     * A null on either side throws. Otherwise the result type follows the first rule that matches
     * in the chain below, and the sum is wrapped in a new tagged value.
     */
    public AvroExprValue add(AvroExprValue b) {
        Object result = null;

        if (!this.isNull() && !b.isNull()) {
            // Date, date-time and time operands are rejected before the numeric chain, because the
            // getters used there would return null for them.
            if (this.isDateTime() || b.isDateTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeAdd", "DateTime"));
            } else if (this.isDate() || b.isDate()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeAdd", "Date"));
            }

            if (this.isTime() || b.isTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeAdd", "Time"));
            }

            // Promotion order: BigDecimal, bytes, double, float, decimal-looking string, long,
            // then int. For example, Integer 2 plus Long 3 gives Long 5, and Integer 2 plus the
            // string "1.5" gives Double 3.5, if STRING_DECIMAL matches "1.5".
            if (this.isBigDecimal() || b.isBigDecimal()) {
                result = this.bigDecimalValue().add(b.bigDecimalValue());
            } else if (this.isBytes() || b.isBytes()) {
                // The other operand is first converted with bytesValue, so an Integer becomes its
                // 4 big-endian bytes. The sum then has only as many bytes as the shorter array.
                result = addBytes(this.bytesValue(), b.bytesValue());
            } else if (this.isDouble() || b.isDouble()) {
                result = this.doubleValue() + b.doubleValue();
            } else if (this.isFloat() || b.isFloat()) {
                result = this.floatValue() + b.floatValue();
            } else if (this.isStringDecimal() || b.isStringDecimal()) {
                result = this.doubleValue() + b.doubleValue();
            } else if (this.isLong() || b.isLong()) {
                result = this.longValue() + b.longValue();
            } else {
                // Reached for int, boolean and non-decimal strings. Booleans count as 1 or -1, a
                // string that does not parse as an int throws AvroExprException from intValue, and
                // int overflow wraps, as in Integer.MAX_VALUE + 1.
                result = this.intValue().intValue() + b.intValue().intValue();
            }

            return new AvroExprValue(result);
        } else {
            throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidAdd"));
        }
    }

    /**
     * Uses the same checks and promotion order as add, except that byte operands are rejected
     * instead of combined.
     */
    public AvroExprValue subtract(AvroExprValue b) {
        Object result = null;

        if (!this.isNull() && !b.isNull()) {
            if (this.isDateTime() || b.isDateTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeSubstract", "DateTime"));
            } else if (this.isDate() || b.isDate()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeSubstract", "Date"));
            }

            if (this.isTime() || b.isTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeSubstract", "Time"));
            }
            if (this.isBigDecimal() || b.isBigDecimal()) {
                result = this.bigDecimalValue().subtract(b.bigDecimalValue());
            } else if (this.isBytes() || b.isBytes()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeSubstract", "Bytes"));
            } else if (this.isDouble() || b.isDouble()) {
                result = this.doubleValue() - b.doubleValue();
            } else if (this.isFloat() || b.isFloat()) {
                result = this.floatValue() - b.floatValue();
            } else if (this.isStringDecimal() || b.isStringDecimal()) {
                result = this.doubleValue() - b.doubleValue();
            } else if (this.isLong() || b.isLong()) {
                result = this.longValue() - b.longValue();
            } else {
                result = this.intValue().intValue() - b.intValue().intValue();
            }

            return new AvroExprValue(result);
        } else {
            throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidSubstract"));
        }
    }

    /**
     * Uses the same checks and promotion order as add, with bytes rejected; long and int products
     * wrap on overflow.
     */
    public AvroExprValue multiply(AvroExprValue b) {
        Object result = null;

        if (!this.isNull() && !b.isNull()) {
            if (this.isDateTime() || b.isDateTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeMultiply", "DateTime"));
            } else if (this.isDate() || b.isDate()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeMultiply", "Date"));
            }

            if (this.isTime() || b.isTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeMultiply", "Time"));
            }

            if (this.isBigDecimal() || b.isBigDecimal()) {
                result = this.bigDecimalValue().multiply(b.bigDecimalValue());
            } else if (this.isBytes() || b.isBytes()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeMultiply", "Bytes"));
            } else if (this.isDouble() || b.isDouble()) {
                result = this.doubleValue() * b.doubleValue();
            } else if (this.isFloat() || b.isFloat()) {
                result = this.floatValue() * b.floatValue();
            } else if (this.isStringDecimal() || b.isStringDecimal()) {
                result = this.doubleValue() * b.doubleValue();
            } else if (this.isLong() || b.isLong()) {
                result = this.longValue() * b.longValue();
            } else {
                result = this.intValue().intValue() * b.intValue().intValue();
            }

            return new AvroExprValue(result);
        } else {
            throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidMultiply"));
        }
    }

    /**
     * Uses the same promotion as add, with bytes rejected. Double and float division by zero give
     * Infinity or NaN, while integer division by zero throws ArithmeticException.
     */
    public AvroExprValue divide(AvroExprValue b) {
        Object result = null;

        if (!this.isNull() && !b.isNull()) {
            if (this.isDateTime() || b.isDateTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeDivision", "DateTime"));
            } else if (this.isDate() || b.isDate()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeDivision", "Date"));
            }

            if (this.isTime() || b.isTime()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeDivision", "Time"));
            }
            // go in this case if the value is a Big Decimal
            if (this.isBigDecimal() || b.isBigDecimal()) {
                result = this.divide(this.bigDecimalValue(), b.bigDecimalValue());
            } else if (this.isBytes() || b.isBytes()) {
                throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidTypeDivision", "Bytes"));
            } else if (this.isDouble() || b.isDouble()) {
                result = this.doubleValue() / b.doubleValue();
            } else if (this.isFloat() || b.isFloat()) {
                result = this.floatValue() / b.floatValue();
            } else if (this.isStringDecimal() || b.isStringDecimal()) {
                result = this.doubleValue() / b.doubleValue();
            } else if (this.isLong() || b.isLong()) {
                // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3.
                result = this.longValue() / b.longValue();
            } else {
                result = this.intValue().intValue() / b.intValue().intValue();
            }

            return new AvroExprValue(result);
        } else {
            throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidDivide"));
        }
    }

    /**
     * Divides with an explicit scale and rounding mode, so that a non-terminating
     * decimal expansion (e.g. 2.0/3) does not throw an ArithmeticException.
     */
    private BigDecimal divide(BigDecimal a, BigDecimal b) {
        // The scale comes from the larger precision, raised when needed so that a small dividend
        // keeps its significant digits. 2.0/3 has precisions 2 and 1, so the scale is 2 and the
        // result is 0.67. 100/3 gets a scale of 3 and gives 33.333. A zero divisor still throws
        // ArithmeticException.
        int scale = Math.max(Math.max(a.precision(), b.precision()), a.scale() + b.precision() - b.scale());
        return a.divide(b, scale, RoundingMode.HALF_UP);
    }

    /**
     * Only nulls are checked here. The remainder is long when either side is long, otherwise int
     * from intValue, so a fractional operand is truncated first: Double 7.5 % Integer 2 becomes 7
     * % 2 = 1. A zero divisor throws ArithmeticException.
     */
    public AvroExprValue remainder(AvroExprValue b) {
        if (this.isNull() || b.isNull()) {
            throw new AvroExprException(Messages.getMessage("AvroExprValue.InvalidRemainder"));
        } else if (this.isLong() || b.isLong()) {
            // The sign follows the dividend, so -7 % 3 gives -1.
            return new AvroExprValue(this.longValue() % b.longValue());
        } else {
            return new AvroExprValue(this.intValue() % b.intValue());
        }
    }

    /**
     * Both sides go through booleanValue, where every non-negative number counts as true. Java
     * short-circuiting means b is not converted when this side already decides the result.
     */
    public AvroExprValue or(AvroExprValue b) {
        return new AvroExprValue(this.booleanValue() || b.booleanValue());
    }

    public AvroExprValue and(AvroExprValue b) {
        return new AvroExprValue(this.booleanValue() && b.booleanValue());
    }

    /**
     * All six comparison operators delegate to compareTo, so they inherit its rule that the left
     * operand's type chooses how the right one is converted.
     */
    public AvroExprValue greaterThen(AvroExprValue b) {
        return new AvroExprValue(compareTo(b) > 0);
    }

    public AvroExprValue greaterOrEquals(AvroExprValue b) {
        return new AvroExprValue(compareTo(b) >= 0);
    }

    /**
     * Overloads equals with an AvroExprValue parameter instead of overriding Object.equals, so
     * collections and Objects.equals still use the inherited identity equality.
     */
    public AvroExprValue equals(AvroExprValue b) {
        return new AvroExprValue(this.compareTo(b) == 0);
    }

    public AvroExprValue notEquals(AvroExprValue b) {
        return new AvroExprValue(this.compareTo(b) != 0);
    }

    public AvroExprValue lowerThen(AvroExprValue b) {
        return new AvroExprValue(compareTo(b) < 0);
    }

    public AvroExprValue lowerOrEquals(AvroExprValue b) {
        return new AvroExprValue(compareTo(b) <= 0);
    }

    public AvroExprValue not() {
        return new AvroExprValue(!this.booleanValue());
    }

    /**
     * Null sorts below every other value, and two nulls are equal. In every other case the left
     * operand's type picks the conversion, so the order is not symmetric. The string "9" against
     * the int 10 compares as text and is greater, while the int 10 against the string "9" compares
     * as numbers and is also greater.
     */
    @Override
    public int compareTo(AvroExprValue b) {

        if (this.isNull()) {
                return b.isNull() ? 0 : -1;
        }
        if (b.isNull()) {
            return 1;
        }
        if (this.isBigDecimal()) {
            return this.bigDecimalValue().compareTo(b.bigDecimalValue());
        }
        if (this.isInteger()) {
            // An Integer on the left is widened to double, so it compares correctly against long,
            // float, double and numeric strings, up to double precision.
            return this.doubleValue().compareTo(b.doubleValue());
        }
        // For a Long on the left, the comparison type is chosen from the right operand, so
        // fractional right values are not truncated to long.
        if (this.isLong()) {
            if (b.isFloat() || b.isDouble()) {
                return this.doubleValue().compareTo(b.doubleValue());
            }
            if (b.isBigDecimal()) {
                return this.bigDecimalValue().compareTo(b.bigDecimalValue());
            }
            return this.longValue().compareTo(b.longValue());
        }
        if (this.isFloat()) {
            return this.floatValue().compareTo(b.floatValue());
        }
        if (this.isDouble()) {
            return this.doubleValue().compareTo(b.doubleValue());
        }
        if (this.isString()) {
            // Compares as text against the right operand's string form, so the string "10" is
            // lower than the int 9.
            return this.stringValue().compareTo(b.stringValue());
        }
        if (this.isBoolean()) {
            return this.booleanValue().compareTo(b.booleanValue());
        }
        if (this.isBytes()) {
            // Byte arrays give 0 only when equal element for element, and -1 otherwise, whatever
            // the order.
            return (Arrays.equals(this.bytesValue(), b.bytesValue())) ? 0 : -1;
        }
        if (this.isDateTime()) {
            return this.dateTimeValue().compareTo(b.dateTimeValue());
        }
        if (this.isDate()) {
            return this.dateValue().compareTo(b.dateValue());
        }
        if (this.isTime()) {
            return this.timeValue().compareTo(b.timeValue());
        }
        return -1;
    }

    // Getters

    public BigDecimal bigDecimalValue() {

        // Returns null for the date types and NULL. A string that is not numeric throws
        // NumberFormatException from the BigDecimal constructor, without wrapping.
        if (this.isBigDecimal()) {
            return (BigDecimal) _value;
        }
        if (this.isBytes()) {
            // Bytes are read as a big-endian two's-complement integer, so {0xFF} gives -1 and
            // {0x01, 0x00} gives 256.
            BigInteger b = new BigInteger((byte[]) _value);
            return new BigDecimal(b);
        }
        if (this.isInteger()) {
            return BigDecimal.valueOf((int) _value);
        }
        if (this.isLong()) {
            return BigDecimal.valueOf((long) _value);
        }

        if (this.isFloat()) {
            // The float is widened to double before valueOf, so 0.1f becomes 0.10000000149011612
            // rather than 0.1.
            return BigDecimal.valueOf((float) _value);
        }
        if (this.isDouble()) {
            return BigDecimal.valueOf((double) _value);
        }
        if (this.isString()) {
            return new BigDecimal((String) _value);
        }

        if (this.isBoolean()) {
            // The boolean mapping matches the other numeric getters: true is 1 and false is -1,
            // never 0.
            return BigDecimal.valueOf(this.booleanValue() ? 1 : -1);
        }

        return null;
    }

    /**
     * Each type has a fixed big-endian encoding, and NULL gives null.
     */
    public byte[] bytesValue() {
        if (this.isBytes()) {
            return (byte[]) _value;
        }
        if (this.isBigDecimal()) {
            // Only the integer part is encoded, so 12.7 gives {0x0C}.
            return this.bigDecimalValue().toBigInteger().toByteArray();
        }

        if (this.isBoolean()) {
            byte[] array = new byte[1];
            array[0] = (byte) (this.booleanValue() ? 1 : 0);
            return array;
        }
        if (this.isLong()) {
            // ByteBuffer writes big-endian by default, which matches intToByteArray and the
            // BigInteger decoding in the numeric getters.
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.putLong((long) _value);
            return buffer.array();
        }
		if (this.isInteger()) {
            return intToByteArray((int) _value);
        }

        if (this.isFloat()) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putFloat((float) _value);
            return buffer.array();
        }
		if (this.isDouble()) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.putDouble((double) _value);
            return buffer.array();
        }
		if (this.isString()) {
            // Strings become their UTF-8 bytes, the same charset stringValue uses to decode BYTES,
            // so text round-trips.
            return ((String) _value).getBytes(UTF_8);
        }

        if (this.isDateTime()) {
            OffsetDateTime dateTime = (OffsetDateTime) _value;
            /**
             * TODO WARNING, timezones are not preserved at the moment
             */
            ByteBuffer buffer = ByteBuffer.allocate(8);
            // Only epoch seconds are written, so sub-second precision is dropped as well.
            return buffer.putLong(dateTime.toEpochSecond()).array();
        }
        if (this.isDate()) {
            LocalDate date = (LocalDate) _value;
            ByteBuffer buffer = ByteBuffer.allocate(8);
            return buffer.putLong(date.toEpochDay()).array();
        }
        // Time is encoded as nanoseconds of the day
        if (this.isTime()) {
            LocalTime time = (LocalTime) _value;
            ByteBuffer buffer = ByteBuffer.allocate(8);
            return buffer.putLong(time.toNanoOfDay()).array();
        }

        return null;
    }

    /**
     * Converts to the representation requested for dataType, mostly by calling the matching
     * getter.
     */
    public Object toValue(AvroExprValueType dataType) {
        switch (dataType) {
        case BYTES:
            return bytesValue();
        case DATETIME:
            return dateTimeValue();
        case DATE:
            return dateValue();
        case TIME:
            return timeValue();
        case INTEGER:
            return intValue();
        case LONG:
            return longValue();
        case FLOAT:
            return floatValue();
        case DOUBLE:
            return doubleValue();
        case STRING:
            return stringValue();
        case BOOLEAN:
            return booleanValue();
        // BIGDECIMAL, NULL and any other type return the stored object without conversion.
        default:
            return _value;
        }
    }

    /**
     * Fractions are truncated toward zero and a long keeps only its low 32 bits. Date types and
     * NULL give null.
     */
    public Integer intValue() {

        if (this.isBigDecimal()) {
            return this.bigDecimalValue().intValue();
        }
        if (this.isBytes()) {
            return new BigInteger((byte[]) _value).intValue();
        }
        if (this.isInteger()) {
            return (int) _value;
        }
        if (this.isLong()) {
            return ((Long)_value).intValue();
        }
        if (this.isString()) {
            try {
                // Only plain integer text is accepted, so "1.5" throws AvroExprException, wrapping
                // the NumberFormatException.
                return Integer.parseInt((String) _value);
            } catch (NumberFormatException e) {
                throw new AvroExprException(e);
            }
        }
        if (this.isFloat()) {
            return ((Float) _value).intValue();
        }
        if (this.isDouble()) {
            return ((Double)_value).intValue();
        }

        if (this.isBoolean()) {
            return (this.booleanValue() ? 1 : -1);
        }

        return null;
    }

    /**
     * Unlike intValue, this also maps the date types: date-time to epoch seconds, date to epoch
     * day, and time to nanoseconds of the day.
     */
    public Long longValue() {
        if (this.isBigDecimal()) {
            return this.bigDecimalValue().longValue();
        }
        if (this.isBytes()) {
            return new BigInteger((byte[]) _value).longValue();
        }
        if (this.isInteger()) {
            return ((Integer) _value).longValue();
        }
        if (this.isLong()) {
            return (long) _value;
        }
        if (this.isString()) {
            // Parsed through doubleValue, so "1.9" gives 1. Integers beyond 2^53 lose precision.
            return this.doubleValue().longValue();
        }
        if (this.isFloat()) {
            return ((Float)_value).longValue();
        }
        if (this.isDouble()) {
            return ((Double)_value).longValue();
        }

        if (this.isBoolean()) {
            return (this.booleanValue() ? 1L : -1L);
        }

        if (this.isDateTime()) {
            OffsetDateTime dateTime = (OffsetDateTime) _value;
            return dateTime.toEpochSecond();
        }

        if (this.isDate()) {
            LocalDate date = (LocalDate) _value;

            return date.toEpochDay();
        }

        if (this.isTime()) {
            LocalTime time = (LocalTime) _value;
            return time.toNanoOfDay();
        }

        return null;
    }

    /**
     * Strings parse with Float.parseFloat, and a failure is wrapped in AvroExprException. Date
     * types and NULL give null.
     */
    public Float floatValue() {
        if (this.isBigDecimal()) {
            return this.bigDecimalValue().floatValue();
        }
        if (this.isBytes()) {
            return new BigInteger((byte[]) _value).floatValue();
        }
        if (this.isInteger()) {
            return ((Integer)_value).floatValue();
        }
        if (this.isLong()) {
            return ((Long)_value).floatValue();
        }
        if (this.isFloat()) {
            return (float) _value;
        }
        if (this.isDouble()) {
            return ((Double)_value).floatValue();
        }
        if (this.isString()) {
            try {
                return Float.parseFloat((String) _value);
            } catch (NumberFormatException e) {
                throw new AvroExprException(e);
            }
        }
        if (this.isBoolean()) {
            return (this.booleanValue() ? 1.0f : -1.0f);
        }

        return null;
    }

    /**
     * Bytes are read as a signed big-endian integer, not as IEEE bits, so bytes written by
     * bytesValue from a Double do not decode back to that double here.
     */
    public Double doubleValue() {
        if (this.isBigDecimal()) {
            return this.bigDecimalValue().doubleValue();
        }
        if (this.isBytes()) {
            return new BigInteger((byte[]) _value).doubleValue();
        }
        if (this.isInteger()) {
            return ((Integer)_value).doubleValue();
        }
        if (this.isLong()) {
            return ((Long)_value).doubleValue();
        }
        if (this.isFloat()) {
            return ((Float) _value).doubleValue();
        }
        if (this.isDouble()) {
            return (double) _value;
        }
        if (this.isString()) {
            try {
                return Double.parseDouble((String) _value);
            } catch (NumberFormatException e) {
                throw new AvroExprException(e);
            }
        }

        if (this.isBoolean()) {
            return (this.booleanValue() ? 1.0 : -1.0);
        }

        return null;
    }

    /**
     * BigDecimal uses toPlainString, so 1E+3 prints as 1000. Bytes are decoded as UTF-8.
     */
    public String stringValue() {
        if (this.isBigDecimal()) {
            return this.bigDecimalValue().toPlainString();
        }
        if (this.isInteger() || this.isLong() || this.isDouble() || this.isFloat() || this.isBoolean() || this.isDateTime()
                || this.isDate() || this.isTime()) {
            return _value.toString();
        }
        if (this.isString()) {
            return (String) _value;
        }
        if (this.isBytes()) {
            return new String((byte[]) _value, UTF_8);
        }

        // Only NULL reaches this line, so the result is null.
        return (String) _value;
    }

    /**
     * Numbers are true when zero or positive, so 0 counts as true. Date types and NULL give false.
     */
    public Boolean booleanValue() {
        if (this.isBigDecimal()) {
            // bigDecimalValue returns the stored object here, so no conversion cost is paid.
            if (this.bigDecimalValue().signum() >= 0) {
                return true;
            } else {
                return false;
            }
        }
        if (this.isBytes()) {

            byte[] arrayValue = this.bytesValue();
            // Only the first byte is checked, and it must be strictly positive, so {0x80} is
            // false. An empty array throws ArrayIndexOutOfBoundsException.
            return arrayValue[0] > 0;

        }
        if (this.isInteger()) {
            if (this.intValue() >= 0) {
                return true;
            } else {
                return false;
            }
        }
        if (this.isLong()) {
            if (this.longValue() >= 0) {
                return true;
            } else {
                return false;
            }
        }
        if (this.isFloat()) {
            if (this.floatValue() >= 0) {
                return true;
            } else {
                return false;
            }
        }
        if (this.isDouble()) {
            if (this.doubleValue() >= 0) {
                return true;
            } else {
                return false;
            }
        }
        if (this.isString()) {
            // Boolean.valueOf gives true only for "true" in any letter case, so "yes" and "1" are
            // false.
            return Boolean.valueOf((String) _value);
        }
        if (this.isBoolean()) {
            return (Boolean) _value;
        }

        return false;
    }

    /**
     * Strings use the shared dateformatter. Types not handled below give null.
     */
    public LocalDate dateValue() {
        if (this.isString()) {
            return LocalDate.parse((CharSequence) _value, AvroExprFunctionsConstant.dateformatter);
        }
        if (this.isDate()) {
            return (LocalDate) _value;
        }

        if (this.isDateTime()) {
            OffsetDateTime dateTime = (OffsetDateTime) _value;
            return dateTime.toLocalDate();
        }

        if (this.isLong()) {
            // A long is read here as epoch milliseconds in the JVM default zone, so the resulting
            // day depends on that zone.
            return millsToLocalDate((long) _value);
        }

        if (this.isBytes()) {
            ByteBuffer bytevalue = ByteBuffer.wrap((byte[]) _value);
            // Reads the first 8 bytes as a big-endian long of epoch milliseconds. A shorter array
            // throws BufferUnderflowException.
            return millsToLocalDate(bytevalue.getLong());
        }

        return null;
    }

    /**
     * Strings use the shared formatter. Types not handled below give null.
     */
    public OffsetDateTime dateTimeValue() {
        if (this.isString()) {
            return OffsetDateTime.parse((CharSequence) _value, AvroExprFunctionsConstant.formatter);
        }
        if (this.isDateTime()) {
            return (OffsetDateTime) _value;
        }
        if (this.isDate()) {
            // A date becomes noon at UTC on that day.
            return OffsetDateTime.of((LocalDate) _value, LocalTime.NOON, ZoneOffset.UTC);
        }
        if (this.isLong()) {
            return millsToLocalDateTime((long) _value);
        }
        if (this.isBytes()) {
            // Unlike dateValue, bytes of any length are read here as a signed BigInteger, then
            // narrowed to a long of epoch milliseconds.
            return millsToLocalDateTime(new java.math.BigInteger((byte[]) _value).longValue());
        }

        return null;
    }

    /**
     * Only strings, date-times and times convert; every other type gives null.
     */
    public LocalTime timeValue() {
        if (this.isString()) {
            // ISO_TIME takes an optional offset, so both "10:15:30" and "10:15:30+01:00" parse,
            // and the offset is discarded.
            return LocalTime.parse((CharSequence) _value, DateTimeFormatter.ISO_TIME);
        }
        if (this.isDateTime()) {
            OffsetDateTime dateTime = (OffsetDateTime) _value;
            return dateTime.toLocalTime();
        }

        if (this.isTime()) {
            return (LocalTime) _value;
        }

        return null;
    }

    // Type accessor
    public boolean isBoolean() {

        if (_type == AvroExprValueType.BOOLEAN) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBigDecimal() {
        if (_type == AvroExprValueType.BIGDECIMAL) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBytes() {
        if (_type == AvroExprValueType.BYTES) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDate() {
        if (_type == AvroExprValueType.DATE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDateTime() {
        if (_type == AvroExprValueType.DATETIME) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDouble() {
        if (_type == AvroExprValueType.DOUBLE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInteger() {
        if (_type == AvroExprValueType.INTEGER) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLong() {
        if (_type == AvroExprValueType.LONG) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTime() {
        if (_type == AvroExprValueType.TIME) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFloat() {
        if (_type == AvroExprValueType.FLOAT) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isString() {
        if (_type == AvroExprValueType.STRING) {
            return true;
        } else {
            return false;
        }
    }

    // Type accessor
    public boolean isNull() {

        if (_type == AvroExprValueType.NULL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a STRING whose whole text matches the shared STRING_DECIMAL pattern, since
     * matches requires a full match. The arithmetic operators use it to send such strings to
     * double arithmetic.
     */
    public boolean isStringDecimal() {
        if (isString() && _value != null) {
            Matcher m = AvroExprFunctionsConstant.STRING_DECIMAL.matcher((String) _value);
            return m.matches();
        }
        return false;
    }

    // Aux
    public static String unQuote(String s) {
        // Strings shorter than two characters cannot hold a quote pair and are returned as they
        // are.
        if (s.length() < 2) {
            return s;
        }
        // Both ends must carry the same quote character, so 'a" is kept as it is, and '' becomes
        // the empty string.
        if ((s.startsWith(("'")) && s.endsWith("'")) || (s.startsWith("\"") && s.endsWith("\""))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public Object getValue() {
        return _value;
    }

    @Override
    public String toString() {
        // Bytes print as uppercase hex with the type name, so {0x0A, 0xFF} gives "0x0AFF: BYTES".
        // A NULL value prints as "null: NULL".
        if (_type.name().equals("BYTES")) {
            return encodeHexString((byte[]) _value) + ": " + _type.name();
        }
        return stringValue() + ": " + _type.name();
    }

    /**
     * Adds the two arrays byte by byte, index against index, and ignores the extra bytes of the
     * longer array: {1, 2, 3} plus {10, 20} gives {11, 22}.
     */
    public byte[] addBytes(byte[] data1, byte[] data2) {

        int length = Math.min(data1.length, data2.length);
        byte[] sum = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each sum wraps modulo 256 with no carry into the next byte, so 0x7F + 0x01 gives
            // 0x80, which is -128.
            sum[i] = (byte) (data1[i] + data2[i]);
        }
        return sum;
    }

    /**
     * Writes big-endian, most significant byte first, so 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToByteArray(int value) {
        byte[] ret = new byte[4];
        ret[3] = (byte) (value & 0xFF);
        ret[2] = (byte) ((value >> 8) & 0xFF);
        ret[1] = (byte) ((value >> 16) & 0xFF);
        ret[0] = (byte) ((value >> 24) & 0xFF);
        return ret;
    }

    /**
     * Decodes two hex digits per byte, so "0A1f" gives {10, 31}. An odd length makes the last
     * charAt throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The high digit is shifted left by four and then added to the low digit.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * An empty array gives just "0x". Each byte always yields exactly two digits, because
     * byteToHex masks both nibbles.
     */
    public String encodeHexString(byte[] byteArray) {
        StringBuffer hexStringBuffer = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            hexStringBuffer.append(byteToHex(byteArray[i]).toUpperCase());
        }
        return "0x" + hexStringBuffer.toString();
    }

    /**
     * Masking with 0xF removes sign extension, so -1 (0xFF) gives "ff" rather than a negative
     * digit.
     */
    public String byteToHex(byte num) {
        char[] hexDigits = new char[2];
        hexDigits[0] = Character.forDigit((num >> 4) & 0xF, 16);
        hexDigits[1] = Character.forDigit((num & 0xF), 16);
        return new String(hexDigits);
    }

    /**
     * The offset comes from the JVM default zone at that instant, so the same millis can print
     * differently on different hosts.
     */
    public static OffsetDateTime millsToLocalDateTime(long millis) {
        Instant instant = Instant.ofEpochMilli(millis);

        return instant.atZone(ZoneId.systemDefault()).toOffsetDateTime();
    }

    /**
     * The calendar day is taken in the JVM default zone, so epoch millisecond 0 is 1969-12-31 in
     * zones west of UTC.
     */
    public static LocalDate millsToLocalDate(long millis) {
        Instant instant = Instant.ofEpochMilli(millis);
        return instant.atZone(ZoneId.systemDefault()).toLocalDate();
    }

}
