/*
 * Breaks single-line X12 or EDIFACT text into one segment per line by appending a newline after
 * each segment separator. When the text starts with the standard's envelope segment, the separator
 * is read from its last character; otherwise a per-standard default is used.
 */
package org.talend.transform.testrun.print;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods to print EDI content
 */
public class EDIPrintUtils {

    private static final String X12_ENVELOPE_SEGMENT = "ISA"; //$NON-NLS-1$

    private static final String X12_GROUP_SEGMENT = "GS"; //$NON-NLS-1$

    private static final String EDIFACT_ENVELOPE_SEGMENT = "UNA"; //$NON-NLS-1$

    private static final String EDIFACT_GROUP_SEGMENT = "UNB"; //$NON-NLS-1$

    private static final Pattern NEWLINE_CHARACTERS = Pattern.compile("[\\r\\n]"); //$NON-NLS-1$;

    private static final char X12_DEFAULT_SEGMENT_SEPARATOR = '~';

    private static final char EDIFACT_DEFAULT_SEGMENT_SEPARATOR = '\'';

    public static String prettyPrintX12(String text) {
        return prettyPrint(text, X12_ENVELOPE_SEGMENT, X12_GROUP_SEGMENT, 0, X12_DEFAULT_SEGMENT_SEPARATOR);
    }

    public static String prettyPrintEdifact(String text) {
        return prettyPrint(text, EDIFACT_ENVELOPE_SEGMENT, EDIFACT_GROUP_SEGMENT, 1, EDIFACT_DEFAULT_SEGMENT_SEPARATOR);
    }

    private static String prettyPrint(String text, String envelopeSegment, String groupSegment, int elementSeparatorOffset,
            char defaultSegmentSeparator) {
        Matcher m = NEWLINE_CHARACTERS.matcher(text);
        // Any CR or LF anywhere in the text makes it count as already formatted.
        if (m.find()) {
            // Suppose that EDI content is already broken into lines, just return the text
            return text;
        }
        if (text.startsWith(envelopeSegment) && text.length() > envelopeSegment.length()) {
            // Get the actual segment separator configured in the EDI content
            char segmentSeparator = text.charAt(text.length() - 1);
            return prettyPrint(text, segmentSeparator);

        } else {
            return prettyPrint(text, defaultSegmentSeparator);
        }
    }

    private static String prettyPrint(String text, char segmentSeparator) {
        // The separator is escaped with a backslash so it is matched as a literal character in the
        // regex.
        return text.replaceAll("\\" + segmentSeparator, segmentSeparator + "\n"); //$NON-NLS-1$ //$NON-NLS-2$;
    }

}
