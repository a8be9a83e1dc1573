/*
 * Makes arbitrary text usable as an XML tag name. Each UTF-16 unit is tested against the XML
 * name-start and name-character ranges, and offending units are replaced by an underscore.
 */
package org.talend.transform.parser;

/**
 * Utility to make XML tag names conform to the requirements of their grammar.
 *
 */
public class XMLNameUtils {

    private static final char ESCAPE_CHAR = '_';

    public static boolean isWhitespace(final char c) {
        if (c == ' ' || c == '\r' || c == '\n' || c == '\t')
            return true;
        else
            return false;
    }

    /**
     * Supplementary characters arrive as surrogate units (D800–DFFF), which fall in no range, so
     * escape replaces each unit.
     */
    public static boolean isNameStartChar(final char c) {
        if (
                ':' == c
                || ('A' <= c && c <= 'Z')
                || '_' == c
                || ('a' <= c && c <= 'z')
                || ('\u00C0' <= c && c <= '\u00D6')
                || ('\u00D8' <= c && c <= '\u00F6')
                || ('\u00F8' <= c && c <= '\u02FF')
                || ('\u0370' <= c && c <= '\u037D')
                || ('\u037F' <= c && c <= '\u1FFF')
                || ('\u200C' <= c && c <= '\u200D')
                || ('\u2070' <= c && c <= '\u218F')
                || ('\u2C00' <= c && c <= '\u2FEF')
                || ('\u3001' <= c && c <= '\uD7FF')
                || ('\uF900' <= c && c <= '\uFDCF')
                || ('\uFDF0' <= c && c <= '\uFFFD')
                || (0x010000 <= c && c <= 0x0EFFFF)
        )
            return true;
        else
            return false;
    }

    public static boolean isNameChar(final char c) {
        if (
                isNameStartChar(c)
                || '-' == c
                || '.' == c
                || ('0' <= c && c <= '9')
                || '\u00B7' == c
                || ('\u0300' <= c && c <= '\u036F')
                || ('\u203F' <= c && c <= '\u2040')
        )
            return true;
        else
            return false;
    }

    /**
     * Example: "1st name" gives "_1st_name": '1' cannot start a name, so '_' is prefixed and the
     * '1' is kept, and the space becomes '_'. Different inputs can collide, e.g. "a b" and "a_b".
     */
    public static String escape(String name) {
        int length = name.length();
        if (length == 0)
            return name;
        final StringBuilder sb = new StringBuilder();
        char ch = name.charAt(0);
        if (isNameStartChar(ch))
            sb.append(ch);
        else {
            // A prefixed underscore makes the output one character longer than the input; a first
            // character that is not even a name character is dropped.
            sb.append(ESCAPE_CHAR);
            if (isNameChar(ch))
                sb.append(ch);
        }
        for (int i = 1; i < length; i++) {
            ch = name.charAt(i);
            sb.append(isNameChar(ch)? ch : ESCAPE_CHAR);
        }
        return sb.toString();
    }

}
