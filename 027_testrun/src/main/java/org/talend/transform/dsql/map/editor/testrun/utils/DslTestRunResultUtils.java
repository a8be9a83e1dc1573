package org.talend.transform.dsql.map.editor.testrun.utils;

public class DslTestRunResultUtils {
    public static final char NEWLINE = '\n';

    public static final String ELLIPSIS = "\u2026";

    /**
     * Cuts every line of the content after maxLineSize characters and marks each cut line with an ellipsis.
     */
    public static String truncateLongLines(String content, int maxLineSize) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // A newline resets the count to zero, so with a non-negative limit each line is
            // measured separately.
            count = (c == NEWLINE) ? 0 : count + 1;
            if (count <= maxLineSize) {
                sb.append(c);
            } else if (count == maxLineSize + 1) {
                sb.append(ELLIPSIS);
            }
        }
        return sb.toString();
    }
}
