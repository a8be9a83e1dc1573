package org.talend.transform.io.xml;

import java.util.List;
import java.util.Stack;

import org.talend.transform.common.utils.StringUtils;
import org.talend.transform.common.utils.XmlUtils;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.XPathLocationBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Write AVRO map entries as XML elements named after their keys.
 * 
 * Converts AVRO maps read by {@link org.talend.transform.io.xml.XmlSaxGroupMapReader} to XML:
 * 
 * <pre>
 * {@code
 * <group-of-entries>
 *   <entry>
 *     <key>a</key>
 *     <value>1</value>
 *   </entry>
 *   <entry>
 *     <key>b</key>
 *     <value>2</value>
 *   </entry>
 * </group-of-entries>
 * }
 * </pre>
 * 
 * to:
 * 
 * <pre>
 * {@code
 * <a>1</a>
 * <b>2</b>
 * }
 * </pre>
 */
public class XmlSaxGroupMapWriter extends DefaultHandler implements XmlSaxCommonWriter {
    /** Track current XML path location */
    private final XPathLocationBuilder _xpathLocation = new XPathLocationBuilder();

    /** Delegated XML writer */
    private final XmlSaxCommonWriter _xmlSaxWriter;

    /**
     * Locations of elements whose children are entry lists. They are compared exactly with the
     * current XPath location. Must not be null.
     */
    private final List<String> _groupMapPaths;

    /** Stack of maps being written */
    private Stack<MapContext> _mapStack = new Stack<>();

    public XmlSaxGroupMapWriter(XmlSaxCommonWriter target, List<String> groupMapPaths) {
        _xmlSaxWriter = target;
        _groupMapPaths = groupMapPaths;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The location is pushed before the switch so that isGroupMap() tests the path of the
        // element being started.
        _xpathLocation.startElement(localName);
        // Ignore elements which are not group-map: entry, key, value.

        // In the end, we want to pass value to delegated writer inside an element with name taken from key's value.
        // So we must delay key start event at latest know opportunity, so we start state machine.
        switch (getState()) {
        // Directly inside a map, only an unqualified entry element is allowed; anything else
        // aborts the write.
        case GROUP_MAP_STARTED:
            if ("entry".equals(localName) && uri.isEmpty()) {
                setState(State.ENTRY_STARTED);
            } else {
                throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedStartEntryError", localName), this);
            }
            break;
        case ENTRY_STARTED:
            if ("key".equals(localName) && uri.isEmpty()) {
                // The key element is not forwarded here, because its name is the key text, which
                // only arrives later in characters().
                setState(State.KEY_STARTED);
                // Delay key start event until key value known
                _mapStack.peek()._keyAttributes = attributes;
                _mapStack.peek()._keyText.setLength(0);
            } else if ("value".equals(localName) && uri.isEmpty()) {
                // Value without key: open a generated dummy key.
                startDummyKey();
                setState(State.VALUE_STARTED);
                if (isGroupMap()) {
                    // Start inner map
                    startNewGroupMap(uri, localName, qName);
                }
            } else {
                throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedStartKeyError", localName), this);
            }
            break;
        // A key holds only text, so any child element is rejected.
        case KEY_STARTED:
            throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedKeyValueError", localName), this);
        case KEY_ENDED:
        // Another value is accepted after the previous one ended. Its content goes under the same
        // key element, which stays open until the entry ends.
        case VALUE_ENDED:
            if ("value".equals(localName) && uri.isEmpty()) {
                // The outer map's state must be set before the inner context is pushed, or
                // setState() would change the inner map. When the value is itself a map, the value
                // element is not forwarded, so its entries become children of the key element.
                setState(State.VALUE_STARTED);
                if (isGroupMap()) {
                    // Start inner map
                    startNewGroupMap(uri, localName, qName);
                }
            } else {
                throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedStartValueError", localName), this);
            }
            break;
        // The next entry reuses the same MapContext: its key fields are overwritten and the dummy
        // key counter keeps counting.
        case ENTRY_ENDED:
            if ("entry".equals(localName) && uri.isEmpty()) {
                // Reuse same map
                setState(State.ENTRY_STARTED);
            } else {
                throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedStartEntryError", localName), this);
            }
            break;
        // There is no break: after the element is recorded, control falls through so it is also
        // forwarded.
        case VALUE_STARTED:
            // Track elements inside the value so its end can be recognized, then pass them on.
            _mapStack.peek()._valueStack.push(localName);
        // Also reached when no map is open (PASSTHROUGH). A matching element gets a new context
        // first, but the map element itself is still forwarded under its own name; only its
        // children are rewritten.
        default:
            // Inside value section, let delegated writer do its job.
            // Observe inner maps
            if (isGroupMap()) {
                startNewGroupMap(uri, localName, qName);
            }
            _xmlSaxWriter.startElement(uri, localName, qName, attributes);
            break;
        }
    }

    /**
     * Start a new group map context.
     */
    private void startNewGroupMap(String uri, String localName, String qName) {
        MapContext mapContext = new MapContext();
        mapContext._state = State.GROUP_MAP_STARTED;
        mapContext._mapUri = uri;
        mapContext._mapLocalName = localName;
        mapContext._mapPrefix = StringUtils.getPrefix(qName);
        _mapStack.push(mapContext);
    }

    /**
     * Check whether the current path is a group map path
     */
    private boolean isGroupMap() {
        return _groupMapPaths.contains(_xpathLocation.get());
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        switch (getState()) {
        // Text between entries, around a key and after a value is dropped.
        case GROUP_MAP_STARTED:
        case ENTRY_STARTED:
        case KEY_ENDED:
        case ENTRY_ENDED:
        case VALUE_ENDED:
            // Ignore
            break;
        // The key text is collected; it becomes the name of the key element, which is opened at
        // the key end tag with the attributes saved at the key start tag.
        case KEY_STARTED:
            _mapStack.peek()._keyText.append(ch, start, length);
            break;
        default:
            _xmlSaxWriter.characters(ch, start, length);
            break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (getState()) {
        case GROUP_MAP_STARTED:
        case ENTRY_ENDED:
            // Expect the end of the map element
            MapContext mapContext = _mapStack.peek();
            // A map ends only on its own element name and URI.
            if (mapContext._mapLocalName.equals(localName) && uri.equals(mapContext._mapUri)) {
                _mapStack.pop();
                // After the pop, the same end tag is re-dispatched under the enclosing state. The
                // return skips the location pop, since the recursive call has already done it.
                endElement(uri, localName, qName);
                return;
            } else {
                throw new SaxWriterException(
                        Messages.getMessage("XmlSaxGroupMapWriter.ExpectedEndMapError", mapContext._mapLocalName, localName), this);
            }
        case KEY_STARTED:
            // Got key end element
            if ("key".equals(localName) && uri.isEmpty()) {
                String keyText = _mapStack.peek()._keyText.toString();
                if (keyText.length() > 0) {
                    startKey(keyText.toCharArray(), 0, keyText.length());
                }
                setState(State.KEY_ENDED);
            } else {
                throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedEndKeyError", localName), this);
            }
            break;
        case KEY_ENDED:
            // Got entry end element, key without value
            if ("entry".equals(localName) && uri.isEmpty()) {
                // An entry with a key but no value closes the key element empty.
                endKey();
                setState(State.ENTRY_ENDED);
            } else {
                throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedEndEntryError", localName), this);
            }
            break;
        case VALUE_STARTED:
            // Only an unqualified value end tag met with an empty value stack closes the value. An
            // element named value nested inside the value is passed on.
            if ("value".equals(localName) && uri.isEmpty() && _mapStack.peek()._valueStack.isEmpty()) {
                setState(State.VALUE_ENDED);
            } else {
                // Inside value section, let delegated writer do its job
                _mapStack.peek()._valueStack.pop();
                _xmlSaxWriter.endElement(uri, localName, qName);
            }
            break;
        case VALUE_ENDED:
            // Got entry end element
            if ("entry".equals(localName) && uri.isEmpty()) {
                // The key element is closed at the entry end, not the value end, so every value in
                // the entry lands inside it.
                endKey();
                setState(State.ENTRY_ENDED);
            } else {
                throw new SaxWriterException(Messages.getMessage("XmlSaxGroupMapWriter.ExpectedEndEntryError", localName), this);
            }
            break;
        default:
            // Inside value section, let delegated writer do its job
            _xmlSaxWriter.endElement(uri, localName, qName);
            break;
        }
        // Runs for swallowed elements too, keeping the location in step with every start tag.
        _xpathLocation.endElement();
    }

    private void startKey(char[] ch, int start, int length) throws SAXException {
        MapContext mapContext = _mapStack.peek();
        // The key text is escaped for use as an element name, and the key element takes the map's
        // URI and prefix.
        mapContext._keyLocalName = XmlUtils.escapeTag(new String(ch, start, length));
        mapContext._keyUri = mapContext._mapUri;
        mapContext._keyQName = StringUtils.addPrefix(mapContext._keyLocalName, mapContext._mapPrefix);
        _xmlSaxWriter.startElement(mapContext._keyUri, mapContext._keyLocalName, mapContext._keyQName, mapContext._keyAttributes);
    }

    private void endKey() throws SAXException {
        MapContext mapContext = _mapStack.peek();
        _xmlSaxWriter.endElement(mapContext._keyUri, mapContext._keyLocalName, mapContext._keyQName);
    }

    /**
     * Generated names run _1, _2, ... per map context. Because the context is reused, they keep
     * counting across entries of the same map. They have no namespace and no attributes.
     */
    private void startDummyKey() throws SAXException {
        MapContext mapContext = _mapStack.peek();
        int counter = mapContext._dummyMapKeyCounter + 1;
        String dummyKey = "_" + counter;
        mapContext._keyLocalName = dummyKey;
        mapContext._keyUri = "";
        mapContext._keyQName = dummyKey;
        mapContext._keyAttributes = new AttributesImpl();
        _xmlSaxWriter.startElement(mapContext._keyUri, mapContext._keyLocalName, mapContext._keyQName, mapContext._keyAttributes);
        // The counter advances only after the delegate has accepted the start tag.
        mapContext._dummyMapKeyCounter = counter;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        _xmlSaxWriter.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        // The location restarts with each document.
        _xpathLocation.clear();
        _xmlSaxWriter.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        _xmlSaxWriter.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        _xmlSaxWriter.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        _xmlSaxWriter.endPrefixMapping(prefix);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        _xmlSaxWriter.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        _xmlSaxWriter.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        _xmlSaxWriter.skippedEntity(name);
    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler handler) {
        _xmlSaxWriter.setErrorHandler(handler);
    }

    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _xmlSaxWriter.getErrorHandler();
    }

    @Override
    public RepConfiguration getRepConfiguration() {
        return _xmlSaxWriter.getRepConfiguration();
    }

    /**
     * PASSTHROUGH is never stored; getState() returns it whenever no map is open.
     */
    private enum State {
        PASSTHROUGH, GROUP_MAP_STARTED, ENTRY_STARTED, KEY_STARTED, KEY_ENDED, VALUE_STARTED, VALUE_ENDED, ENTRY_ENDED
    }

    /**
     * There is one context per open group map, with the innermost on top of _mapStack. The key
     * fields describe the entry currently being written.
     */
    private class MapContext {

        /** State of this group map */
        State _state;

        String _mapUri;

        String _mapLocalName;

        String _mapPrefix;

        /** Keep path relative to current map value so we know when to end it */
        Stack<String> _valueStack = new Stack<>();

        /**
         * Held from the key start tag until the key text arrives.
         */
        Attributes _keyAttributes;

        /** Key text collected until the key end tag. */
        StringBuilder _keyText = new StringBuilder();

        String _keyUri;

        String _keyLocalName;

        String _keyQName;

        /** Counter for generated dummy keys. */
        int _dummyMapKeyCounter;
    }

    private State getState() {
        return _mapStack.isEmpty() ? State.PASSTHROUGH : _mapStack.peek()._state;
    }

    /**
     * Only valid while a map is open.
     */
    private void setState(State state) {
        if (_mapStack.isEmpty()) {
            throw new IllegalArgumentException();
        }
        _mapStack.peek()._state = state;
    }

    @Override
    public String reportStatus() {
        return _xmlSaxWriter.reportStatus();
    }

}
