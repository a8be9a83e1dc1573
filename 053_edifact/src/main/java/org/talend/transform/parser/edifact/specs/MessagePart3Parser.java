/*
 * Reads the segment table of a message spec into a flat list of segments and groups in table
 * order. Lines are ignored until "4.3.1  Segment table", and everything after it is read to the
 * end of the stream. Each row matching the segment line pattern becomes a Group when its tag
 * column is blank, otherwise a Segment. The list order must match the definitions from
 * MessagePart2Parser, which MessageParser pairs by index.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.talend.transform.parser.edifact.specs.model.Group;
import org.talend.transform.parser.edifact.specs.model.Segment;
import org.talend.transform.parser.edifact.specs.model.SegmentOrGroup;

public class MessagePart3Parser {

    public static List<SegmentOrGroup<?>> parse(BufferedReader br) throws IOException {
        String line;
        List<SegmentOrGroup<?>> res = new ArrayList<>();
        boolean sectionStarted = false;
        while ((line = br.readLine()) != null) {

            if (sectionStarted) {

                SegmentOrGroup<?> seg = parse(line);
                if (seg != null) {
                    res.add(seg);
                }
            } else if (line.startsWith("4.3.1  Segment table")) {
                sectionStarted = true;
            }
        }

        return res;
    }

    private static SegmentOrGroup<?> parse(String line) {
        // Empty lines and lines that do not match the pattern produce null and are dropped by the
        // caller.
        if (line == null || line.isEmpty()) {
            return null;
        }

        Matcher m = ParserUtils.MESSAGE_SEGMENT_LINE_PATTERN.matcher(line);
        return m.matches() ? parse(m) : null;
    }

    private static SegmentOrGroup<?> parse(Matcher m) {
        String pos = m.group(1);
        String tag = m.group(2);
        String name = m.group(3);
        String mandatory = m.group(4);
        String repeats = m.group(5);

        // Groups get no tag here; MessageParser sets it later from the definition's label.
        return tag.trim().isEmpty() ? new Group().setPos(ParserUtils.pos(pos)).setName(ParserUtils.name(name))
                .setMandatory(ParserUtils.mandatory(mandatory)).setRepeats(ParserUtils.repeats(repeats))
                : new Segment().setPos(ParserUtils.pos(pos)).setTag(ParserUtils.tag(tag)).setName(ParserUtils.name(name))
                        .setMandatory(ParserUtils.mandatory(mandatory)).setRepeats(ParserUtils.repeats(repeats));
    }

}
