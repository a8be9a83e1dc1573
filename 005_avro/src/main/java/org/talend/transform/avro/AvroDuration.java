package org.talend.transform.avro;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A value of the Avro duration logical type: months, days and milliseconds, held in a fixed of 12
 * bytes as three little-endian unsigned ints. Read from and written as an ISO 8601 duration, e.g.
 * "P1Y2M3DT4H5M6.007S"; years count 12 months and weeks 7 days.
 */
public class AvroDuration {

    private static final Pattern ISO = Pattern.compile(
            "P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:\\.(\\d{1,3}))?S)?)?");

    private final long _months;

    private final long _days;

    private final long _millis;

    public AvroDuration(long months, long days, long millis) {
        _months = months;
        _days = days;
        _millis = millis;
    }

    public static AvroDuration fromIsoDuration(String iso8601) {
        Matcher m = ISO.matcher(iso8601.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an ISO 8601 duration: " + iso8601);
        }
        long months = 12 * num(m.group(1)) + num(m.group(2));
        long days = 7 * num(m.group(3)) + num(m.group(4));
        String fraction = m.group(8) == null ? "0" : (m.group(8) + "00").substring(0, 3);
        long millis = ((num(m.group(5)) * 60 + num(m.group(6))) * 60 + num(m.group(7))) * 1000 + Long.parseLong(fraction);
        return new AvroDuration(months, days, millis);
    }

    private static long num(String s) {
        return s == null ? 0 : Long.parseLong(s);
    }

    public static AvroDuration fromBytes(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return new AvroDuration(Integer.toUnsignedLong(bb.getInt()), Integer.toUnsignedLong(bb.getInt()),
                Integer.toUnsignedLong(bb.getInt()));
    }

    public byte[] getBytes() {
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt((int) _months).putInt((int) _days)
                .putInt((int) _millis).array();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("P");
        if (_months / 12 > 0) {
            sb.append(_months / 12).append('Y');
        }
        if (_months % 12 > 0) {
            sb.append(_months % 12).append('M');
        }
        if (_days > 0) {
            sb.append(_days).append('D');
        }
        long seconds = _millis / 1000;
        if (_millis > 0) {
            sb.append('T');
            if (seconds / 3600 > 0) {
                sb.append(seconds / 3600).append('H');
            }
            if (seconds / 60 % 60 > 0) {
                sb.append(seconds / 60 % 60).append('M');
            }
            if (seconds % 60 > 0 || _millis % 1000 > 0) {
                sb.append(seconds % 60);
                if (_millis % 1000 > 0) {
                    sb.append('.').append(String.format("%03d", _millis % 1000));
                }
                sb.append('S');
            }
        }
        return sb.length() == 1 ? "PT0S" : sb.toString();
    }
}
