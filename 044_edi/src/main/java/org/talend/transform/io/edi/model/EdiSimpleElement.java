/*
 * Element holding a single value with no inner parts, so its XML content is always the empty
 * string.
 */
package org.talend.transform.io.edi.model;

public class EdiSimpleElement extends EdiElementBase
{
    public EdiSimpleElement(String name, int pos, String identifyingPath,
            int sequenceId, int minOccurs, int maxOccurs)
    {
        super(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
    }

    @Override
    public String contentAsXml()
    {
        return "";
    }
}
