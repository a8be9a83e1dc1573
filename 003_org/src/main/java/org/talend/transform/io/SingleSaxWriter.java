/*
 * Forwards SAX content events unchanged to one SaxWriter that is built in the constructor. The
 * writer is built from the config's element entry and a Result, either given or taken from the
 * config. Document, element, text and prefix-mapping events all go to that single writer in the
 * order they arrive.
 */
package org.talend.transform.io;

import java.util.Map;

import javax.xml.transform.Result;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SingleSaxWriter extends GenericSaxWriter {

    /**
     * Final, so every event in this handler's life goes to the same writer.
     */
    public final SaxWriter _writer;

    public SingleSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Result result) {
        super(ioConfig, executionProperties, cacheProvider, factoryCl);
        // The config is checked before the entry lookup and writer creation, so an invalid config
        // fails before any writer exists.
        IOConfigChecker.check(ioConfig);
        Map.Entry<String, ElementIOConfig> entry = IOConfigUtils.getElemIOConfigEntry(ioConfig);
        _writer = getSaxWriter(entry.getKey(), entry.getValue(), executionProperties, result);
    }

    public SingleSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        // The Result comes from the config here, before the check in the main constructor runs.
        this(ioConfig, executionProperties, cacheProvider, factoryCl, IOConfigUtils.getResult(ioConfig));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        _writer.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        _writer.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        _writer.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        _writer.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        _writer.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        _writer.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        _writer.endPrefixMapping(prefix);
    }

}
