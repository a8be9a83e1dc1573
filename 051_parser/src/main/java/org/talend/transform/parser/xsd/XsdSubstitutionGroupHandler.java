/*
 * Collects, as schemas are processed, each substitution group head together with the elements that
 * name it as their head. It then answers which names are heads and which concrete elements can
 * stand in for a head. setUp must run before processSchema because it creates the map. Member sets
 * are TreeSets ordered by the string form of the qualified name, so results come back sorted and
 * elements with equal names count once.
 */
package org.talend.transform.parser.xsd;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaElement;

public class XsdSubstitutionGroupHandler extends AbstractXsdSchemaHandler {

	private Map<QName, Set<XmlSchemaElement>> _headToMembers;

	private static final Comparator<XmlSchemaElement> BY_NAME = (o1, o2) ->

	o1.getQName().toString().compareTo(o2.getQName().toString());

	public XsdSubstitutionGroupHandler(final XmlSchemaCollection schemCollection) {
		super(schemCollection);
	}

	@Override
	public void setUp() {
		_headToMembers = new HashMap<>();
	}

	@Override
	public void processSchema(final XmlSchema schema) {
		schema.getElements().entrySet().stream().filter(entry -> entry.getValue().getSubstitutionGroup() != null)
				.forEach(entry -> addToSubstGroup(entry.getKey(), entry.getValue()));
	}

	/**
	 * The first member seen for a head creates that head's set and adds the head itself unless it
	 * is abstract. The head is looked up in the whole collection, so it may come from another
	 * schema.
	 */
	private void addToSubstGroup(final QName memberName, final XmlSchemaElement member) {
		QName headName = member.getSubstitutionGroup();
		Set<XmlSchemaElement> members = _headToMembers.get(headName);
		if (members == null) {
			members = new TreeSet<>(BY_NAME);
			XmlSchemaElement head = getSchemaCollection().getElementByQName(headName);
			if (!head.isAbstract()) {
				members.add(head);
			}
			_headToMembers.put(headName, members);
		}
		members.add(member);
	}

	public boolean isHead(final QName headName) {
		return _headToMembers.keySet().contains(headName);
	}

	/**
	 * Expands recursively: a member that is itself a head is replaced by its own expanded set, and
	 * abstract elements are dropped at every level. For example, if A has members B and C, and C
	 * heads D, the result is A, B, C and D, leaving out any of them that is abstract. A name that
	 * is not a head gives an empty set.
	 */
	public Set<XmlSchemaElement> getAllMembers(final QName headName) {
		Set<XmlSchemaElement> members = new TreeSet<>(BY_NAME);
		if (isHead(headName)) {
			_headToMembers.get(headName).forEach(g -> {
				if (g.getQName().equals(headName)) {
					if (!g.isAbstract()) {
						members.add(g);
					}
				} else {
					if (isHead(g.getQName())) {
						members.addAll(getAllMembers(g.getQName()));
					} else if (!g.isAbstract()) {
						members.add(g);
					}
				}
			});
		}
		return members;
	}

}
