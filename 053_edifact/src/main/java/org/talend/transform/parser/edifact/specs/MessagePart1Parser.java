/*
 * Reads the header of a message spec up to and including the "4.     MESSAGE DEFINITION" line,
 * leaving the reader just past it for the next part parser. Fields are looked for strictly in
 * turn: type, version, release, label, then purpose. A field is searched for only after the one
 * before it is set, so if the type line is never matched, no later field is filled.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;

import org.talend.transform.parser.edifact.specs.model.Message;

public class MessagePart1Parser {

    public static Message parse(BufferedReader br) throws IOException {
        String line;
        Message msg = new Message();
        boolean lookupLabel = false;
        boolean lookupPurpose = false;
        // readLine runs before the prefix test, so the stop line itself is consumed.
        while ((line = br.readLine()) != null && !line.startsWith("4.     MESSAGE DEFINITION")) {
            if (msg.getType() == null) {
                Matcher m = ParserUtils.MESSAGE_TYPE_PATTERN.matcher(line);
                if (m.matches()) {
                    msg.setType(m.group(1));
                }
            } else if (msg.getVersion() == null) {
                Matcher m = ParserUtils.MESSAGE_VERSION_PATTERN.matcher(line);
                if (m.matches()) {
                    msg.setVersion(m.group(1));
                }

            } else if (msg.getRelease() == null) {
                Matcher m = ParserUtils.MESSAGE_RELEASE_PATTERN.matcher(line);
                if (m.matches()) {
                    msg.setRelease(m.group(1));
                }
            } else if (msg.getLabel() == null) {
                // The label is the first non-empty line after a line matching the contents
                // pattern.
                if (lookupLabel) {
                    if (!line.isEmpty()) {
                        msg.setLabel(line.trim());
                        lookupLabel = false;
                    }
                } else {
                    Matcher m = ParserUtils.MESSAGE_CONTENTS_PATTERN.matcher(line);
                    if (m.matches()) {
                        lookupLabel = true;
                    }
                }
            } else if (lookupPurpose) {
                // Purpose text collects all non-empty lines between "1.1    Functional Definition"
                // and "1.2    Field of Application", joined by single spaces.
                if (line.startsWith("1.2    Field of Application")) {
                    lookupPurpose = false;
                } else if (!line.isEmpty()) {
                    if (msg.getPurpose() == null) {
                        msg.setPurpose(line.trim());
                    } else {
                        msg.setPurpose(msg.getPurpose() + " " + line.trim());
                    }
                }
            } else if (msg.getPurpose() == null && line.startsWith("1.1    Functional Definition")) {
                lookupPurpose = true;
            }
        }
        return msg;
    }
}
