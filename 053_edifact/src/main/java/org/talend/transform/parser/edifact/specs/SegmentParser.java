/*
 * Reads a segment directory text and puts one Segment per declaration into the map, keyed by tag.
 * It works as a line-driven state machine: seg stays null until a declaration line appears. Next
 * it collects the Function text and then an optional Note, each of which may run over several
 * lines until a blank line. Child lines are read only once the function is known, and a separator
 * line closes the segment. Composite components always attach to the segment's last child, cast to
 * Composite, so the order of lines in the input fixes the structure.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import org.talend.transform.parser.edifact.specs.model.Composite;
import org.talend.transform.parser.edifact.specs.model.Element;
import org.talend.transform.parser.edifact.specs.model.Segment;

public class SegmentParser {

    public static void parse(BufferedReader br, Map<String, Segment> res) throws IOException {

        // Set while a Function or Note spans several lines; a blank line clears them.
        boolean functionStarted = false;
        boolean noteStarted = false;
        String line = null;
        Segment seg = null;
        while ((line = br.readLine()) != null) {
            if (seg == null) {
                Matcher m = ParserUtils.SEGMENT_DECL_PATTERN.matcher(line);
                // Declarations with "-" in the indicator column are skipped. A repeated tag
                // replaces the earlier entry in res.
                if (m.matches() && !m.group(1).contains("-")) {
                    seg = new Segment().setTag(ParserUtils.tag(m.group(2))).setName(ParserUtils.name(m.group(3)));
                    res.put(seg.getTag(), seg);
                }
            } else {
                if (functionStarted) {
                    if (line.isEmpty()) {
                        functionStarted = false;
                    } else {
                        // Continuation text is appended with a single space.
                        seg.setFunction(seg.getFunction() + " " + line.trim());
                    }
                } else if (seg.getFunction() == null) {
                    Matcher m = ParserUtils.SEGMENT_FUNC_PATTERN.matcher(line);
                    if (m.matches()) {
                        seg.setFunction(m.group(1));
                        functionStarted = true;
                    }
                } else if (noteStarted) {
                    if (line.isEmpty()) {
                        noteStarted = false;
                    } else {
                        seg.setNote(seg.getNote() + " " + line.trim());
                    }
                } else if (seg.getNote() == null) {
                    Matcher m = ParserUtils.SEGMENT_NOTE_PATTERN.matcher(line);
                    if (m.matches()) {
                        seg.setNote(ParserUtils.note(m.group(1)));
                        noteStarted = true;
                    }
                }
            }

            // The separator test runs after the state update, so a separator line ends the segment
            // and is never read as a child.
            if (ParserUtils.eod(line)) {
                seg = null;
                continue;
            }

            // Header lines before the Function text are never parsed as children.
            if (seg == null || seg.getFunction() == null) {
                continue;
            }

            // The order of the tests matters. L1 matches any indented line starting with four
            // digits, so the complete component pattern must be tried before it, or complete lines
            // would lose their type and length.
            Matcher m = ParserUtils.SEGMENT_CHILD_PATTERN.matcher(line);
            if (m.matches()) {
                addSegmentChild(seg, m);
                continue;
            }

            m = ParserUtils.SEGMENT_COMPOSITE_CHILD_PATTERN.matcher(line);
            if (m.matches()) {
                addElementChild(seg, m);
                continue;
            }

            m = ParserUtils.SEGMENT_COMPOSITE_CHILD_L1_PATTERN.matcher(line);
            if (m.matches()) {
                addElementChildLine1(seg, m);
                continue;
            }

            // Completes the component that the L1 branch added on the previous matching line.
            m = ParserUtils.SEGMENT_COMPOSITE_CHILD_L2_PATTERN.matcher(line);
            if (m.matches()) {
                updateElementChildLine2(seg, m);
            }

        }
    }

    /**
     * Groups 7 and 9 hold the type letters and the length from the representation. A composite
     * stores no type or length; its components are added by the methods below.
     */
    private static void addSegmentChild(Segment seg, Matcher m) {
        String pos = m.group(1);
        String tag = m.group(2);
        String name = m.group(3);
        String mandatory = m.group(4);
        String repeats = m.group(5);
        String type = m.group(7);
        String length = m.group(9);
        if (ParserUtils.isComposite(tag)) {
            Composite comp = new Composite().setPos(ParserUtils.pos(pos)).setTag(ParserUtils.tag(tag)).setName(ParserUtils.name(name))
                    .setMandatory(ParserUtils.mandatory(mandatory)).setRepeats(ParserUtils.repeats(repeats));
            seg.getChildren().add(comp);
        } else {
            Element el = new Element().setPos(ParserUtils.pos(pos)).setTag(ParserUtils.tag(tag)).setName(ParserUtils.name(name))
                    .setMandatory(ParserUtils.mandatory(mandatory)).setRepeats(ParserUtils.repeats(repeats))
                    .setType(ParserUtils.type(type)).setLength(ParserUtils.length(length));
            seg.getChildren().add(el);
        }
    }

    /**
     * Handles a component that fits on one line; no position is set here, because SegmentsBuilder
     * copies positions from the composite specs later.
     */
    private static void addElementChild(Segment seg, Matcher m) {
        String tag = m.group(1);
        String name = m.group(2);
        String mandatory = m.group(3);
        String type = m.group(5);
        String length = m.group(7);
        Composite comp = (Composite) seg.getChildren().get(seg.getChildren().size() - 1);
        Element el = new Element().setTag(ParserUtils.tag(tag)).setName(ParserUtils.name(name))
                .setMandatory(ParserUtils.mandatory(mandatory)).setType(ParserUtils.type(type)).setLength(ParserUtils.length(length));
        comp.getChildren().add(el);
    }

    /**
     * Adds the first half of a wrapped component with only tag and name; updateElementChildLine2
     * fills in the rest.
     */
    private static void addElementChildLine1(Segment seg, Matcher m) {
        String tag = m.group(1);
        String name = m.group(2);
        Composite comp = (Composite) seg.getChildren().get(seg.getChildren().size() - 1);
        Element el = new Element().setTag(ParserUtils.tag(tag)).setName(ParserUtils.name(name));
        comp.getChildren().add(el);
    }

    /**
     * Appends the continued name with a space and sets mandatory, type and length on the
     * composite's last component.
     */
    private static void updateElementChildLine2(Segment seg, Matcher m) {
        String name = m.group(1);
        String mandatory = m.group(2);
        String type = m.group(4);
        String length = m.group(6);
        Composite comp = (Composite) seg.getChildren().get(seg.getChildren().size() - 1);
        Element el = comp.getChildren().get(comp.getChildren().size() - 1);
        el.setName(el.getName() + " " + ParserUtils.name(name)).setMandatory(ParserUtils.mandatory(mandatory))
                .setType(ParserUtils.type(type)).setLength(ParserUtils.length(length));
    }
}
