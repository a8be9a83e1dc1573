/*
 * Models a simple element restricted to a list of qualifier values, which EdiHLSegment reads to
 * match parsed data.
 */
package org.talend.transform.io.edi.model;

import java.util.List;

public class EdiEnumElement extends EdiSimpleElement {

    private final List<String> _qualifiers;

    public EdiEnumElement(String name,
                          int pos,
                          String identifyingPath,
                          int sequenceId,
                          int minOccurs,
                          int maxOccurs,
                          List<String> qualifiers) {
        super(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
        _qualifiers = qualifiers;
    }

    public List<String> getQualifiers() {
        return _qualifiers;
    }

    @Override
    public String toString() {
        // Appends the qualifier list directly after the name, with no separator between them.
        return super.toString() + _qualifiers;
    }

    @Override
    public String contentAsXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<symbols>");
        // Appends the list's own toString, so with a standard list such as ArrayList, qualifiers A
        // and B render as <symbols>[A, B]</symbols> rather than as separate tags.
        sb.append(_qualifiers);
        sb.append("</symbols>");
        return sb.toString();
    }
}
