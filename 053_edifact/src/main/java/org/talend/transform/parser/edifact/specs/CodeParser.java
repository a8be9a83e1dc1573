/*
 * Reads a code list text line by line and stores each element with its codes in res, keyed by tag.
 * A single loop acts as a state machine: which fields are still null and the three flags decide
 * what the next line means. The expected order is declaration, description, representation, then
 * code entries, until an end-of-data line resets the loop to wait for the next declaration.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import org.talend.transform.parser.edifact.specs.model.Code;
import org.talend.transform.parser.edifact.specs.model.Element;

public class CodeParser {

	public static void parse(BufferedReader br, Map<String, Element> res) throws IOException {
		boolean elDescStarted = false;
		boolean codeDescStarted = false;
		boolean codeNoteStarted = false;
		String line;
		Matcher m;
		Element el = null;
		Code code = null;
		while ((line = br.readLine()) != null) {
			if (el == null) {
				m = ParserUtils.CODE_DECL_PATTERN.matcher(line);
				if (m.matches()) {
					el = new Element().setTag(ParserUtils.tag(m.group(2))).setName(ParserUtils.name(m.group(3)));
					// A repeated tag replaces the earlier element in res.
					res.put(el.getTag(), el);
				}
			} else if (elDescStarted) {
				// A blank line ends the element description; later lines go to the representation
				// check.
				if (line.isEmpty())
					elDescStarted = false;
				else
					el.setDescription(el.getDescription() + " " + line.trim());
			} else if (el.getDescription() == null) {
				m = ParserUtils.DESC_PATTERN.matcher(line);
				if (m.matches()) {
					el.setDescription(ParserUtils.description(m.group(1)));
					elDescStarted = true;
				}
			} else if (el.getType() == null) {
				m = ParserUtils.REPR_PATTERN.matcher(line);
				if (m.matches()) {
					el.setType(ParserUtils.type(m.group(2))).setLength(ParserUtils.length(m.group(4)));
				}
			} else if (ParserUtils.eod(line)) {
				el = null;
				code = null;
			} else {
				// Blank lines are skipped here, so unlike the element description they do not end
				// a code description or note.
				if (!line.isEmpty()) {
					m = ParserUtils.CODE_VALUE_PATTERN.matcher(line);
					if (m.matches()) {
						code = new Code().setValue(ParserUtils.value(m.group(2))).setName(ParserUtils.name(m.group(3)));
						el.getCodeSet().add(code);
						codeDescStarted = false;
						codeNoteStarted = false;
					} else if (code != null) {
						if (code.getDescription() == null) {
							// The first non-matching line after a code value becomes its
							// description without any pattern check.
							code.setDescription(line.trim());
							codeDescStarted = true;
						} else if (code.getNote() == null) {
							m = ParserUtils.NOTE_PATTERN.matcher(line);
							if (m.matches()) {
								code.setNote(line.trim());
								codeDescStarted = false;
								codeNoteStarted = true;
							} else if (codeDescStarted) {
								// Continuation stops once a note has been read, because the note
								// branch is then no longer reached.
								code.setDescription(code.getDescription() + " " + line.trim());
							}
						} else if (codeNoteStarted) {
							code.setNote(code.getNote() + " " + line.trim());
						}
					}
				}
			}
		}
	}

}
