/*
 * Reads element directory text into res keyed by tag, using the same line-driven state machine as
 * the composite reader. The steps run in order: declaration, description, representation giving
 * type and length, then an optional note. A multi-line description or note continues until a blank
 * line.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import org.talend.transform.parser.edifact.specs.model.Element;

public class ElementParser {

	public static void parse(BufferedReader br, Map<String, Element> res) throws IOException {
		boolean descriptionStarted = false;
		boolean noteStarted = false;
		String line;
		Matcher m;
		Element el = null;
		while ((line = br.readLine()) != null) {
			if (el == null) {
				m = ParserUtils.ELEMENT_DECL_PATTERN.matcher(line);
				if (m.matches()) {
					el = new Element().setTag(ParserUtils.tag(m.group(2))).setName(ParserUtils.name(m.group(3)));
					res.put(el.getTag(), el);
				}
			} else if (descriptionStarted) {
				if (line.isEmpty())
					descriptionStarted = false;
				else
					el.setDescription(el.getDescription() + " " + line.trim());
			} else if (el.getDescription() == null) {
				m = ParserUtils.DESC_PATTERN.matcher(line);
				if (m.matches()) {
					el.setDescription(ParserUtils.description(m.group(1)));
					descriptionStarted = true;
				}
			} else if (el.getType() == null) {
				m = ParserUtils.REPR_PATTERN.matcher(line);
				if (m.matches()) {
					// Lines not matching the representation pattern are skipped until one does;
					// the search for a note begins only after a type is set.
					el.setType(ParserUtils.type(m.group(2))).setLength(ParserUtils.length(m.group(4)));
				}
			} else if (noteStarted) {
				if (line.isEmpty())
					noteStarted = false;
				else
					el.setNote(el.getNote() + " " + line.trim());
			} else if (el.getNote() == null) {
				m = ParserUtils.NOTE_PATTERN.matcher(line);
				if (m.matches()) {
					el.setNote(ParserUtils.note(m.group(1)));
					noteStarted = true;
				}
			}
			// Tested on every line after the chain, so an end line closes the current element
			// whatever state it is in.
			if (ParserUtils.eod(line))
				el = null;
		}
	}

}
