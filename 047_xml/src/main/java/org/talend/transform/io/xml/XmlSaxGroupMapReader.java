/*
 * SAX filter between an XmlSaxReader and the downstream content handler that rewrites the children
 * of configured group-map elements. Inside a group map, a child <foo>...</foo> is passed on as
 * <entry><key>foo</key><value>...</value></entry>. It tracks the element path of the input, and a
 * stack of GroupMapContext holds one open group map per nesting level, with its state and the
 * location of the child being rewritten. It also serves as the downstream Locator, reporting line
 * and column snapshots taken before forwarded events. The SaxReader settings pass straight to the
 * wrapped reader.
 */
package org.talend.transform.io.xml;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.Source;

import org.talend.transform.io.SaxReader;
import org.talend.transform.io.XPathLocationBuilder;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class XmlSaxGroupMapReader extends XMLFilterImpl implements SaxReader, Locator {

    public static final Attributes EMPTY_ATTR = new AttributesImpl();

    /**
     * Location with a single empty step. It is matched against nested keys right after an entry
     * opens, and it fits only the "" key, which splits into one empty step.
     */
    private static final XPathLocationBuilder EMPTY_XPATH = new XPathLocationBuilder().startElement("");

    private final XmlSaxReader _target;

    private final List<XmlSaxGroupMap> _topGroupMaps;

    private Locator _locator;

    /**
     * Position snapshot refreshed only by alignLocation, so a synthetic event reports the last
     * snapshot taken.
     */
    private int _lineNumber;

    private int _columnNumber;

    private final XPathLocationBuilder _xpathLocation = new XPathLocationBuilder();

    /**
     * One context per open group map, innermost on top; an empty stack means pass-through.
     */
    private Stack<GroupMapContext> _groupMapContexts = new Stack<>();

    public XmlSaxGroupMapReader(XmlSaxReader parent, List<String> groupMapPaths) {
        super(parent);

        _target = parent;

        // Built once here from a copy of the paths, so the group-map tree is fixed for this
        // reader.
        _topGroupMaps = XmlSaxGroupMap.build(groupMapPaths);
    }

    @Override
    public void startDocument() throws SAXException {

        // The element path is cleared at each document start so that a reused reader begins at the
        // root.
        _xpathLocation.clear();

        startDocumentAlign();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

    	_xpathLocation.startElement(localName);

    	switch (getState()) {
    	case GROUP_MAP:
    	{
    		// The child element itself is not passed on; the entry, key and value events stand in
    		// for it.
    		startGroupMapEntry(localName);
    		// Only a nested map at the empty key applies here, and it makes this child's value a
    		// group map of its own.
    		XmlSaxGroupMap matchingNestedGroupMap = matchNestedGroupMap(EMPTY_XPATH);
    		if (matchingNestedGroupMap != null) {
    			startGroupMap(matchingNestedGroupMap);
    		}
    		break;
    	}
    	default:
    	{
    		// With no open group map, this compares the full path against the top-level paths.
    		// Inside an entry, it compares the ending of the path against the enclosing map's
    		// nested keys. Either way, the matching element itself is still passed on below.
    		XmlSaxGroupMap matchingGroupMap = matchGroupMap(_xpathLocation);
    		if (matchingGroupMap != null) {
    			startGroupMap(matchingGroupMap);
    		}
    		startElementAlign(uri, localName, qName, atts);
    	}
    	}
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        charactersAlign(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    	switch (getState()) {
    	case GROUP_MAP:
    		// This is the group-map element closing, so its context is popped. If that element was
    		// also the entry child of an enclosing map, its end tag closes that map's value and
    		// entry instead of being passed on. A null key path after the last pop never matches.
    		if (_xpathLocation.get().equals(getGroupMapPath())) {
        		endGroupMap();
	    		if (_xpathLocation.get().equals(getKeyPath())) {
	    			endGroupMapEntry();
	    		} else {
	    			endElementAlign(uri, localName, qName);
	    		}
    		} else {
    			endElementAlign(uri, localName, qName);
    		}
    		break;
    	case GROUP_MAP_ENTRY:
    		// The entry's child element closes, so </value></entry> are emitted in place of its
    		// own end tag; deeper end tags pass through.
    		if (_xpathLocation.get().equals(getKeyPath())) {
    			endGroupMapEntry();
    		} else {
    			endElementAlign(uri, localName, qName);
    		}
    		break;
    	default:
    		endElementAlign(uri, localName, qName);
    		break;
    	}

    	// The path is popped last, so the comparisons above still see the closing element's path.
    	_xpathLocation.endElement();
    }

    // Group map utilities

    private XmlSaxGroupMap matchGroupMap(XPathLocationBuilder xpathLocation) {

    	// Top-level group maps are matched only when no group map is open; inside one, only its
    	// nested keys apply.
    	if (_groupMapContexts.isEmpty()) {
    		return _topGroupMaps.stream()
    				.filter(gm -> gm.getPath().equals(xpathLocation.get()))
    				.findAny()
    				.orElse(null);
    	} else {
    		return matchNestedGroupMap(xpathLocation);
    	}
    }

    private XmlSaxGroupMap matchNestedGroupMap(XPathLocationBuilder xpathLocation) {
    	GroupMapContext mc = _groupMapContexts.peek();
    	if (mc.hasNestedGroupMaps()) {
    		// If several keys match, findAny returns one of them.
    		return mc.getNestedGroupMaps().entrySet().stream()
    				.filter(en -> isNestedGroupMap(en.getKey(), xpathLocation))
    				.findAny()
    				.map(en -> en.getValue())
    				.orElse(null);
    	}
    	return null;
    }

    private boolean isNestedGroupMap(final String rPath, XPathLocationBuilder xpathLocation) {

    	// Matches the rPath steps against the last steps of the location. For "b/c" and a 5-step
    	// location ending in b, c: i=0 checks step 3 against "b" and i=1 checks step 4 against
    	// "c", so it matches. A negative j rejects keys longer than the location.
    	String[] steps = rPath.split("/");

    	for (int i = 0; i < steps.length; i++) {

    		int j = xpathLocation.size() - steps.length + i;
    		if (j < 0 || !xpathLocation.get(j).equals(steps[i])) {
    			return false;
    		}
    	}

    	return true;
    }

    private void startGroupMap(XmlSaxGroupMap gm)
    {
     	// The context records the location of the element that opened the map, and endElement
     	// compares against it to know when the map closes.
     	GroupMapContext mc = new GroupMapContext(_xpathLocation.get(), gm);
     	_groupMapContexts.push(mc);
    }

    private void endGroupMap() {
    	_groupMapContexts.pop();
    }

    private void startGroupMapEntry(String key) throws SAXException {
    	// The synthetic elements carry no namespace and no attributes, and the key text is the
    	// child's local name. The entry and key start events report the previous snapshot, because
    	// the location is refreshed only before the key text.
    	super.startElement("", "entry", "entry", EMPTY_ATTR);
    	super.startElement("", "key", "key", EMPTY_ATTR);
    	alignLocation();
    	super.characters(key.toCharArray(), 0, key.length());
    	super.endElement("", "key", "key");
    	super.startElement("", "value", "value", EMPTY_ATTR);
    	// Records the child's location so endElement can tell the child's end tag from deeper
    	// ones.
    	setKeyPath(_xpathLocation.get());
    	setState(State.GROUP_MAP_ENTRY);
    }

    private void endGroupMapEntry() throws SAXException {
    	// Shifts the column reported for the synthetic </value> back by 2, but only when it is
    	// above 2, so it stays positive. The following alignLocation restores the parser's column
    	// for </entry>.
    	if (_columnNumber > 2) {
    		_columnNumber -= 2;
    	}
    	super.endElement("", "value", "value");
    	alignLocation();
    	super.endElement("", "entry", "entry");
    	setState(State.GROUP_MAP);
    }

    /**
     * PASSTHROUGH is only derived from an empty stack and never stored. GROUP_MAP waits for the
     * map's next child, and GROUP_MAP_ENTRY is inside a child rewritten as an entry.
     */
    private enum State {

    	PASSTHROUGH,
    	GROUP_MAP,
    	GROUP_MAP_ENTRY
    }

    private State getState() {
    	return _groupMapContexts.isEmpty() ? State.PASSTHROUGH : _groupMapContexts.peek()._state;
    }

    private void setState(State state) {
    	if (_groupMapContexts.isEmpty()) {
    		// Setting state needs an open group map; with none, this throws.
    		throw new IllegalArgumentException();
    	}
    	_groupMapContexts.peek()._state = state;
    }

    private String getKeyPath() {
    	return _groupMapContexts.isEmpty() ? null : _groupMapContexts.peek()._keyPath;
    }

    private void setKeyPath(String key) {
    	if (_groupMapContexts.isEmpty()) {
    		throw new IllegalArgumentException();
    	}
    	_groupMapContexts.peek()._keyPath = key;
    }

    private String getGroupMapPath()
    {
    	return _groupMapContexts.isEmpty() ? null : _groupMapContexts.peek()._groupMapPath;
    }

    /**
     * Holds the state of one open group map. _keyPath is overwritten at each new entry, so it
     * always refers to the latest child rewritten as an entry.
     */
    class GroupMapContext {

    	final String _groupMapPath;
    	final XmlSaxGroupMap _groupMap;
    	State _state = State.GROUP_MAP;
    	String _keyPath;

    	GroupMapContext(String groupMapPath, XmlSaxGroupMap groupMap) {
    		_groupMapPath = groupMapPath;
    		_groupMap = groupMap;
		}

    	Map<String,XmlSaxGroupMap> getNestedGroupMaps() { return _groupMap.getNestedGroupMaps(); }

    	public boolean hasNestedGroupMaps() {
			if (_groupMap.getNestedGroupMaps() != null) {
				return true;
			}
    		return false;
		}
    }

    // SaxReader

    @Override
    public SaxReader setXmlNamespace(String xmlNamespace) {
        // The SaxReader calls are forwarded unchanged to the wrapped reader; the group-map
        // rewriting applies only to SAX events flowing through this filter.
        _target.setXmlNamespace(xmlNamespace);
        return this;
    }

    @Override
    public String getXmlNamespace() {
        return _target.getXmlNamespace();
    }

    @Override
    public SaxReader setXmlNamespacePrefix(String xmlNamespacePrefix) {
        _target.setXmlNamespacePrefix(xmlNamespacePrefix);
        return this;
    }

    @Override
    public String getXmlNamespacePrefix() {
        return _target.getXmlNamespacePrefix();
    }

    @Override
    public void startElement(String localName) throws SAXException {
        _target.startElement(localName);
    }

    @Override
    public void endElement(String localName) throws SAXException {
        _target.endElement(localName);
    }

    @Override
    public void characters(String localName, String value) throws SAXException {
        _target.characters(localName, value);
    }

    @Override
    public void parse(Source input) throws IOException, SAXException {
        // Converts the Source and parses through the filter, so events from the wrapped reader
        // pass through the rewriting above.
        parse(SourceUtils.toInputSource(input));
    }

	@Override
	public SaxReader setRecordElementPathToRoot(String recordPathToRoot) {
		_target.setRecordElementPathToRoot(recordPathToRoot);
		return this;
	}

	@Override
	public String getRecordElementName() {
		return _target.getRecordElementName();
	}

	@Override
	public boolean isNoDocumentHandling() {
		return _target.isNoDocumentHandling();
	}

	@Override
	public void setNoDocumentHandling(boolean noDocumentHandling) {
		_target.setNoDocumentHandling(noDocumentHandling);
	}

	@Override
	public boolean isNoRootElementEvents() {
		return _target.isNoRootElementEvents();
	}

	@Override
	public void setNoRootElementEvents(boolean noRootElementEvents) {
		_target.setNoRootElementEvents(noRootElementEvents);
	}

    // xml Locator

    @Override
    public String getPublicId() {
        // The ids come live from the parser's locator, unlike the line and column, which are
        // snapshots.
        return _locator == null ? null : _locator.getPublicId();
    }

    @Override
    public String getSystemId() {
        return _locator == null ? null : _locator.getSystemId();
    }

    @Override
    public int getLineNumber() {
        return _lineNumber;
    }

    @Override
    public int getColumnNumber() {
        return _columnNumber;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        _locator = locator;
        alignLocation();
        // Downstream handlers receive this filter as their locator, so the positions they read are
        // the aligned snapshots.
        super.setDocumentLocator(this);
    }

    private void startDocumentAlign() throws SAXException {
        alignLocation();
        super.startDocument();
    }

    private void startElementAlign(String uri, String localName, String qName, Attributes atts) throws SAXException {
        alignLocation();
        super.startElement(uri, localName, qName, atts);
    }

    private void endElementAlign(String uri, String localName, String qName) throws SAXException {
        alignLocation();
        super.endElement(uri, localName, qName);
    }

    private void charactersAlign(char[] ch, int start, int length) throws SAXException {
        alignLocation();
        super.characters(ch, start, length);
    }

    private void alignLocation() {
        // Until a locator arrives, the line and column keep their last values, initially 0.
        if (_locator != null) {
            _lineNumber = _locator.getLineNumber();
            _columnNumber = _locator.getColumnNumber();
        }
    }
}
