package org.talend.transform.io.flat;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Flat" representation (flat settings). The runtime holds no reader or writer
 * factory of this representation: no factory class is named (null).
 */
public class FlatSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Flat";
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
