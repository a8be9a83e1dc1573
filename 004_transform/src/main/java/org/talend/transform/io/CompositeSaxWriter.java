package org.talend.transform.io;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.Result;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigSchemaProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Routes SAX events to per-path writers. Paths look like "out$/root/item", and a path with an
 * element config switches to that config's writer until its end element.
 */
public class CompositeSaxWriter extends GenericSaxWriter {

    /**
     * Root segment of every element path. Result keys are prefixed with it so they can match
     * paths; "out$" + "/" + "root" gives "out$/root".
     */
    private static final String OUTPUT_PATH_ROOT = "out$";

    public final Stack<SaxWriter> _writers = new Stack<>();
    public final Map<String, SaxWriter> _writersCache = new HashMap<>();
    private final Stack<String> _elements = new Stack<>();
    private final Map<String, Result> _results;

    private void setResults(Map<String, Result> results) {
        // results whose key does not start with 'out$' are mapped to 'out$<key>'
        for (String key : results.keySet()) {
            Result result = results.get(key);
            if (!key.startsWith(OUTPUT_PATH_ROOT)) {
                key = OUTPUT_PATH_ROOT.concat(key);
            }
            // Keys that become equal after prefixing overwrite each other, and the later one in
            // iteration order wins.
            _results.put(key, result);
        }
    }

    public CompositeSaxWriter(IOConfig ioConfig, IOConfigSchemaProvider schemaProvider, Map<String, Result> results) {
        super(ioConfig, schemaProvider);
        // Seeds the path stack so the first element's path is "out$/<localName>" and peek never
        // finds an empty stack.
        _elements.push(OUTPUT_PATH_ROOT);
        _results = new HashMap<>();
        setResults(results);
    }

    public CompositeSaxWriter(IOConfig ioConfig, IOConfigSchemaProvider schemaProvider) {
        this(ioConfig, schemaProvider, IOConfigUtils.getResults(ioConfig));
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // push the top-level writer - nested writes will be delegated to it if paths do not correspond to any records
        pushWriterIfNeeded(OUTPUT_PATH_ROOT);
    }

    @Override
    public void endDocument() throws SAXException {
        // Writers are closed at document end rather than at their element's end, because the same
        // path can repeat and reuse its writer.
        for (SaxWriter writer : _writersCache.values()) {
            // finish each cached writer
            writer.endDocument();
        }
        // Clearing makes a later document create and open fresh writers.
        _writersCache.clear();
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // push the path of the current element onto the stack
        String path = getElementPath(uri, localName, qName);
        _elements.push(path);

        // get a (new) writer and push it onto the delegated writers stack - will do nothing if no
        // configuration exists for this path, this element will be mapped with the current writer
        SaxWriter writer = pushWriterIfNeeded(path);

        // The writer is null only while no configured path is open.
        if (writer != null) {
            // let the writer do a start element
            writer.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        SaxWriter writer = getCurrentWriter();
        if (writer != null) {
            writer.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // get the current writer and let it handle the end element - might be a record writer
        SaxWriter writer = getCurrentWriter();
        // The end event goes to the writer that is current before popping, so a record's writer
        // receives its own closing element.
        if (writer != null) {
            writer.endElement(uri, localName, qName);
        }

        // go up one level, pop the writer and the current elements stack
        String path = _elements.pop();
        // Popping after forwarding matters; in the reverse order a record's end would reach the
        // parent writer.
        popWriterIfNeeded(path);

        super.endElement(uri, localName, qName);
    }

    private String getElementPath(String uri, String localName, String qName) {
        // Only localName is used, so namespace and prefix do not affect routing; "root" then
        // "item" gives "out$/root/item".
        return _elements.peek() + "/" + localName;
    }

    private SaxWriter pushWriterIfNeeded(String path) throws SAXException {
        ElementIOConfig repProps = getIOConfig().getElementIOConfigs().get(path);
        if (repProps != null) {
            // have a configuration
            SaxWriter writer = getOrCreateWriter(path, repProps);
            // On a repeated path the same cached writer is pushed again, so repeated records go to
            // one output.
            return _writers.push(writer);
        } else {
            // no configuration for this path - leave the current delegate as is
            return getCurrentWriter();
        }
    }

    private SaxWriter getOrCreateWriter(String path, ElementIOConfig elemIOConfig) throws SAXException {
        // writers are cached per path

        SaxWriter writer = _writersCache.get(path);
        // A cached writer was already started, so it is returned without reopening.
        if (writer != null) {
            return writer;
        }
        Result result = _results.get(path);
        if (result == null) {
            // not configured for output
            return new DummyWriter();
        }

        // get writer and open it
        writer = getSaxWriter(elemIOConfig, result);
        writer.startDocument();

        // cache it
        _writersCache.put(path, writer);
        return writer;
    }

    private void popWriterIfNeeded(String path) throws SAXException {
        ElementIOConfig elemProps = getIOConfig().getElementIOConfigs().get(path);
        // Uses the same lookup as pushWriterIfNeeded, which keeps the writer stack balanced with
        // configured elements.
        if (elemProps != null) {
            // pop it
            _writers.pop();
        }
    }

    public SaxWriter getCurrentWriter() {
        return _writers.isEmpty() ? null : _writers.peek();
    }
}
