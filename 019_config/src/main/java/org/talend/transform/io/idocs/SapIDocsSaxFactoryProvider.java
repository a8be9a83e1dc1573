package org.talend.transform.io.idocs;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "SapIDocs" representation (SAP IDoc settings). The runtime holds the writer factory of
 * this representation, no reader factory (null).
 */
public class SapIDocsSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "SapIDocs";
    }

    @Override
    public String getReaderFactoryClassName() {
        return null;
    }

    @Override
    public String getWriterFactoryClassName() {
        return SapIDocsSaxWriterFactory.class.getName();
    }
}
