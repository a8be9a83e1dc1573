package org.talend.transform.common.utils;

/**
 * XML helpers shared by the parts.
 */
public class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Turns a text into a valid XML element name: characters that a name cannot hold become '_',
     * and a name that cannot start as it is gets a leading '_'.
     */
    public static String escapeTag(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 1);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        if (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_')) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }
}
