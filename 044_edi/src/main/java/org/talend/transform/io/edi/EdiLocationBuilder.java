package org.talend.transform.io.edi;

import org.talend.transform.avro.AvroLocationBuilder;

/**
 * Builds the identifying path of an EDI model node from the original (EDI) names of the fields, e.g.
 * "/X12_850/Loop-PO1/PO1/PO101".
 */
public class EdiLocationBuilder extends AvroLocationBuilder {

    private static final long serialVersionUID = 1L;

    /**
     * @param fieldName the Avro name, used when there is no original name
     * @param originalName the EDI name
     */
    public EdiLocationBuilder startField(String fieldName, String originalName) {
        startField(originalName == null ? fieldName : originalName);
        return this;
    }
}
