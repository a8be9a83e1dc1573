package org.talend.transform.io;

import java.io.CharArrayReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroLocationUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Filter decorator for instances of {@link SaxReader}, intended to handle
 * nested SAX readers datasets. Calls to
 * {@link #characters(char[], int, int)} occurring inside nested elements are
 * intercepted and stored into a buffer. When the nested element ends, the
 * corresponding nested SAX reader parses the stored buffer, through a
 * {@link CharArrayReader}, and sends its events to the content handler of
 * this filter.
 * <p>
 * Nested readers factories, schemas and configurations are registered by
 * XPath location, computed from the Avro locations of the nested elements.
 * </p>
 */
public class NestedSaxFilter extends FilterSaxReader implements SaxReader, DsqlSaxIO {

	/**
	 * Main execution properties map.
	 */
	private final Map<String, Object> _executionProperties;

	/**
	 * Map of nested SAX readers; the map key is an XPath location and the
	 * value is the readers factory for the element at that XPath location.
	 */
	private final Map<String, SaxReaderFactory> _nestedFactories;

	/**
	 * Map of nested SAX readers' schemas; the map key is an XPath location and
	 * the value is the schema for the element at that XPath location
	 */
	private final Map<String, Schema> _nestedSchemas;

	/**
	 * Map of nested SAX readers' RepConfigurations; the map key is an XPath
	 * location and the value is the Rep configuration for the element
	 * at that XPath location
	 */
	private final Map<String, RepConfiguration> _nestedConfigs;

	/**
	 * Map of nested SAX readers' recordElementPathToRoots; the map key is an
	 * XPath location and value is the recordElementPathToRoot configured for reading the element
	 * at that XPath location
	 */
	private final Map<String, String> _nestedRecordPathToRoots;

	/**
	 * XPath root name.
	 */
	private final String _mainSaxRootElement;
	/**
	 * Current record XPath location.
	 */
	private XPathLocationBuilder _xpathLocation;
	/**
	 * Current nested SAX reader.
	 */
	private SaxReader _nestedSaxReader;
	/**
	 * Current character buffer for nested elements.
	 */
	private char[] _nestedBuffer;
	/**
	 * Whether a record is currently being read.
	 */
	private boolean _recordStarted;

	/**
	 * Passed on to each nested reader when it is created.
	 */
	private boolean _usedWithDsqlRuntime;

	/**
	 * Constructor.
	 * 
	 * @param saxReader
	 *            Main SAX reader.
	 * @param mainReaderSchema
	 *            Schema of the main SAX reader.
	 * @param nestedElems
	 *            Nested element configurations.
	 * @param executionProperties
	 *            Main execution properties map.
	 * @param factoryCl
	 *            ClassLoader used to load all factories.
	 */
	public NestedSaxFilter(SaxReader saxReader, Schema mainReaderSchema,
			Map<String, ElementIOConfig> nestedElems,
			Map<String, Object> executionProperties,
			ClassLoader factoryCl) {
		super(saxReader);
		_executionProperties = executionProperties;
		_nestedFactories = new HashMap<>();
		_nestedSchemas = new HashMap<>();
		_nestedConfigs = new HashMap<>();
		_nestedRecordPathToRoots = new HashMap<>();
		_mainSaxRootElement = AvroSchemaUtils.getOriginalName(mainReaderSchema);
		// Each nested element is registered eagerly, so a bad schema or factory fails at
		// construction.
		nestedElems.entrySet().forEach(
				entry -> setUpNestedElement(mainReaderSchema, entry.getKey(),
						entry.getValue(), factoryCl));
	}

	@Override
	public void setUsedWithDsqlRuntime(boolean used) {
		_usedWithDsqlRuntime = used;
	}

	@Override
	public boolean isUsedWithDsqlRuntime() {
		return _usedWithDsqlRuntime;
	}

	/**
	 * Puts into {@link #_nestedFactories},{@link #_nestedSchemas},
	 * {@link #_nestedConfigs}, {@link #_nestedRecordPathToRoots} the factory, schema, config
	 * and record path corresponding to the specified Avro location, keyed by
	 * its XPath location in the parsed SAX content.
	 * 
	 * @param mainReaderSchema
	 *            Schema for the main SAX reader.
	 * @param path
	 *            Avro location of the element in the main content.
	 * @param elemIOConfig
	 *            Element IO configuration.
	 * @param factoryCl
	 *            ClassLoader used to load all factories.
	 */
	private void setUpNestedElement(Schema mainReaderSchema, String path,
			ElementIOConfig elemIOConfig, ClassLoader factoryCl) {
		// The maps are keyed by XPath, so two configs that resolve to the same XPath leave only
		// the last one.
		Schema schema = new Schema.Parser().parse(elemIOConfig.getSchemaAsString());
		String xpath = AvroLocationUtils.toXPathLocation(path, mainReaderSchema);
		SaxReaderFactory factory = IOConfigUtils.getReaderFactory(elemIOConfig, factoryCl);
		_nestedSchemas.put(xpath, schema);
		_nestedFactories.put(xpath, factory);
		_nestedConfigs.put(xpath, factory.getConfiguration(elemIOConfig, schema));
		String recordPathToRoot = elemIOConfig.getRecordElementPath();
		// With no record path configured, the schema's original name is used as the record root.
		if (recordPathToRoot == null) {
			recordPathToRoot = AvroSchemaUtils.getOriginalName(schema);
		}
		_nestedRecordPathToRoots.put(xpath, recordPathToRoot);
	}

	@Override
	public void parse(Source input) throws IOException, SAXException {
		// Location and record state are reset on each parse, and this filter puts itself between
		// the target reader and the content handler.
		_xpathLocation = new XPathLocationBuilder();
		getTargetSaxReader().setContentHandler(this);
		_recordStarted = false;
		getTargetSaxReader().parse(input);
	}

	/**
	 * Callback for start element SAX events.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		String saxName = getLocalName(localName, qName);
		// Record is beginning (root element seen)
		if (!_recordStarted && _mainSaxRootElement.equals(saxName)) {
			_recordStarted = true;
		}
		// Managed if we're in a record
		if (_recordStarted) {
			_xpathLocation.startElement(getLocalName(localName, qName));
			String xpath = getXPathLocation();
			if (_nestedConfigs.containsKey(xpath)) {
				// Nested element started
				startNestedElement(xpath);
			}
		}
		// The nested element's own start event is still forwarded; only its text is held back.
		super.startElement(uri, localName, qName, atts);
	}

	/**
	 * Handles characters callbacks, storing them into the nested buffer if the
	 * calls occur in nested elements.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Inside a nested element, text is buffered for the nested reader instead of being
		// forwarded.
		if (_nestedSaxReader == null) {
			super.characters(ch, start, length);
		} else {
			charactersNested(ch, start, length);
		}
	}

	/**
	 * Callback for end element SAX events.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Nested element ending
		if (_nestedSaxReader != null) {
			// The nested events are emitted before the nested element's own end event is
			// forwarded, so they land inside it.
			endNestedElement();
			_nestedSaxReader = null;
		}
		super.endElement(uri, localName, qName);
		// Root element ending
		if (_xpathLocation.isEmpty()) {
			_recordStarted = false;
		} else {
			_xpathLocation.endElement();
		}
	}

	/**
	 * Initializes a SAX reader that will read the specified nested element.
	 * 
	 * @param xpath
	 *            XPath location of the nested element.
	 */
	private void startNestedElement(String xpath) {
		SaxReaderFactory f = _nestedFactories.get(xpath);
		Schema schema = _nestedSchemas.get(xpath);
		_nestedSaxReader = f.getReader(_nestedConfigs.get(xpath), schema, _executionProperties);
		_nestedSaxReader.setRecordElementPathToRoot(_nestedRecordPathToRoots.get(xpath));
		if (_nestedSaxReader instanceof DsqlSaxIO) {
			((DsqlSaxIO) _nestedSaxReader).setUsedWithDsqlRuntime(isUsedWithDsqlRuntime());
		}
		// Clears text left from an earlier nested element.
		_nestedBuffer = null;
	}

	/**
	 * Handles callbacks to characters within nested elements.
	 * 
	 * @param ch
	 *            Character buffer.
	 * @param start
	 *            Start of the data to copy in the character buffer.
	 * @param length
	 *            Length of the data to copy.
	 */
	private void charactersNested(char[] ch, int start, int length) {
		if (_nestedBuffer == null) {
			_nestedBuffer = new char[length];
			System.arraycopy(ch, start, _nestedBuffer, 0, length);
		} else {
			// The buffer grows by exactly one chunk each time, e.g. 4 stored chars plus a 3-char
			// chunk give a new 7-char array.
			char[] newBuffer = new char[_nestedBuffer.length + length];
			System.arraycopy(_nestedBuffer, 0, newBuffer, 0,
					_nestedBuffer.length);
			System.arraycopy(ch, start, newBuffer, _nestedBuffer.length, length);
			_nestedBuffer = newBuffer;
		}
	}

	/**
	 * Finalizes nested element reading. This parses the pending buffer with
	 * the nested SAX reader.
	 */
	private void endNestedElement() throws SAXException {
		// An empty nested element is not parsed, so it produces no nested events.
		if (_nestedBuffer == null) {
			return;
		}
		try {
			_nestedSaxReader.setContentHandler(this.getContentHandler());
			_nestedSaxReader.setErrorHandler(this.getErrorHandler());
			// Without document or root events, the nested content appears as children of the
			// current element in the outer stream.
			_nestedSaxReader.setNoDocumentHandling(true);
			_nestedSaxReader.setNoRootElementEvents(true);
			_nestedSaxReader.parse(new StreamSource(new CharArrayReader(_nestedBuffer)));
			// Cleared only after a successful parse.
			_nestedBuffer = null;
		} catch (IOException e) {
			// The IOException is wrapped with the XPath of the nested element so the failing
			// element can be located.
			throw new SAXException(Messages.getMessage("NestedSaxFilter.NestedReaderIOException", getXPathLocation(), e.getMessage()), e);
		}
	}

	/**
	 * Returns the current XPath location.
	 * 
	 * @return The current XPath location.
	 */
	private String getXPathLocation() {
		return _xpathLocation.get();
	}

	private String getLocalName(String localName, String qName) {
		// An empty local name, as from a parser without namespace support, falls back to the
		// qualified name.
		return localName.isEmpty() ? qName : localName;
	}
}
