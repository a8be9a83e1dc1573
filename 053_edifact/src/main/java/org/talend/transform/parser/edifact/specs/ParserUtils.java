/*
 * Shared regular expressions and text helpers for reading fixed-layout EDIFACT directory texts one
 * line at a time. Every pattern allows a leading run of change-indicator characters, so a line
 * carrying a marker matches the same way as one without. The parsers use the static helpers to
 * tidy captured groups (trim, map type codes, parse counts) before storing them on model objects.
 * The reader methods open files or streams as IBM437 text, and several files can be joined into
 * one continuous stream.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.file.Path;
import java.util.Vector;
import java.util.regex.Pattern;

import org.talend.transform.parser.edifact.specs.model.Element;

public class ParserUtils {

    /**
     * Character set used by reader(InputStream), and so by every spec text read through this
     * class.
     */
    public static final String EDIFACT_ENCODING = "IBM437";
    public static final String LOOP_PREFIX = "Loop-";

    /**
     * Characters allowed in the change-indicator column; the patterns below repeat it with "+" or
     * with a fixed count.
     */
    private static String CHANGE_INDICATORS_REGEX = "[\\s\\+\\*\\#\\|\\-X]";
    /**
     * Matches a representation such as "an..35" with three groups: the type letters, the optional
     * "..", and the length digits. Patterns that embed it gain these three groups, which is why
     * callers skip group numbers.
     */
    public static String ELEMENT_TYPE_REGEX = "([a-z]+)(\\.\\.)?(\\d+)";

    public static final Pattern CODE_DECL_PATTERN = Pattern
            .compile("(" + CHANGE_INDICATORS_REGEX + "+)(\\d+)\\s+(.*)");
    public static final Pattern CODE_VALUE_PATTERN = Pattern
            .compile("(" + CHANGE_INDICATORS_REGEX + "{2,5})(\\w+)\\s+(.*)");
    public static final Pattern ELEMENT_DECL_PATTERN = Pattern
            .compile("(" + CHANGE_INDICATORS_REGEX + "+)(\\d+)\\s+(.*)");

    public static final Pattern COMPOSITE_DECL_PATTERN = Pattern
            .compile("(" + CHANGE_INDICATORS_REGEX + "+)([SC\\d]\\d*)\\s+(.*)");
    public static final Pattern DESC_PATTERN = Pattern.compile(CHANGE_INDICATORS_REGEX + "+Desc:\\s(.*)");
    public static final Pattern REPR_PATTERN = Pattern.compile(CHANGE_INDICATORS_REGEX + "+Repr:\\s(" + ELEMENT_TYPE_REGEX + ")");

    public static final Pattern NOTE_PATTERN = Pattern.compile(CHANGE_INDICATORS_REGEX + "+Note:\\s(.*)");

    /**
     * Groups: 1 position, 2 tag, 3 fixed-width name of 42 to 45 characters, 4 M or C, 5 the whole
     * representation, 6 to 8 its parts.
     */
    public static final Pattern COMPOSITE_CHILD_PATTERN = Pattern.compile("(\\d+)" + CHANGE_INDICATORS_REGEX
            + "+(\\d+)\\s+(.{42,45})\\s*([MC])\\s+(" + ELEMENT_TYPE_REGEX + ").*");
    public static final Pattern COMPOSITE_CHILD_L1_PATTERN = Pattern.compile("(\\d+)" + CHANGE_INDICATORS_REGEX + "+(\\d+)\\s+(.*)");
    public static final Pattern COMPOSITE_CHILD_L2_PATTERN = Pattern.compile("(.*?)([MC])\\s+(" + ELEMENT_TYPE_REGEX + ").*");

    public static final Pattern SEGMENT_DECL_PATTERN = Pattern.compile("(" + CHANGE_INDICATORS_REGEX + "+)([A-Z]{3})\\s+(.*)");
    public static final Pattern SEGMENT_FUNC_PATTERN = Pattern.compile(CHANGE_INDICATORS_REGEX + "+Function:\\s(.*)");
    public static final Pattern SEGMENT_NOTE_PATTERN = Pattern.compile(CHANGE_INDICATORS_REGEX + "+Note:\\s(.*)");
    /**
     * Groups: 1 position, 2 tag, 3 name of exactly 42 characters, 4 M or C, 5 optional repeat
     * count, 6 optional representation with 7 type, 8 "..", 9 length. Both 5 and 6 are optional,
     * so composite lines without a representation still match.
     */
    public static final Pattern SEGMENT_CHILD_PATTERN = Pattern.compile("(\\d+)" + CHANGE_INDICATORS_REGEX
            + "+([SC\\d]\\d*)\\s+(.{42})\\s*([MC])\\s+(\\d+\\s*)?(" + ELEMENT_TYPE_REGEX + ")?.*");
    /**
     * Component line inside a segment entry, indented 6 or 7 spaces: 1 four-digit tag, 2 name, 3 M
     * or C, 4 representation, 5 type, 6 "..", 7 length.
     */
    public static final Pattern SEGMENT_COMPOSITE_CHILD_PATTERN = Pattern
            .compile("\\s{6,7}(\\d{4})\\s{2,3}(.{42,45})\\s*([MC])\\s+(" + ELEMENT_TYPE_REGEX + ")");
    /**
     * Same indentation, but takes the rest of the line as the name; it is used for the first line
     * of a component whose data wraps onto the next line.
     */
    public static final Pattern SEGMENT_COMPOSITE_CHILD_L1_PATTERN = Pattern.compile("\\s{6,7}(\\d{4})\\s{2,3}(.*)");
    /**
     * Continuation line of a wrapped component: 1 the rest of the name, 2 M or C, 3
     * representation, 4 type, 5 "..", 6 length.
     */
    public static final Pattern SEGMENT_COMPOSITE_CHILD_L2_PATTERN = Pattern
            .compile("\\s+(.{42})\\s*([MC])\\s+(" + ELEMENT_TYPE_REGEX + ")");

    public static final Pattern MESSAGE_TYPE_PATTERN = Pattern.compile("\\s+Message\\sType\\s:\\s(.*)");
    public static final Pattern MESSAGE_VERSION_PATTERN = Pattern.compile("\\s+Version\\s{6}:\\s(.*)");
    public static final Pattern MESSAGE_RELEASE_PATTERN = Pattern.compile("\\s+Release\\s{6}:\\s(.*)");
    public static final Pattern MESSAGE_CONTENTS_PATTERN = Pattern.compile("\\s+CONTENTS\\s*");

    public static final Pattern MESSAGE_SEGMENT_DESC_PATTERN = Pattern.compile("(\\d+)(" + CHANGE_INDICATORS_REGEX + "+)(.*)");
    public static final Pattern MESSAGE_SEGMENT_DATA_ELEMENT_PATTERN = Pattern
            .compile("(" + CHANGE_INDICATORS_REGEX + "{7,8})((Data element\\s\\s)|(\\s{14}))(\\d{4})\\s(\\w+)");
    public static final Pattern MESSAGE_SEGMENT_LINE_PATTERN = Pattern
            .compile("(\\d+)" + CHANGE_INDICATORS_REGEX + "{3}([A-Z\\s]{3})\\s(.{41})\\s*([MC])\\s+(\\d+).*");



    /**
     * A line of 70 or more characters with no space, such as a row of dashes, counts as the
     * separator that ends an entry.
     */
    public static boolean eod(String line) {
        if (line.length() >= 70 && !line.contains(" ")) {
            return true;
        }
        return false;
    }

    /**
     * Any code other than these four falls back to ALPHANUMERIC.
     */
    public static Element.Type type(String s) {
        switch (s) {
        case "an":
            return Element.Type.ALPHANUMERIC;
        case "a":
            return Element.Type.ALPHABETIC;
        case "id":
            return Element.Type.ID;
        case "n":
            return Element.Type.NUMERIC;
        }
        return Element.Type.ALPHANUMERIC;
    }

    public static String pos(String s) {
        return s.trim();
    }

    public static String tag(String s) {
        return s.trim();
    }

    public static String label(String s) {
        return name(s);
    }

    public static String value(String s) {
        return s.trim();
    }

    public static String description(String s) {
        return s.trim();
    }

    public static String note(String s) {
        return s.trim();
    }

    public static boolean mandatory(String s) {
        return s.trim().equals("M");
    }

    /**
     * Strips the markers [B], [I] and [C], every non-ASCII character and each run of two or more
     * hyphens, then trims. For example, "TRANSPORT [C]" becomes "TRANSPORT".
     */
    public static String name(String s) {
        s = s.replaceAll("\\[[BIC]\\]", "");
        s = s.replaceAll("[^\\p{ASCII}]", "");
        s = s.replaceAll("-{2,}", "");
        return s.trim();
    }

    /**
     * A null argument means the optional repeat group did not match, so the count defaults to 1;
     * "10 " gives 10 after trimming.
     */
    public static int repeats(String s) {
        return s == null ? 1 : Integer.valueOf(s.trim());
    }

    /**
     * The value is not trimmed, so callers pass the bare digit group captured by the length part
     * of ELEMENT_TYPE_REGEX.
     */
    public static int length(String s) {
        return Integer.valueOf(s);
    }

    /**
     * Tags starting with C or S, such as "C506", are composites; numeric tags are simple elements.
     */
    public static boolean isComposite(String s) {
        s = s.trim();
        return s.startsWith("C") | s.startsWith("S");
    }

    /**
     * Opens each path in order and joins them with a SequenceInputStream so they read as one text.
     * If an open fails, the streams already opened are closed, with any close errors attached as
     * suppressed, and the original exception is rethrown.
     */
    public static BufferedReader reader(Path... paths) throws IOException {
        Vector<InputStream> streams = new Vector<>();
        try {
            for (Path path : paths) {
                streams.add(new FileInputStream(path.toFile()));
            }
        } catch (IOException e) {
            for (InputStream opened : streams) {
                try {
                    opened.close();
                } catch (IOException closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw e;
        }
        // SequenceInputStream needs an Enumeration, which Vector.elements() supplies.
        SequenceInputStream is = new SequenceInputStream(streams.elements());
        return reader(is);
    }

    public static BufferedReader reader(InputStream is) throws IOException {
        return new BufferedReader(new InputStreamReader(is, EDIFACT_ENCODING));
    }

}
