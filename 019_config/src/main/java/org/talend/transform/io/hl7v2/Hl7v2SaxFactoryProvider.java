package org.talend.transform.io.hl7v2;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Hl7V2" representation (HL7 v2 settings). The runtime holds the writer factory of
 * this representation, no reader factory (null).
 */
public class Hl7v2SaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Hl7V2";
    }

    @Override
    public String getReaderFactoryClassName() {
        return null;
    }

    @Override
    public String getWriterFactoryClassName() {
        return Hl7v2SaxWriterFactory.class.getName();
    }
}
