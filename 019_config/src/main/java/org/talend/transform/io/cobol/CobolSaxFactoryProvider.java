package org.talend.transform.io.cobol;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Cobol" representation (COBOL settings). The runtime holds no reader or writer
 * factory of this representation: no factory class is named (null).
 */
public class CobolSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Cobol";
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
