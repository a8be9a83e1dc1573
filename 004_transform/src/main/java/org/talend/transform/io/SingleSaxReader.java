/*
 * Parses one XML source with SAX under a validated IO configuration. The constructors store a
 * source, either given or taken from the configuration, and check the configuration. parse builds
 * a SaxReader for the configuration's element settings, hands it the current content handler and
 * reads the stored source.
 */
package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigSchemaProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.SAXException;

public class SingleSaxReader extends GenericSaxReader
	implements SingleSourceXMLReader
{
	private final Source _source;
	
	public SingleSaxReader (
		final IOConfig ioConfig, 
		final IOConfigSchemaProvider schemaProvider,
		final Source source)
	{
		super (ioConfig, schemaProvider);
		_source = source;
		// Runs after the base constructor and field assignment; if the check throws, no reader is
		// created.
		IOConfigChecker.check (ioConfig);
	}

	public SingleSaxReader (
		final IOConfig ioConfig, 
		final IOConfigSchemaProvider schemaProvider)
	{
		this (
			ioConfig, 
			schemaProvider,
			IOConfigUtils.getSource (ioConfig));
	}

	@Override
	public void parse() 
		throws IOException,SAXException
	{
		final ElementIOConfig elemIOConfig = IOConfigUtils.getElemIOConfig (getIOConfig());
		final SaxReader reader = getSaxReader (elemIOConfig);
		// The handler is read at parse time, so it must be set on this reader before parse is
		// called.
		reader.setContentHandler (getContentHandler());
		reader.parse (_source);
	}

	public Source getSource() {
		return _source;
	}

}
