/*
 * Acts as a SAX content handler that forwards every document, element and character event
 * unchanged to one SaxWriter. That writer is built once in the constructor from the first element
 * IO configuration and a Result, given or taken from the configuration. Callers deliver events to
 * this object, and the delegate turns them into output.
 */
package org.talend.transform.io;

import javax.xml.transform.Result;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigSchemaProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SingleSaxWriter extends GenericSaxWriter {

	/**
	 * Created once per instance and used for every forwarded event.
	 */
	public final SaxWriter _writer;
	
	public SingleSaxWriter (final IOConfig ioConfig, final IOConfigSchemaProvider schemaProvider,
			final Result result)
	{
		super (ioConfig, schemaProvider);
		IOConfigChecker.check (ioConfig);
		
		// Uses only the first value of the element configuration map; an empty map makes next()
		// throw NoSuchElementException.
		final ElementIOConfig elemIOConfig = ioConfig.getElementIOConfigs().values().iterator().next();
		_writer = getSaxWriter (elemIOConfig, result);
	}

	public SingleSaxWriter (final IOConfig ioConfig, 
			final IOConfigSchemaProvider schemaProvider)
	{
		this (ioConfig, schemaProvider, IOConfigUtils.getResult (ioConfig));
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		_writer.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		_writer.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		_writer.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		_writer.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		_writer.startElement(uri, localName, qName, attributes);
	}

}
