/*
 * Reads composite element definitions into res keyed by tag. For each composite, a first chain
 * fills the description, then the note, from pattern lines and their continuation lines. A second
 * step runs on the same line to handle end-of-data and, once a description exists, component
 * lines. A component fits on one line or is split over two: the first gives position, tag and
 * name, and the second adds description text, mandatory flag, type and length to the last child
 * added.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import org.talend.transform.parser.edifact.specs.model.Composite;
import org.talend.transform.parser.edifact.specs.model.Element;

public class CompositeParser {

	public static void parse(BufferedReader br, Map<String, Composite> res) throws IOException {
		boolean descriptionStarted = false;
		boolean noteStarted = false;
		String line;
		Matcher m;
		Composite comp = null;
		while ((line = br.readLine()) != null) {
			if (comp == null) {
				m = ParserUtils.COMPOSITE_DECL_PATTERN.matcher(line);
				// Declarations whose first group contains "-" are ignored, and their body lines
				// are then passed over as no composite is open.
				if (m.matches() && !m.group(1).contains("-")) {
					comp = new Composite().setTag(ParserUtils.tag(m.group(2))).setName(ParserUtils.name(m.group(3)));
					res.put(comp.getTag(), comp);
				}
			} else if (descriptionStarted) {
				if (line.isEmpty())
					descriptionStarted = false;
				else
					comp.setDescription(comp.getDescription() + " " + line.trim());
			} else if (comp.getDescription() == null) {
				m = ParserUtils.DESC_PATTERN.matcher(line);
				if (m.matches()) {
					comp.setDescription(ParserUtils.description(m.group(1)));
					descriptionStarted = true;
				}
			} else if (noteStarted) {
				if (line.isEmpty())
					noteStarted = false;
				else
					comp.setNote(comp.getNote() + " " + line.trim());
			} else if (comp.getNote() == null) {
				m = ParserUtils.NOTE_PATTERN.matcher(line);
				if (m.matches()) {
					comp.setNote(ParserUtils.note(m.group(1)));
					noteStarted = true;
				}
			}
			// Runs after the chain on the same line, so a line just appended as description or
			// note continuation is also tried as a component line below.
			if (ParserUtils.eod(line))
				comp = null;
			else if (comp != null && comp.getDescription() != null) {
				m = ParserUtils.COMPOSITE_CHILD_PATTERN.matcher(line);
				if (m.matches()) {
					Element el = new Element().setPos(ParserUtils.pos(m.group(1))).setTag(ParserUtils.tag(m.group(2)))
							.setName(ParserUtils.name(m.group(3))).setMandatory(ParserUtils.mandatory(m.group(4)))
							.setType(ParserUtils.type(m.group(6))).setLength(ParserUtils.length(m.group(8)));
					comp.getChildren().add(el);
				} else {
					// Child declared over two lines: first line has position, tag and name
					m = ParserUtils.COMPOSITE_CHILD_L1_PATTERN.matcher(line);
					if (m.matches()) {
						Element el = new Element().setPos(ParserUtils.pos(m.group(1))).setTag(ParserUtils.tag(m.group(2)))
								.setName(ParserUtils.name(m.group(3)));
						comp.getChildren().add(el);
					} else {
						// Second line completes the last child
						m = ParserUtils.COMPOSITE_CHILD_L2_PATTERN.matcher(line);
						if (m.matches()) {
							// The second line always completes the most recently added child, and
							// its description text is appended to any the child already has,
							// separated by a space.
							Element el = comp.getChildren().get(comp.getChildren().size() - 1);
							el.setDescription(el.getDescription() == null ? m.group(1).trim()
									: el.getDescription() + " " + m.group(1).trim())
									.setMandatory(ParserUtils.mandatory(m.group(2))).setType(ParserUtils.type(m.group(4)))
									.setLength(ParserUtils.length(m.group(6)));
						}
					}
				}
			}
		}
	}

}
