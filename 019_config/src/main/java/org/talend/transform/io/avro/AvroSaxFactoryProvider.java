package org.talend.transform.io.avro;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Avro" representation (Avro settings) by naming its reader and writer factory
 * classes.
 */
public class AvroSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Avro";
    }

    @Override
    public String getReaderFactoryClassName() {
        return AvroSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return AvroSaxWriterFactory.class.getName();
    }
}
