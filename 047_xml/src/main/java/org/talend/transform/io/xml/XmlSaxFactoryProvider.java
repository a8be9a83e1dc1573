/*
 * Registers the XML representation under the name "Xml" and names its SAX reader and writer
 * factory classes as strings.
 */
package org.talend.transform.io.xml;

import org.talend.transform.io.RepSaxFactoryProvider;

public class XmlSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Xml";
    }

    @Override
    public String getReaderFactoryClassName() {
        return XmlSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return XmlSaxWriterFactory.class.getName();
    }
}
