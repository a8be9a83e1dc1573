package org.talend.transform.io.hl7v2;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Hl7V2" representation (HL7 v2 settings). The runtime holds no reader or writer
 * factory of this representation: no factory class is named (null).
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
        return null;
    }
}
