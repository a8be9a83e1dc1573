/*
 * Parses date text with a SimpleDateFormat pattern, in UTC and with the requested strictness, and
 * requires the whole text to match. Fields the pattern does not contain take the default values.
 * The result is stored as ISO text in the output buffer and returned as a whole number of days
 * since the epoch.
 */
package org.talend.transform.runtime.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts date text with a {@link SimpleDateFormat} pattern into the number of days since
 * 1970-01-01. The parts the pattern lacks take the given defaults; the date converted last is kept,
 * as "yyyy-MM-dd'T'HH:mm:ss", in the output buffer.
 */
public class DataFormatConverterDate implements DateConverter {

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	/**
	 * Empty until the first successful conversion; a failed conversion leaves the previous value
	 * in place.
	 */
	private char[] _outputBuffer = new char[0];

	@Override
	public int convert(boolean lenient, char[] source, int sourceOffset, int sourceLength, int defaultYear,
			int defaultMonth, int defaultDay, int defaultHour, String dataFormat, String locale)
			throws ConversionException {
		String text = new String(source, sourceOffset, sourceLength);
		SimpleDateFormat format = locale == null ? new SimpleDateFormat(dataFormat)
				: new SimpleDateFormat(dataFormat, Locale.forLanguageTag(locale.replace('_', '-')));
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// UTC keeps the day count from shifting with the JVM's default time zone.
		format.setTimeZone(utc);
		format.setLenient(lenient);
		ParsePosition pos = new ParsePosition(0);
		Date parsed = format.parse(text, pos);
		// Parsing stops at the first character that does not match, so the index check rejects
		// trailing text, e.g. "12:30x" against "HH:mm".
		if (parsed == null || pos.getIndex() != text.length()) {
			throw new ConversionException(null, CommonTypes.DATE, 0, text, 0,
					"'" + text + "' does not match the date format " + dataFormat);
		}
		Calendar cal = new GregorianCalendar(utc);
		cal.setTime(parsed);
		// Quoted literals are dropped so that letters inside them, like the T in 'T', do not count
		// as pattern fields.
		String letters = dataFormat.replaceAll("'[^']*'", "");
		if (letters.indexOf('y') < 0 && letters.indexOf('Y') < 0) {
			cal.set(Calendar.YEAR, defaultYear);
		}
		if (letters.indexOf('M') < 0 && letters.indexOf('L') < 0) {
			// Defaults count months from 1 and Calendar counts from 0, e.g. defaultMonth 3 gives
			// MONTH 2.
			cal.set(Calendar.MONTH, defaultMonth - 1);
		}
		if (letters.indexOf('d') < 0) {
			cal.set(Calendar.DAY_OF_MONTH, defaultDay);
		}
		// Any of the four hour letters counts as an hour field; minutes and seconds keep their
		// parsed values.
		if (letters.indexOf('H') < 0 && letters.indexOf('h') < 0 && letters.indexOf('k') < 0 && letters.indexOf('K') < 0) {
			cal.set(Calendar.HOUR_OF_DAY, defaultHour);
		}
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		iso.setTimeZone(utc);
		// The buffer is replaced on each call, and getOutputBuffer returns this array itself.
		_outputBuffer = iso.format(cal.getTime()).toCharArray();
		// floorDiv rounds toward negative infinity, so -1 ms gives day -1 where plain division
		// would give 0.
		return (int) Math.floorDiv(cal.getTimeInMillis(), MILLIS_PER_DAY);
	}

	@Override
	public char[] getOutputBuffer() {
		return _outputBuffer;
	}
}
