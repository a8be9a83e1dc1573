/*
 * Models a composite element made of an ordered list of simple components. Its XML body is the
 * concatenated XML of those components, which asXml in EdiModelBase wraps in tags built from the
 * name and occurrence bounds.
 */
package org.talend.transform.io.edi.model;

import java.util.List;

public class EdiCompositeElement extends EdiElementBase {

    private final List<EdiSimpleElement> _components;

    /**
     * Constructor.
     * 
     * @param name
     * @param identifyingPath
     * @param minOccurs
     * @param maxOccurs
     * @param components
     */
    public EdiCompositeElement(String name,
                               int pos,
                               String identifyingPath,
                               int sequenceId,
                               int minOccurs,
                               int maxOccurs,
                               List<EdiSimpleElement> components) {
        super(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
        // The list is stored as passed, not copied, so later changes by the caller show through
        // getComponents and contentAsXml.
        _components = components;
    }

    public List<EdiSimpleElement> getComponents() {
        return _components;
    }

    @Override
    public String contentAsXml() {
        StringBuilder sb = new StringBuilder();
        // Components render in list order; an empty list gives an empty body between the open and
        // close tags.
        for (EdiSimpleElement component : _components) {
            sb.append(component.asXml());
        }
        return sb.toString();
    }
}
