package org.talend.transform.io.avro;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Avro" representation (Avro settings). The runtime holds the writer factory of
 * this representation, no reader factory (null).
 */
public class AvroSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Avro";
    }

    @Override
    public String getReaderFactoryClassName() {
        return null;
    }

    @Override
    public String getWriterFactoryClassName() {
        return AvroSaxWriterFactory.class.getName();
    }
}
