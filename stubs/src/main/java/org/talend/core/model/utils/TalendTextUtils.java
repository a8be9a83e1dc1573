// Stand-in for the host studio's TalendTextUtils (org.talend.core.model.utils): quotes of the values of job
// parameters, which are Java expressions.
package org.talend.core.model.utils;

public final class TalendTextUtils {

    public static final String QUOTATION_MARK = "\""; //$NON-NLS-1$

    private TalendTextUtils() {
    }

    public static String addQuotes(String text) {
        return QUOTATION_MARK + (text == null ? "" : text) + QUOTATION_MARK; //$NON-NLS-1$
    }

    /** The text without its enclosing double quotes; other text is returned as it is. */
    public static String removeQuotes(String text) {
        if (isEnclosed(text)) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    public static boolean isEnclosed(String text) {
        return text != null && text.length() >= 2 && text.startsWith(QUOTATION_MARK) && text.endsWith(QUOTATION_MARK);
    }

    /** The value without its surrounding blanks and quotes. */
    public static String trimParameter(String value) {
        return value == null ? null : removeQuotes(value.trim());
    }
}
