package org.talend.transform.signature.json;

public class JsonWriter {
    /**
     * Quotes become this entity because the parser has no escape handling, and a literal quote
     * would end the string.
     */
    public static final String QUOT = "&quot;";

    private JsonWriter() {
    }

    public static void appendNameValue(StringBuilder sb, String name, String value) {
        appendString(sb, name);
        sb.append(":");
        appendString(sb, value);
    }

    /**
     * Written unquoted, so the parser reads it back as a string of digits.
     */
    public static void appendNameValue(StringBuilder sb, String name, int value) {
        appendString(sb, name);
        sb.append(":");
        sb.append(Integer.toString(value));
    }

    /**
     * Adds no separators; callers write commas. The quote is not special in a regex. Example: a"b
     * becomes "a&quot;b".
     */
    public static void appendString(StringBuilder sb, String value) {
        sb.append("\"");
        sb.append(value.replaceAll("\"", QUOT));
        sb.append("\"");
    }
}
