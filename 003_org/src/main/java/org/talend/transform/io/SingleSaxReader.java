/*
 * Parses one XML Source with a SAX reader chosen from the config's element entry. The source is
 * stored at construction, either given or read from the config. Events go to whatever content
 * handler is set when parse runs.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.Source;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.SAXException;

public class SingleSaxReader extends GenericSaxReader implements SingleSourceXMLReader {

    private final Source _source;

    public SingleSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Source source) {
        super(ioConfig, executionProperties, cacheProvider, factoryCl);
        _source = source;
        // The check runs after the source is stored. In the shorter constructor the source is read
        // from the config before the check.
        IOConfigChecker.check(ioConfig);
    }

    public SingleSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        this(ioConfig, executionProperties, cacheProvider, factoryCl, IOConfigUtils.getSource(ioConfig));
    }

    @Override
    public void parse() throws IOException, SAXException {
        // The entry is looked up on every call, and its key and value together select the
        // SaxReader.
        Map.Entry<String, ElementIOConfig> entry = IOConfigUtils.getElemIOConfigEntry(getIOConfig());
        SaxReader reader = getSaxReader(entry.getKey(), entry.getValue(), getExecutionProperties());
        // The handler is read at parse time, so it must be set before parse is called.
        reader.setContentHandler(getContentHandler());
        reader.parse(_source);
    }

    public Source getSource() {
        return _source;
    }


}
