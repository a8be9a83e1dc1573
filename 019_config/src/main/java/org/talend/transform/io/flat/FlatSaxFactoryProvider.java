package org.talend.transform.io.flat;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Flat" representation (flat settings). It names the reader and writer factories
 * of this representation.
 */
public class FlatSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Flat";
    }

    @Override
    public String getReaderFactoryClassName() {
        return FlatSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return FlatSaxWriterFactory.class.getName();
    }
}
