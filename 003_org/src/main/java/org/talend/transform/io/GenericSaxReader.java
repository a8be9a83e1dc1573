/*
 * Builds the SAX readers that a configured transform reads through, one per element path of an
 * IOConfig, and leaves the actual parsing to subclasses. The constructor stores the config, the
 * execution properties, the cache provider and the factory class loader, and getSaxReader reads
 * them to assemble each reader on demand. parse(InputSource) ignores its input and runs the
 * no-argument parse, which a subclass such as CompositeSaxReader implements by creating and
 * driving those readers. The skip-lines flag and the registered error handler are copied into each
 * reader when it is created.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * This is a "filter" XML reader, but it works like a generator because indefinite number of reader can be created and
 * they are created on demand. Because of this, we can not use
 * {@link XMLFilterImpl#XMLFilterImpl(org.xml.sax.XMLReader)} constructor with an wrapped reader.
 * 
 */
public abstract class GenericSaxReader extends XMLFilterImpl implements SourceXMLReader {

    private final IOConfig _ioConfig;
    private final IOConfigCacheProvider _cacheProvider;
    private final LocatorHolder _locatorHolder = new LocatorHolder();
    private final ClassLoader _factoryCl;
    private final Map<String, Object> _executionProperties;
	/**
	 * Read only in getSaxReader, so ignoreSkipLines must be called before readers are created; a
	 * reader built earlier keeps the old value.
	 */
	private boolean _ignoreSkipLines;

    public GenericSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        super();
        _ioConfig = ioConfig;
        _cacheProvider = cacheProvider;
        _factoryCl = factoryCl;
        _executionProperties = executionProperties;
    }

	public SaxReader getSaxReader(String elemPath, ElementIOConfig elemIOConfig, Map<String, Object> executionProperties) {
		Schema schema = _cacheProvider.getSchema(elemPath, elemIOConfig);
		RepConfiguration readerConfig = _cacheProvider.getConfiguration(elemPath, elemIOConfig);
		
		// The cache provider may return no configuration; the flag is then not propagated and the
		// factory receives null.
		if (readerConfig != null) {
			readerConfig.setIgnoreSkipLines(isIgnoreSkipLines());
		}
		String recordPathToRoot = elemIOConfig.getRecordElementPath();
		// If no explicit location is given, then consider this is the records level
		if (recordPathToRoot == null) {
			// Without an explicit record path, the schema's original name serves as the whole
			// path.
			recordPathToRoot = AvroSchemaUtils.getOriginalName(schema);
		}

        SaxReaderFactory factory = IOConfigUtils.getReaderFactory(elemIOConfig, _factoryCl);

        SaxReader reader = factory.getReader(readerConfig, schema, executionProperties).setRecordElementPathToRoot(recordPathToRoot);
        // If this element reader contains nested that also contain some sub levels, then wrap the reader
        Map<String, ElementIOConfig> nestedElems = elemIOConfig.getNestedElementIOConfigs();
        // An empty nested map is treated like null, so the plain reader is used; when wrapped, the
        // record path stays on the inner reader.
        if (nestedElems != null && nestedElems.size() > 0) {
            reader = new NestedSaxFilter(reader, schema, nestedElems, executionProperties, _factoryCl);
        }
        // Applied to the outermost reader, the filter when wrapped, using the handler registered
        // at creation time.
        reader.setErrorHandler(getErrorHandler());
        return reader;
    }

    /**
     * Nothing to do, features are ignored
     */
    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {

    }

    public IOConfig getIOConfig() {
        return _ioConfig;
    }

    /**
     * Main parse method
     * 
     * @see XMLFilterImpl#parse(InputSource)
     */
    @Override
    public void parse(InputSource input) throws SAXException, IOException {
        // The InputSource is never read; the sources come from the configuration.
        parse();
    }

    public Locator getLocator() {
        return _locatorHolder.getLocator();
    }

    public void setLocator(Locator locator) {
        _locatorHolder.setLocator(locator);
    }

    /**
     * Answers 0 for line and column and null for the ids while no locator is set, so callers need
     * no null check; getLocator still returns the raw, possibly null, locator.
     */
    public class LocatorHolder implements Locator {

        private Locator _locator;

        @Override
        public int getColumnNumber() {
            return _locator == null ? 0 : _locator.getColumnNumber();
        }

        @Override
        public int getLineNumber() {
            return _locator == null ? 0 : _locator.getLineNumber();
        }

        @Override
        public String getPublicId() {
            return _locator == null ? null : _locator.getPublicId();
        }

        @Override
        public String getSystemId() {
            return _locator == null ? null : _locator.getSystemId();
        }

        public Locator getLocator() {
            return _locator;
        }

        public void setLocator(Locator locator) {
            this._locator = locator;
        }
    }

    public Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }
	
	public void ignoreSkipLines(boolean ignoreSkipLines) {
		this._ignoreSkipLines = ignoreSkipLines;
	}
	
	public boolean isIgnoreSkipLines() {
		return _ignoreSkipLines;
	}
}
