package org.talend.transform.io.hashmap;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "HashMap" representation by naming its reader and writer factory classes.
 */
public class HashMapSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "HashMap";
    }

    @Override
    public String getReaderFactoryClassName() {
        return HashMapSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return HashMapSaxWriterFactory.class.getName();
    }
}
