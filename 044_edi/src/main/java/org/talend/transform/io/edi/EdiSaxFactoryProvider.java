package org.talend.transform.io.edi;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Edi" representation (X12 and EDIFACT) by naming its reader and writer factory
 * classes.
 */
public class EdiSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Edi";
    }

    @Override
    public String getReaderFactoryClassName() {
        return EdiSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return EdiSaxWriterFactory.class.getName();
    }
}
