package org.talend.transform.io.csv;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Csv" representation (CSV settings). It names the reader and writer factories
 * of this representation.
 */
public class CsvSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Csv";
    }

    @Override
    public String getReaderFactoryClassName() {
        return CsvSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return CsvSaxWriterFactory.class.getName();
    }
}
