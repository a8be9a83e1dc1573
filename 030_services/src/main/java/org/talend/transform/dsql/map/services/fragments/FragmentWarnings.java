package org.talend.transform.dsql.map.services.fragments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.annotations.AnnotationUpdater;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;

/**
 * Collects all the warnings detected in a Map DSQL fragment (currently TODO/FIXME in comments)
 *
 */
public class FragmentWarnings {

    private static final Pattern COMMENT_WARNING_PATTERN = Pattern.compile("//.*?(TODO|FIXME).*", Pattern.CASE_INSENSITIVE);

    private List<FragmentWarning> warnings;

    public boolean hasWarnings() {
        if (warnings != null && !warnings.isEmpty()) {
            return true;
        }
        return false;
    }

    public List<FragmentWarning> getWarnings() {
        // Callers get a read-only view, or an empty list when nothing was added.
        return warnings != null ? Collections.unmodifiableList(warnings) : Collections.emptyList();
    }

    public void add(FragmentWarning warning) {
        if (warnings == null) {
            warnings = new ArrayList<>();
        }
        warnings.add(warning);
    }

    public void addAll(List<FragmentWarning> toAdd) {
        if (toAdd == null || toAdd.isEmpty()) {
            return;
        }
        if (warnings == null) {
            warnings = new ArrayList<>(toAdd.size());
        }
        warnings.addAll(toAdd);
    }

    public void clear() {
        if (warnings != null) {
            warnings.clear();
            // Reset to null so that hasWarnings() and getWarnings() both report the empty state.
            warnings = null;
        }
    }

    /**
     * Returns the warning message for the given line (or <code>null</code>)
     * 
     * @param line
     *            the line number (0-based)
     * 
     * @return the warning message for the given line (or <code>null</code>)
     */
    public String getWarningMessage(int line) {
        // Callers pass 0-based lines, while warning locations are 1-based (see
        // detectCommentWarnings). Only the first warning on a line is returned.
        int warningLine = line + 1;
        if (hasWarnings()) {
            for (FragmentWarning w : warnings) {
                Location loc = w.getBeginLocation();
                if (loc != null && loc.getLine() == warningLine) {
                    return w.getMessage();
                }
            }
        }
        return null;
    }

    /**
     * Returns all warning message (line breaks separated)
     * 
     * @return all warning message (line breaks separated)
     */
    public String getAllMessages() {
        if (!hasWarnings()) {
            return ""; //$NON-NLS-1$
        }
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (FragmentWarning w : warnings) {
            if (!first) {
                buf.append("\n"); //$NON-NLS-1$
            }
            buf.append(w.getMessage());
            first = false;
        }
        return buf.toString();
    }

    /**
     * Creates/updates warnings annotations for the given fragment
     */
    public void updateWarningAnnotations(AnnotationUpdater annotationUpdater) {
        if (!hasWarnings()) {
            return;
        }
        for (FragmentWarning w : warnings) {
            // Adds one WARNING annotation per warning, at its recorded range.
            annotationUpdater.updateAnnotation(DsqlExprAnnotationType.WARNING.getKey(), w.getMessage(), w.getRange());
        }
    }

    /**
     * Detects TODO and FIXME in comments
     * 
     * @param fragment
     *            the Map DSQL fragment to check
     * 
     * @return a list of {@link FragmentWarning} representing the detected flags
     */
    public static List<FragmentWarning> detectCommentWarnings(String fragment) {
        if (fragment == null || fragment.trim().isEmpty()) {
            return Collections.emptyList();
        }

        String upper = fragment.toUpperCase();
        // Cheap rejection before splitting. Upper-casing mirrors the case-insensitive pattern.
        if (!upper.contains("TODO") && !upper.contains("FIXME")) {//$NON-NLS-1$//$NON-NLS-2$
            // no comment TODO/FIXME
            return Collections.emptyList();
        }

        List<FragmentWarning> result = null;
        // The -1 limit keeps trailing empty lines, and \r?\n accepts CRLF, so array indexes match
        // document lines.
        String[] lines = fragment.split("\\r?\\n", -1); //$NON-NLS-1$

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // The first "//" on the line is treated as the start of the comment.
            int commentIdx = line.indexOf("//"); //$NON-NLS-1$
            if (commentIdx >= 0) {
                String commentContent = line.substring(commentIdx);
                Matcher matcher = COMMENT_WARNING_PATTERN.matcher(commentContent);
                if (matcher.find()) {
                    int lineNum = i + 1;
                    int colStart = commentIdx + 1;
                    int colEnd = line.length();
                    Range range = new Range(lineNum, colStart, lineNum, colEnd);
                    String message = Messages.getMessage("DsqlFragments.commentWarning", lineNum, commentContent.trim());
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(new FragmentWarning(message, range));
                }
            }
        }
        // Never returns null; lines without a match add nothing.
        return result != null ? result : Collections.emptyList();
    }
}
