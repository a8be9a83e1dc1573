/*
 * Merges several sources into one SAX document under a single root element. The first map entry,
 * in the map's iteration order, is never parsed. Its reader only opens the document and a root
 * element named after its record element, and at the end closes both. Each later entry is parsed
 * by its own reader with document events turned off, so all its records land inside that root.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.Source;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigSchemaProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.SAXException;

public class CompositeSaxReader extends GenericSaxReader {

    private final Map<String, Source> _sources;

    public CompositeSaxReader(IOConfig ioConfig, IOConfigSchemaProvider schemaProvider, Map<String, Source> sources) {
        super(ioConfig, schemaProvider);
        _sources = sources;
        IOConfigChecker.check(sources.keySet(), ioConfig);
    }

    public CompositeSaxReader(IOConfig ioConfig, IOConfigSchemaProvider schemaProvider) {
        this(ioConfig, schemaProvider, IOConfigUtils.getSources(ioConfig));
    }

    @Override
    public void parse() throws SAXException, IOException {
        SaxReader wrapperReader = null;
        String rootElementName = null;
        for (Map.Entry<String, Source> entry : _sources.entrySet()) {
            ElementIOConfig elemIOConfig = getIOConfig().getElementIOConfigs().get(entry.getKey());
            SaxReader reader = getSaxReader(elemIOConfig);
            // Every reader feeds this filter's content handler, which is why the later sources'
            // events join the wrapper's document.
            reader.setContentHandler(getContentHandler());

            // the first source only opens the document and the root element, its source is not parsed
            if (wrapperReader == null) {
                wrapperReader = reader;
                wrapperReader.startDocument();
                rootElementName = IOConfigUtils.getRecordElementName(elemIOConfig);
                wrapperReader.startElement(rootElementName);
                continue;
            }

            // the other sources are parsed without their own document events
            reader.setNoDocumentHandling(true);
            reader.parse(entry.getValue());
        }
        // finish the top-level record
        wrapperReader.endElement(rootElementName);
        wrapperReader.endDocument();
    }
}
