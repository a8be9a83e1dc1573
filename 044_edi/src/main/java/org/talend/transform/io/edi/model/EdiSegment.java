/*
 * Models one EDI segment definition and decides whether a parsed segment fits it. The constructor
 * records the allowed qualifier values, which are the enum symbols of the first element or of the
 * first component of a composite first element. match first compares segment names, then checks
 * the parsed segment's first value against those qualifiers, giving a STRONG, WEAK or NOT result.
 */
package org.talend.transform.io.edi.model;

import java.util.List;

import org.talend.transform.io.edi.parser.EdiParsedEntity;
import org.talend.transform.io.edi.parser.EdiParsedSegment;
import org.talend.transform.io.edi.parser.EdiParsedSegment.EdiParsedCompositeElement;
import org.talend.transform.io.edi.parser.EdiParsedSegment.EdiParsedSimpleElement;

public class EdiSegment extends EdiModelBase implements EdiSegmentOrLoop
{
    private final List<EdiElement> _elements;
    /**
     * setUpQualifiers sets at most one of these two lists; both stay null when the first element
     * carries no enum.
     */
    private List<String> _simpleQualifiers;
    private List<String> _componentQualifiers;

    public EdiSegment(String name, int pos, String identifyingPath, int minOccurs, int maxOccurs,
            List<EdiElement> elements)
    {
        super(name, pos, identifyingPath, minOccurs, maxOccurs);
        _elements = elements;

        setUpQualifiers(elements);
    }

    /**
     * Only the first element is inspected. With an empty list, or a non-enum first element, no
     * qualifiers are recorded and matching cannot tell siblings apart.
     */
    protected void setUpQualifiers(List<EdiElement> elements)
    {
        if (elements.size() == 0)
            return;

        if (elements.get(0) instanceof EdiEnumElement)
        {
            _simpleQualifiers = ((EdiEnumElement)elements.get(0)).getQualifiers();
        }
        else if (elements.get(0) instanceof EdiCompositeElement)
        {
            EdiCompositeElement composite = (EdiCompositeElement)elements.get(0);
            if (composite.getComponents().size() > 0)
            {
                EdiSimpleElement component = composite.getComponents().get(0);
                if (component instanceof EdiEnumElement)
                    _componentQualifiers = ((EdiEnumElement)component).getQualifiers();
            }
        }
    }

    public MatchType match(EdiParsedSegment parsedSegment,
            boolean firstElementMustMatch)
    {
        if (!getName().equals(parsedSegment.getName()))
            return MatchType.NOT;

        return matchQualifier(getQualifierValues(), getFirstQualifier(parsedSegment),
                firstElementMustMatch);
    }

    /**
     * Returns null when the parsed segment has no elements. Any non-simple parsed element is
     * treated as a composite, and its first component's value is used.
     */
    private String getFirstQualifier(EdiParsedSegment parsedSegment)
    {
        if (parsedSegment.getElements().size() == 0)
            return null;

        EdiParsedEntity parsedElement = parsedSegment.getElements().get(0);

        if (parsedElement instanceof EdiParsedSimpleElement)
            return ((EdiParsedSimpleElement)parsedElement).getValue();
        else
        {
            EdiParsedCompositeElement parsedComposite = (EdiParsedCompositeElement)parsedElement;
            return parsedComposite.getComponents().get(0).getValue();
        }
    }

    /**
     * Example: with qualifiers [BY, ST] and parsed value "SE", this returns NOT when the flag is
     * set and WEAK when it is not; a value of "BY" gives STRONG either way.
     */
    protected MatchType matchQualifier(List<String> qualifiers, String qualifier,
            boolean mustMatchWhenPresent)
    {
        if (qualifier == null || qualifier.isEmpty())
            return MatchType.STRONG; // EDI qualified element missing

        if (qualifiers == null || qualifiers.isEmpty())
            // EDI qualifier present but we're not checking
            return MatchType.WEAK;

        if (qualifiers.contains(qualifier))
            return MatchType.STRONG;

        // EDI qualifier present but does not match ours
        return mustMatchWhenPresent ? MatchType.NOT : MatchType.WEAK;
    }

    public List<EdiElement> getElements()
    {
        return _elements;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        // Prints the name followed by the qualifier list, or the name alone when there are no
        // qualifiers.
        List<String> qualifiers = getQualifierValues();
        if (qualifiers != null)
            sb.append(qualifiers);
        return sb.toString();
    }

    @Override
    public String contentAsXml()
    {
        // Concatenates the XML of each element in order; an empty element list gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (EdiElement element : _elements)
        {
            sb.append(element.asXml());
        }
        
        return sb.toString();
    }

    /**
     * Qualifiers from a simple first element take precedence. The result is null when neither list
     * was set.
     */
    public List<String> getQualifierValues()
    {
        return _simpleQualifiers == null ? _componentQualifiers : _simpleQualifiers;
    }
}
