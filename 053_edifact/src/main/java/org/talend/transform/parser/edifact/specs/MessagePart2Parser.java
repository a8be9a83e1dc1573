/*
 * Reads section 4.1 of a message spec into one definition per segment or group, in file order.
 * Lines are skipped until one starts with "4.1    ", and reading stops at (and consumes) the first
 * line starting with "4.2    ". Each header line starts a new definition. The lines after it give
 * a description and then data element values.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.talend.transform.parser.edifact.specs.model.SegmentOrGroupDefinition;

public class MessagePart2Parser {

    public static List<SegmentOrGroupDefinition> parse(BufferedReader br) throws IOException {
        String line;
        List<SegmentOrGroupDefinition> res = new ArrayList<>();
        boolean sectionStarted = false;
        boolean segDescStarted = false;
        SegmentOrGroupDefinition sd = null;
        Matcher m;
        while ((line = br.readLine()) != null) {

            if (!sectionStarted) {
                if (line.startsWith("4.1    ")) {
                    sectionStarted = true;
                }
                continue;
            } else if (line.startsWith("4.2    ")) {
                break;
            }

            // Segment description
            m = ParserUtils.MESSAGE_SEGMENT_DESC_PATTERN.matcher(line);
            if (m.matches()) {
                String pos = m.group(1);
                String indent = m.group(2);
                String label = m.group(3);
                // Nesting depth is the indent length divided by 3; for example, six spaces give
                // level 2.
                sd = new SegmentOrGroupDefinition().setPos(ParserUtils.pos(pos)).setLevel(indent.length() / 3)
                        .setLabel(ParserUtils.label(label));
                res.add(sd);
                continue;
            }

            if (sd != null) {
                // A blank line ends the running description, so later text lines are only checked
                // as data elements.
                if (line.trim().isEmpty()) {
                    segDescStarted = false;
                    continue;
                }
                if (segDescStarted) {
                    sd.setDescription(sd.getDescription() + " " + line.trim());
                    continue;
                }
                // Segment or group description
                if (sd.getDescription() == null) {
                    sd.setDescription(line.trim());
                    segDescStarted = true;
                    continue;
                }

                // Data element definition
                m = ParserUtils.MESSAGE_SEGMENT_DATA_ELEMENT_PATTERN.matcher(line);
                if (m.matches()) {
                    // Maps the data element tag (group 5) to its fixed value (group 6); a repeated
                    // tag overwrites the earlier value.
                    sd.getDataElements().put(m.group(5), m.group(6));
                    continue;
                }
            }
        }
        return res;
    }

}
