/*
 * Passes every SAX event to one inner writer for the single record element that the output
 * configuration names. The base class keeps a stack of element paths. At each start of that record
 * element, getOrCreateWriter may replace the inner writer. It does so when the element carries a
 * dynamic output URL and the configured result is not a usable stream.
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

/**
 * GenericSaxWriter that contains one single writer associated with the record
 * element of the output configuration.
 */
public class SingleSaxWriter extends GenericSaxWriter {

	private final String _elemPath;
	private final ElementIOConfig _elemIOConfig;
	private final Result _result;
	/**
	 * Starts as whatever newSaxWriter builds for the configured result, and is reassigned in
	 * startElement.
	 */
	private SaxWriter _writer;

	public SingleSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider,
			ClassLoader factoryCl, Result result, SaxWriterErrorHandler writerErrorHandler) {
		super(ioConfig, executionProperties, cacheProvider, factoryCl, writerErrorHandler);
		// The configuration is checked before a single element entry is taken from it.
		IOConfigChecker.check(ioConfig);
		Map.Entry<String, ElementIOConfig> entry = IOConfigUtils.getElemIOConfigEntry(getIOConfig());
		_elemPath = entry.getKey();
		_elemIOConfig = entry.getValue();
		_result = result;
		// newSaxWriter gives a DummyWriter for a null result, so events always have a target.
		_writer = newSaxWriter(_elemPath, _elemIOConfig, executionProperties, result);
	}
	
	public SingleSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider,
			ClassLoader factoryCl, Result result) {
		this(ioConfig, executionProperties, cacheProvider, factoryCl, result, null);
	}

	/**
	 * Writes to the file that the element configuration names.
	 */
	public SingleSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider,
			ClassLoader factoryCl) {
		this(ioConfig, executionProperties, cacheProvider, factoryCl, IOConfigUtils.getResult(ioConfig));
	}

	@Override
	public void setUsedWithDsqlRuntime(boolean used) {
		super.setUsedWithDsqlRuntime(used);
		// Writers created later pick up the flag in getSaxWriter, so only the current one needs
		// updating here.
		if (_writer instanceof DsqlSaxIO) {
			((DsqlSaxIO) _writer).setUsedWithDsqlRuntime(used);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		_writer.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		_writer.endDocument();
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		_writer.endElement(uri, localName, qName);
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		_writer.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The base class must push first, so getElementPath returns this element's path, such as
		// "out$/Root/Rec", for the comparison below.
		super.startElement(uri, localName, qName, attributes);
		if (_elemPath.equals(getElementPath())) {
			// When the writer switches, the old writer gets endDocument and the new one gets
			// startDocument before this element is forwarded.
			_writer = getOrCreateWriter( _writer,_result,_elemPath,_elemIOConfig,attributes);
		}
		_writer.startElement(uri, localName, qName, attributes);
	}

	@Override
	public SaxWriter getCurrentSaxWriter() {
		return _writer;
	}


}
