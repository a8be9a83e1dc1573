/*
 * Breaks a single-line X12 or EDIFACT message into one segment per line by adding a newline after
 * each segment separator. Both public entry points call the shared prettyPrint with their own
 * segment names, element-separator offset and default separator. Text that already contains a CR
 * or LF is returned unchanged. Otherwise the separators are read from the envelope header, and the
 * standard's default segment separator is used when the text does not start with the envelope
 * segment.
 */
package org.talend.transform.dsql.map.editor.testrun.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EDIPrintUtils {

	private static final String X12_ENVELOPE_SEGMENT = "ISA";
	private static final String X12_GROUP_SEGMENT = "GS";
	
	private static final String EDIFACT_ENVELOPE_SEGMENT = "UNA";
	private static final String EDIFACT_GROUP_SEGMENT = "UNB";
	
	private static final Pattern NEWLINE_CHARACTERS = Pattern.compile("[\\r\\n]");
	
	private static final char X12_DEFAULT_SEGMENT_SEPARATOR = '~';
	private static final char EDIFACT_DEFAULT_SEGMENT_SEPARATOR = '\'';
	
	public static String prettyPrintX12(String text) {
		return prettyPrint(text, X12_ENVELOPE_SEGMENT, X12_GROUP_SEGMENT, 0, X12_DEFAULT_SEGMENT_SEPARATOR);
	}
	
	public static String prettyPrintEdifact(String text) {
		return prettyPrint(text, EDIFACT_ENVELOPE_SEGMENT, EDIFACT_GROUP_SEGMENT, 1, EDIFACT_DEFAULT_SEGMENT_SEPARATOR);
	}
	
	private static String prettyPrint(String text, String envelopeSegment, String groupSegment, int elementSeparatorOffset, char defaultSegmentSeparator) {
		Matcher m = NEWLINE_CHARACTERS.matcher(text);
		if (m.find()) {
			// the EDI document already contains linebreaks, so don't modify
			return text;
		}
		if (text.startsWith(envelopeSegment) && text.length() > envelopeSegment.length()) {
			// For X12 the element separator is the character right after "ISA" (offset 0), so
			// "ISA*00..." gives '*'. For EDIFACT it sits one character further on (offset 1).
			char elementSeparator = text.charAt(envelopeSegment.length() + elementSeparatorOffset);
			// Looks for the first group header built from the detected element separator, for
			// example "GS*".
			int pos = text.indexOf(groupSegment + elementSeparator);
			if (pos == -1) {
				// we were unable to find the group segment,
				// so don't modify
				return text;
			}
			// The character just before the group header is taken as the segment separator, so
			// "...~GS*" yields '~'. Because the text starts with the envelope segment, pos is
			// never 0 here.
			char segmentSeparator = text.charAt(pos-1);
			return prettyPrint(text, segmentSeparator);
		}
		else {
			// we were unable to detect the segment separator,
			// so let's use the default one
			return prettyPrint(text, defaultSegmentSeparator);
		}
		
	}
	
	private static String prettyPrint(String text, char segmentSeparator) {
		// The separator is escaped with a backslash so punctuation such as '~' or '.' matches
		// literally in the regex. Each occurrence keeps the separator and gains a trailing "\n".
		return text.replaceAll("\\" + segmentSeparator, segmentSeparator + "\n");
	}
	
}
