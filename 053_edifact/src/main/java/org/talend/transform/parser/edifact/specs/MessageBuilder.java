/*
 * Builds the full message model from one message spec file plus a map of segment specs keyed by
 * tag. build parses the file with MessageParser, then walks the segment/group tree so that each
 * segment takes its function, note and composite/element children from the matching segment spec.
 * Where the message fixes a data element to one value found in that element's code set, that
 * element and its composite are replaced by message-specific copies. The result is finally wrapped
 * in the Loop-UNB, Loop-UNG and Loop-UNH envelope groups.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.talend.transform.parser.edifact.specs.model.Code;
import org.talend.transform.parser.edifact.specs.model.Composite;
import org.talend.transform.parser.edifact.specs.model.CompositeOrElement;
import org.talend.transform.parser.edifact.specs.model.CompositeOrElementBase;
import org.talend.transform.parser.edifact.specs.model.Element;
import org.talend.transform.parser.edifact.specs.model.Group;
import org.talend.transform.parser.edifact.specs.model.Message;
import org.talend.transform.parser.edifact.specs.model.Segment;
import org.talend.transform.parser.edifact.specs.model.SegmentOrGroup;

public class MessageBuilder {

    public static Message build(Path msgSpecs, Map<String, Segment> segs) {
        // The reader is closed by try-with-resources once parsing is done, and an IOException is
        // rethrown unchecked.
        try (var reader = ParserUtils.reader(msgSpecs)) {
            Message msg = MessageParser.parse(reader);
            msg.getChildren().forEach(sorg -> populate(sorg, segs));
            return wrap(msg, segs);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Recurses through groups and fills segments in place; segment specs are looked up by tag, so
     * the segs map must hold an entry for every tag used in the message.
     */
    private static void populate(SegmentOrGroup<?> sorg, Map<String, Segment> segs) {
        if (sorg instanceof Segment seg) {
            Segment segSpecs = segs.get(seg.getTag());
            seg.setFunction(segSpecs.getFunction());
            seg.setNote(segSpecs.getNote());
            // The children are built from the shared segment spec's list, so copies are made only
            // where the message narrows a value; all other composites and elements stay shared
            // with the spec.
            seg.getChildren().addAll(MessageBuilder.getChildren(seg.getDataElements(), segSpecs.getChildren()));
        } else {
            Group grp = (Group) sorg;
            grp.getChildren().forEach(c -> populate(c, segs));
        }
    }

    private static List<CompositeOrElement<?>> getChildren(Map<String, String> dataElements,
            List<CompositeOrElement<?>> cores) {
        return cores.stream().map(core -> getChild(dataElements, core)).collect(Collectors.toList());
    }

    private static CompositeOrElement<?> getChild(Map<String, String> dataElements, CompositeOrElement<?> core) {
        if (core instanceof Composite) {
            return getChild(dataElements, (Composite) core);
        } else {
            return getChild(dataElements, (Element) core);
        }
    }

    /**
     * Copies the composite only if at least one of its elements became message-specific; otherwise
     * the shared instance is returned, leaving the spec unchanged.
     */
    private static Composite getChild(Map<String, String> dataElements, Composite comp) {
        List<Element> els = new ArrayList<>();
        comp.getChildren().forEach(el -> els.add(getChild(dataElements, el)));
        if (els.stream().anyMatch(CompositeOrElementBase::isMsgSpecific)) {
            Composite newComp = comp.copyTo(new Composite()).setMsgSpecific(true);
            newComp.getChildren().addAll(els);
            return newComp;
        } else {
            return comp;
        }
    }

    /**
     * Example: dataElements holds "1001" -> "220" and element 1001 has a code with value "220";
     * the result is a message-specific copy with that code added. If the tag is absent or no code
     * matches, the original element is returned.
     */
    private static Element getChild(Map<String, String> dataElements, Element el) {
        if (dataElements.containsKey(el.getTag())) {
            String value = dataElements.get(el.getTag());
            Optional<Code> code = el.getCodeSet().stream().filter(c -> value.equals(c.getValue())).findFirst();
            if (code.isPresent()) {
                Element newEl = el.copyTo(new Element()).setMsgSpecific(true);
                newEl.getCodeSet().add(code.get());
                return newEl;
            }
        }
        return el;
    }

    /**
     * The envelope segments UNB, UNZ, UNG and UNE come straight from the segs map, not from the
     * message file, and are not populated like the message's own segments.
     */
    private static Message wrap(Message msg, Map<String, Segment> segs) {
        // The message content is wrapped in a repeatable Loop-UNH group
        Group loopUNH = new Group().setTag("Loop-UNH").setRepeats(-1);
        loopUNH.getChildren().addAll(msg.getChildren());

        // Functional group: UNG, messages, UNE
        Group loopUNG = new Group().setTag("Loop-UNG").setRepeats(-1);
        loopUNG.getChildren().add(segs.get("UNG"));
        loopUNG.getChildren().add(loopUNH);
        loopUNG.getChildren().add(segs.get("UNE"));

        Group loopUNB = new Group().setTag("Loop-UNB").setRepeats(-1);
        loopUNB.getChildren().add(segs.get("UNB"));
        loopUNB.getChildren().add(loopUNG);
        loopUNB.getChildren().add(segs.get("UNZ"));

        // Only the message's own fields are copied into a new Message, and its single child is the
        // Loop-UNB group.
        Message wrapped = msg.copyTo(new Message());
        wrapped.getChildren().add(loopUNB);

        return wrapped;

    }
}
