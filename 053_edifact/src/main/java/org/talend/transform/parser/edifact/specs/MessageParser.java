/*
 * Reads one message spec from a single reader in three passes: the header, the segment/group
 * definitions, then the segment table. The reader only moves forward, so the three part parsers
 * must run in this order. Definitions and table rows are matched up by index, and their levels are
 * used to nest the rows into a tree.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Stack;

import org.talend.transform.parser.edifact.specs.model.Group;
import org.talend.transform.parser.edifact.specs.model.Message;
import org.talend.transform.parser.edifact.specs.model.SegmentOrGroup;
import org.talend.transform.parser.edifact.specs.model.SegmentOrGroupDefinition;

public class MessageParser {

    public static Message parse(BufferedReader br) throws IOException {

        Stack<Group> groups = new Stack<>();
        Message msg = MessagePart1Parser.parse(br);

        // The segment and group definitions and the segment table are read separately; the definition at a given
        // index completes the segment or group at the same index of the table.
        List<SegmentOrGroupDefinition> defs = MessagePart2Parser.parse(br);
        // The definition list must have at least as many entries as the table, otherwise
        // defs.get(i) fails.
        List<SegmentOrGroup<?>> sgs = MessagePart3Parser.parse(br);

        for (int i = 0; i < sgs.size(); i++) {
            SegmentOrGroup<?> sg = sgs.get(i);
            SegmentOrGroupDefinition def = defs.get(i);

            sg.setDescription(def.getDescription());
            sg.setLevel(def.getLevel());
            sg.getDataElements().putAll(def.getDataElements());

            // Populate the tree of components
            while (!groups.isEmpty()) {
                Group g = groups.peek();
                if (g.getLevel() < sg.getLevel()) {
                    break;
                }
                groups.pop();
            }
            if (groups.isEmpty()) {
                msg.getChildren().add(sg);
            } else {
                groups.peek().getChildren().add(sg);
            }
            if (sg instanceof Group g) {
                // Only groups go on the stack, because only groups can have children.
                g.setTag(MessageParser.groupTag(def.getLabel()));
                groups.push(g);
            }
        }

        return msg;
    }

    /**
     * Example: label "Segment group 1: RFF-DTM" gives "Loop-RFF-DTM"; a label without a colon is
     * kept unchanged.
     */
    private static String groupTag(String label) {
        int pos = label.indexOf(":");
        if (pos == -1) {
            return label;
        }
        return "Loop-" + label.substring(pos + 1).trim();

    }
}
