/*
 * Converts between text dates, times and durations and the numeric forms used for Avro's date
 * (days since the epoch), time-millis (milliseconds of the day) and timestamp-millis (milliseconds
 * since the epoch) logical types. The to* methods parse with Joda-Time formatters and return Avro
 * numbers or java.util / java.sql objects. The from* methods format them back. Every formatter is
 * an immutable static shared by all callers.
 */
package org.talend.transform.avro;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.apache.avro.Schema;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class AvroDateConverter {

	private static final DateTimeFormatter ISO8601_DATE_FMT = ISODateTimeFormat.date();
	private static final DateTimeFormatter BASIC_DATE_FMT = ISODateTimeFormat.basicDate();

	private static final DateTimeFormatter ISO8601_TIME_FMT = DateTimeFormat.forPattern("HH:mm:ss");
	private static final DateTimeFormatter BASIC_TIME_FMT = DateTimeFormat.forPattern("HHmmss");
	/**
	 * Unlike ISO8601_TIME_FMT, this prints milliseconds and a zone offset.
	 */
	private static final DateTimeFormatter ISO8601_TIME_FMT_TIMEZONE = ISODateTimeFormat.time();

	private static final DateTimeFormatter ISO8601_DATETIME_FMT = ISODateTimeFormat.dateTimeNoMillis();
	private static final DateTimeFormatter ISO8601_DATETIME_FMT_ALL = ISODateTimeFormat.dateTime();

	/**
	 * Base date for the epoch-day arithmetic in toAvroDate and fromAvroDate.
	 */
	private static final LocalDate EPOCH_DATE = new LocalDate(1970, 1, 1);

	/**
	 * Date in ISO8601 or basic format to epoch days.
	 */
	public static int toAvroDate(String iso8601) {
		LocalDate ld = null;
		String dateStr = iso8601;
		// A six-character value is taken as a two-digit year, so "20" is prefixed and it then
		// takes the eight-character basic branch below.
		if (dateStr.length() == 6) {
			// YYMMDD
			dateStr = "20" + dateStr;
		}
		if (dateStr.length() == 8) {
			// YYYYMMDD
			ld = BASIC_DATE_FMT.parseLocalDate(dateStr);
		} else {
			// Other lengths must be extended yyyy-MM-dd text; anything else makes Joda throw
			// IllegalArgumentException.
			ld = ISO8601_DATE_FMT.parseLocalDate(iso8601);
		}
		// Days before the epoch give a negative count, and the epoch date itself gives 0.
		return Days.daysBetween(EPOCH_DATE, ld).getDays();
	}

	/**
	 * Time in ISO8601 or basic format to time of day in milliseconds.
	 */
	public static int toAvroTimeMillis(String iso8601) {
		LocalTime lt = null;
		String timeStr = iso8601;

		// A four-character "HHmm" value gets zero seconds, so "0130" becomes "013000" and the
		// method returns 1*3600000 + 30*60000 = 5400000.
		if (timeStr.length() == 4) {
			timeStr += "00";
		}

		if (timeStr.length() == 6) {
			// HHMMSS
			lt = BASIC_TIME_FMT.parseLocalTime(timeStr);
		} else {
			// Other lengths must be exactly HH:mm:ss; a value like "01:30" is not padded and fails
			// to parse.
			lt = ISO8601_TIME_FMT.parseLocalTime(timeStr);
		}
		return lt.millisOfDay().get();
	}

	/**
	 * Date-time in ISO8601 format to milliseconds since 1970.
	 */
	public static long toAvroTimestampMillis(String iso8601) {
		// A 19-character value is date-time text without an offset, so "Z" is appended to read it
		// as UTC. Text with an offset is parsed as given, and text with milliseconds is rejected
		// by this no-millis formatter.
		DateTime dt = ISO8601_DATETIME_FMT.parseDateTime(iso8601 + ((iso8601.length() == 19) ? "Z" : ""));
		return dt.getMillis();
	}

	public static Date toDate(String iso8601) {
		// The general ISO parser accepts a date alone or a date with a time, with or without an
		// offset; without an offset the default zone applies.
		DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
		return dateTimeFormatter.parseDateTime(iso8601).toDate();
	}
	
	public static Date toDateT(String iso8601) {
		DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
		// The "T" prefix makes the parser read a time-only value such as "10:15:30".
		return dateTimeFormatter.parseDateTime("T" + iso8601).toDate();
	}

	public static Calendar toCalendar(String iso8601) {
		DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
		return dateTimeFormatter.parseDateTime(iso8601).toCalendar(null);
	}

	public static Timestamp toTimestamp(String iso8601) {
		DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
		return new Timestamp(dateTimeFormatter.parseDateTime(iso8601).getMillis());
	}

	/**
	 * Inverse of toAvroDate: 0 yields the epoch date and -1 the day before, formatted as
	 * yyyy-MM-dd.
	 */
	public static String fromAvroDate(int avroDate) {
		LocalDate ld = EPOCH_DATE.plusDays(avroDate);
		return ld.toString(ISO8601_DATE_FMT);
	}

	/**
	 * @format HH:mm:ss
	 */
	public static String fromAvroTimeMillis(int avroTimeMillis) {
		// Milliseconds are dropped, so 5400500 prints as "01:30:00".
		LocalTime lt = LocalTime.fromMillisOfDay(avroTimeMillis);
		return lt.toString(ISO8601_TIME_FMT);
	}
	
    /**
     * @format HH:mm:ss.SSS
     */
    public static String fromTime(Time time) {
        LocalDateTime dt = new LocalDateTime(time);
        return dt.toString(ISO8601_TIME_FMT_TIMEZONE);
    }

    /**
     * @format yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    public static String fromDate(Date date) {
        LocalDateTime dt = new LocalDateTime(date);
        return dt.toString(ISO8601_DATETIME_FMT_ALL);
    }

    /**
     * @format yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    public static String fromCalendar(Calendar calendar) {
        LocalDateTime dt = new LocalDateTime(calendar);
        return dt.toString(ISO8601_DATETIME_FMT_ALL);
    }
    
	/**
	 * @format yyyy-MM-dd'T'HH:mm:ssZZ
	 */
	public static String fromAvroTimestampMillis(long avroTimeMillis) {
		// The instant is printed in UTC with no milliseconds, so 1500 prints the epoch second 1
		// and the half-second is lost.
		DateTime dt = new DateTime(avroTimeMillis, DateTimeZone.UTC);
		return dt.toString(ISO8601_DATETIME_FMT);
	}

    public static Object toAvroDuration(final Schema schema, final String iso8601) {
        // The ISO duration text becomes AvroDuration bytes, which are then wrapped in a fixed
        // value of the given schema; fromAvroDuration reverses this from the raw bytes.
        final AvroDuration d = AvroDuration.fromIsoDuration(iso8601);
        return AvroUtils.createFixed(schema, d.getBytes());
    }

    public static String fromAvroDuration(final byte[] content) {
        final AvroDuration d = AvroDuration.fromBytes(content);
        return d.toString();
    }
}
