package org.talend.transform.runtime.common;

/**
 * Converts date text held in source[sourceOffset .. sourceOffset + sourceLength - 1] to the
 * runtime's int date form. Missing format parts take the default year, month, day or hour. The
 * runtime context hands out instances through getDateConverter().
 */
public interface DateConverter {

	/**
	 * Converts a date - given as string - with a given format into the
	 * internal date type representation.
	 * @param lenient: specifies whether the date conversion is done
	 * 		in lenient mode or not
	 * @param source: the array of date fragments
	 * @param sourceOffset: the position in the source buffer the
	 * 		date starts
	 * @param sourceLength: the length of the date
	 * @param defaultYear: use to substitute for the year if year information is missing in format
	 * @param defaultMonth: use to substitute for the month if month information is missing in format
	 * @param defaultDay: use to substitute for the day if month day information is missing in format
	 * @param defaultHour: use to substitute for the hour if hour information is missing in format
	 * @param dataFormat: the format of the date
	 * @param locale: the locale used for the conversion
	 *
	 * @return an integer specifying the date
	 * @throws ConversionException if an error occurs during conversion
	 */
	int convert(
		boolean		lenient,
		char[]		source,
		int			sourceOffset,
		int			sourceLength,
		int			defaultYear,
		int			defaultMonth,
		int			defaultDay,
		int			defaultHour,
		String		dataFormat,
		String		locale
	)
		throws ConversionException;

	/**
	 * Gets the output buffer into which added fragments were written.
	 * @return char[]
	 */
	char[] getOutputBuffer();

}
