package org.talend.transform.io;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.Result;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * This class delegates the document generation to the sub writers defined by the configuration.
 */
public class CompositeSaxWriter extends GenericSaxWriter {

    /**
     * Prefix of every path key in _elements, _results and _writersCache. Result keys lacking it
     * are prefixed in setResults.
     */
    private static final String OUTPUT_PATH_ROOT = "out$";

	/**
     * The currently open {@link SaxWriter}s
     */
    public final Stack<SaxWriter> _writers = new Stack<>();

	/**
	 * Holds one writer per configured path that has a Result. It is started once on creation and
	 * ended only in endDocument, so repeated elements with the same path all write to the same
	 * output.
	 */
	public final Map<String, SaxWriter> _writersCache = new HashMap<>();
    /**
     * The element paths Stack, each path being prefixed by {@link #OUTPUT_PATH_ROOT}
     * ex : out$/root/entityA/propertyA
     */
    private final Stack<String> _elements = new Stack<>();
    /**
     * The output targets for each sub {@link SaxWriter}
     */
    private final Map<String, Result> _results;
    /**
     * Prefix mappings announced for the next element, keyed by prefix
     */
    private final Map<String, String> _pendingPrefixMappings = new LinkedHashMap<>();
    /**
     * The writers that received each open prefix mapping, keyed by prefix
     */
    private final Map<String, Stack<SaxWriter>> _prefixWriters = new HashMap<>();

    /**
     * Constructor.
     * 
     * @param ioConfig the {@link IOConfig}. Must contains all the parametrized ElementIOConfig to initialize all the
     * {@link SaxWriter}s
     * @param executionProperties The execution properties
     * @param cacheProvider
     * @param factoryCl the ClassLoader to use for {@link SaxWriterFactory}
     * @param results The results to write for each parametrized (sub)node. key is the path value is the
     * Result
     */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl,
            Map<String, Result> results) {
        this(ioConfig, executionProperties, cacheProvider, factoryCl, results, null);
    }

    /**
     * The same, with the handler of the problems of the sub writers.
     */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl,
            Map<String, Result> results, SaxWriterErrorHandler writerErrorHandler) {
        super(ioConfig, executionProperties, cacheProvider, factoryCl, writerErrorHandler);
        // The root prefix sits at the bottom of the stack, so getElementPath always has a parent
        // path to peek.
        _elements.push(OUTPUT_PATH_ROOT);
        _results = new HashMap<>();
        setResults(results);
    }

    /**
     * Constructor using the results defined by the {@link IOConfig}
     * 
     * @param ioConfig the {@link IOConfig}. Must contains all the parametrized ElementIOConfig to initialize all the
     * sub {@link SaxWriter}s
     * @param executionProperties The execution properties
     * @param cacheProvider
     * @param factoryCl the ClassLoader to use for {@link SaxWriterFactory}
     */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        this(ioConfig, executionProperties, cacheProvider, factoryCl, IOConfigUtils.getResults(ioConfig));
    }

    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl,
            SaxWriterErrorHandler writerErrorHandler) {
        this(ioConfig, executionProperties, cacheProvider, factoryCl, IOConfigUtils.getResults(ioConfig), writerErrorHandler);
    }

    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl,
            Result singleResult, SaxWriterErrorHandler writerErrorHandler) {
        this(ioConfig, executionProperties, cacheProvider, factoryCl, IOConfigUtils.getResults(ioConfig, singleResult), writerErrorHandler);
    }

    /**
     * Constructor using a unique {@link Result} instance
     * 
     * @param ioConfig the {@link IOConfig}. Must contains all the parametrized ElementIOConfig to initialize all the
     * {@link SaxWriter}s
     * @param executionProperties The execution properties
     * @param cacheProvider
     * @param factoryCl the ClassLoader to use for {@link SaxWriterFactory}
     * @param singleResult The {@link Result} to write to
     */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl,
            Result singleResult) {
        this(ioConfig, executionProperties, cacheProvider, factoryCl, IOConfigUtils.getResults(ioConfig, singleResult));
    }

    /**
     * The path should start with {@link #OUTPUT_PATH_ROOT} otherwise it is concatenate
     * 
     * @param results
     */
    private void setResults(Map<String, Result> results) {
        // The prefix is prepended with no separator: "/root/a" becomes "out$/root/a", whereas
        // "root/a" would become "out$root/a" and never match an element path.
        for (String key : results.keySet()) {
            Result result = results.get(key);
            if (!key.startsWith(OUTPUT_PATH_ROOT)) {
                key = OUTPUT_PATH_ROOT.concat(key);
            }
            _results.put(key, result);
        }
    }

    /**
     * Start the document.
     * 
     * @throws SAXException any SAX exception, possibly wrapping another exception.
     */
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
		// Handles a configuration attached to the root path itself.
		pushWriterIfNeeded(OUTPUT_PATH_ROOT);
    }

    /**
     * Final phase of the document writing.
     * 
     * @throws SAXException
     */
    @Override
    public void endDocument() throws SAXException {

		// Only cached writers are ended here. DummyWriters are never cached, so they never receive
		// endDocument from this class.
		for (SaxWriter writer : _writersCache.values()) {
			writer.endDocument();
		}
		_writersCache.clear();
        super.endDocument();
    }

    /**
     * See {@link org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)}
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // The path is built from the parent on top of the stack, so it must be computed before
        // this element is pushed.
        super.startElement(uri, localName, qName, attributes);
        // path is the local name, prefixed by the parent path
        final String elemPath = getElementPath(uri, localName, qName);
        _elements.push(elemPath);
        // If a sub configuration is found for this element, push a sub writer
        SaxWriter writer = pushWriterIfNeeded(elemPath);
        // Mappings announced for this element go to the writer that receives the element
        for (Map.Entry<String, String> mapping : _pendingPrefixMappings.entrySet()) {
            _prefixWriters.computeIfAbsent(mapping.getKey(), k -> new Stack<>()).push(writer);
            if (writer != null) {
                writer.startPrefixMapping(mapping.getKey(), mapping.getValue());
            }
        }
        _pendingPrefixMappings.clear();
        // Fire startElement on the sub-writer
        if (writer != null) {
            writer.startElement(uri, localName, qName, attributes);
        }

    }

    /**
     * See {@link org.xml.sax.ContentHandler#characters(char[], int, int)}
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Fire characters on the sub-writer
        SaxWriter writer = getCurrentWriter();
        // Character data outside every configured element is dropped, and it is not passed to
        // super.
        if (writer != null) {
            writer.characters(ch, start, length);
        }
    }

    /**
     * See {@link org.xml.sax.ContentHandler#endElement(String, String, String)}
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Fire endElement on the sub-writer
        SaxWriter writer = getCurrentWriter();
        // The end event reaches the element's own writer before that writer is popped, matching
        // how its start event was delivered.
        if (writer != null) {
            writer.endElement(uri, localName, qName);
        }
        // path of the element being closed
        final String path = _elements.pop();
        // If a sub configuration is found for this element, pop a sub writer
        popWriterIfNeeded(path);
        super.endElement(uri, localName, qName);
    }

    /**
     * See {@link org.xml.sax.ContentHandler#startPrefixMapping(String, String)}
     */
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Held until the next startElement, which fires it on that element's writer
        _pendingPrefixMappings.put(prefix, uri);
    }

    /**
     * See {@link org.xml.sax.ContentHandler#endPrefixMapping(String)}
     */
    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        // Fire endPrefixMapping on the writer that received the matching start
        Stack<SaxWriter> prefixWriters = _prefixWriters.get(prefix);
        SaxWriter writer = prefixWriters == null || prefixWriters.isEmpty() ? null : prefixWriters.pop();
        if (writer != null) {
            writer.endPrefixMapping(prefix);
        }
    }

    /**
     * The full element path, prefixed by the {@link #OUTPUT_PATH_ROOT}
     * 
     * @param uri
     * @param localName
     * @param qName
     * @return the full element path, prefixed by the {@link #OUTPUT_PATH_ROOT}
     */
    private String getElementPath(String uri, String localName, String qName) {

        // Only local names build the path, so the same local name in different namespaces maps to
        // one path. For example, "out$/root" plus "entityA" gives "out$/root/entityA".
        return new StringBuilder().append(_elements.peek()).append("/").append(localName).toString();
    }

    /**
     * Handle required sub {@link SaxWriter}s based on the given element path
     * 
     * @param elemPath
     * @return the pushed writer, or the current writer if none was pushed
     */
    private SaxWriter pushWriterIfNeeded(String elemPath) throws SAXException {
        // Are there some sub configuration for this element?
		ElementIOConfig repProps = getIOConfig().getElementIOConfigs().get(elemPath);

        if (repProps != null) {
			SaxWriter writer = getOrCreateWriter(elemPath, repProps);
            // Stack.push returns its argument, so the new current writer is returned.
            return _writers.push(writer);
        }
        return getCurrentWriter();
    }

	private SaxWriter getOrCreateWriter(String elemPath, ElementIOConfig elemIOConfig) throws SAXException {
		SaxWriter writer = _writersCache.get(elemPath);
		if (writer != null){
			return writer;
		}

		Result result = _results.get(elemPath);
		if (result == null) {
			// With no Result, events under this path are discarded. A new DummyWriter is still
			// pushed, so popWriterIfNeeded stays balanced; it is not cached.
			return new DummyWriter();
		}

		writer = getSaxWriter(elemPath, elemIOConfig, getExecutionProperties(), result);
		// startDocument is called once per cached writer, here on creation. endDocument is the
		// matching call.
		writer.startDocument();
		_writersCache.put(elemPath, writer);
		return writer;

	}

    /**
     * Handle {@link SaxWriter} poping based on the given element path
     * 
     * @param path
     */
    private void popWriterIfNeeded(String path) throws SAXException {

        // Are there some sub configuration for this element?
		ElementIOConfig elemProps = getIOConfig().getElementIOConfigs().get(path);
        // The same configuration lookup as in pushWriterIfNeeded decides the pop, so every push,
        // including a DummyWriter, gets exactly one pop.
        if (elemProps != null) {
            // The writer ready to pop
            _writers.pop();
        }
    }

    /**
     * Get the current sub writer. ie. The last {@link SaxWriter} in the {@link #_writers} stack
     * 
     * @return The current sub {@link SaxWriter} . <code>null</code> if no sub SaxWriter curently opened.
     */
    public SaxWriter getCurrentWriter() {
        return _writers.isEmpty() ? null : _writers.peek();
    }

    @Override
    public SaxWriter getCurrentSaxWriter() {
        return getCurrentWriter();
    }
}
