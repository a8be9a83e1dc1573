package org.talend.transform.io.csv;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Csv" representation (CSV settings). The runtime holds no reader or writer
 * factory of this representation: no factory class is named (null).
 */
public class CsvSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Csv";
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
