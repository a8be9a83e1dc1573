/*
 * Loop kind the schema converter picks when the first content item is neither LS nor HL; it adds
 * nothing to its base.
 */
package org.talend.transform.io.edi.model;

import java.util.List;

public class EdiUnboundedLoop extends EdiLoopBase
{
    public EdiUnboundedLoop(String name, int pos, String identifyingPath, int minOccurs, int maxOccurs,
            List<EdiSegmentOrLoop> content)
    {
        super(name, pos, identifyingPath, minOccurs, maxOccurs, content);
    }
}
