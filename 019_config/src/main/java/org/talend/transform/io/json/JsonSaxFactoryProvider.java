package org.talend.transform.io.json;

import org.talend.transform.io.RepSaxFactoryProvider;

/**
 * Registers the "Json" representation by naming its reader and writer factory classes.
 */
public class JsonSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Json";
    }

    @Override
    public String getReaderFactoryClassName() {
        return JsonSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return JsonSaxWriterFactory.class.getName();
    }
}
