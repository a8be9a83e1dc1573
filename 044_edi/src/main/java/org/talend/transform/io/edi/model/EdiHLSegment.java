/*
 * Models the HL segment, whose match against a parsed segment depends on its third element, the
 * hierarchical level code. setUpQualifiers overrides an EdiSegment hook that receives the element
 * definitions, and it records the third element's qualifier list when that element is an
 * EdiEnumElement. match first requires equal segment names. It then passes the parsed third value
 * and the recorded list to matchQualifier.
 */
package org.talend.transform.io.edi.model;

import java.util.List;

import org.talend.transform.io.edi.parser.EdiParsedEntity;
import org.talend.transform.io.edi.parser.EdiParsedSegment;

public class EdiHLSegment extends EdiSegment {

    /**
     * This field stays null when the definition has fewer than three elements or its third element
     * is not an EdiEnumElement, and that null is then passed on to matchQualifier.
     */
    private List<String> _hl03Qualifiers;

    /**
     * Constructor.
     * 
     * @param name
     * @param pos
     * @param identifyingPath
     * @param minOccurs
     * @param maxOccurs
     * @param elements
     */
    public EdiHLSegment(String name,
                        int pos,
                        String identifyingPath,
                        int minOccurs,
                        int maxOccurs,
                        List<EdiElement> elements) {
        super(name, pos, identifyingPath, minOccurs, maxOccurs, elements);
    }

    @Override
    protected void setUpQualifiers(List<EdiElement> elements) {
        if (elements.size() > 2) {
            if (elements.get(2) instanceof EdiEnumElement) {
                _hl03Qualifiers = ((EdiEnumElement) elements.get(2)).getQualifiers();
            }
        }
    }

    @Override
    public MatchType match(EdiParsedSegment parsedSegment, boolean mustMatchWhenPresent) {

        if (!getName().equals(parsedSegment.getName())) {
            return MatchType.NOT;
        }

        // A parsed HL with fewer than three elements still matches, but only weakly, because there
        // is no level code to check.
        if (parsedSegment.getElements().size() < 3) {
            return MatchType.WEAK;
        }

        // HL03 = Hierarchical Level Code (see the get(2))
        EdiParsedEntity parsedElement = parsedSegment.getElements().get(2);
        if (parsedElement instanceof EdiParsedSegment.EdiParsedSimpleElement) {
            String qualifier = ((EdiParsedSegment.EdiParsedSimpleElement) parsedElement).getValue();
            return matchQualifier(_hl03Qualifiers, qualifier, mustMatchWhenPresent);
        }

        // A third parsed element that is not a simple value gives WEAK, not NOT.
        return MatchType.WEAK;
    }
}
