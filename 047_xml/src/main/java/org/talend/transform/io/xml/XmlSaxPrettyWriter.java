package org.talend.transform.io.xml;

import java.util.Stack;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Write an XML file with a few twists:
 * <ul>
 * <li>Optionally output small human-readable indents on each line
 * <li>Optionally omit XML Declaration <code>&lt;?xml ... ?&gt;</code>
 * <li>Optionally suppress namespaces on element and attribute names; prefixes are then kept as
 * <code>prefix_name</code>
 * </ul>
 */
public class XmlSaxPrettyWriter extends DefaultHandler implements XmlSaxCommonWriter {
    /**
     * Records what content the current element has seen so far, which decides whether its end tag
     * goes on a new indented line.
     */
    enum State {
        /** have not yet seen anything significant */
        SEEN_NOTHING,
        /** have seen a child element */
        SEEN_ELEMENT,
        /** have seen character data */
        SEEN_DATA
    }

    private State state = State.SEEN_NOTHING; // current state
    /**
     * Holds the saved states of the enclosing elements, one per open element.
     */
    private Stack<State> stateStack = new Stack<>();

    private final XmlSaxCommonWriter _saxWriter;

    private final boolean _indent;

    private final int _indentCount;

    private final boolean _omitXMLDeclaration;

    private final boolean _suppressNamespaces;

    private int _depth;

    /**
     * Write an XML file with a few twists:
     * <ul>
     * <li>Optionally output small human-readable indents on each line
     * <li>Optionally omit XML Declaration <code>&lt;?xml ... ?&gt;</code>
     * <li>Optionally suppress namespaces
     * </ul>
     * 
     * XML you have:
     * <code>&lt;a ...&gt;&lt;b/&gt;&lt;c/&gt;&lt;/a&gt;</code> will be written out as:
     * <code>&lt;a ...&gt;</code> [indent]<code>&lt;b&gt;&lt;/b&gt;</code>
     * [indent]<code>&lt;c&gt;&lt;/c&gt;</code> <code>&lt;/a&gt;</code>
     * <p>
     * Constructor parameters:
     * <ul>
     * <li><code>saxWriter</code> the XmlSaxCommonWriter to use
     * <li><code>indent</code> whether to indent or not
     * <li><code>indentCount</code> how many spaces to indent per level (if <code>indent</code> is <code>true</code>)
     * <li><code>omitXMLDeclaration</code> whether to omit the XML Declaration <code>&lt;?xml ...?&gt;</code>.
     * <li><code>suppressNamespaces</code> whether to suppress namespaces for all attributes and element names (including
     * qualified names).
     * </ul>
     */
    public XmlSaxPrettyWriter(XmlSaxCommonWriter saxWriter, boolean indent, int indentCount, boolean omitXMLDeclaration,
            boolean suppressNamespaces) {
        this._saxWriter = saxWriter;
        this._indent = indent;
        this._indentCount = indentCount;
        this._omitXMLDeclaration = omitXMLDeclaration;
        this._suppressNamespaces = suppressNamespaces;
    }

    @Override
    public void startDocument() throws SAXException {
        // The delegate's startDocument() is skipped entirely, so neither the declaration nor its
        // trailing newline is written.
        if (_omitXMLDeclaration) {
            // do nothing
        } else {
            _saxWriter.startDocument();
            newLine();
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // With suppression on, no prefix mapping reaches the delegate.
        if (_suppressNamespaces) {
            return;
        }
        _saxWriter.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        if (_suppressNamespaces) {
            return;
        }
        _saxWriter.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // SEEN_ELEMENT is saved rather than the current state. Once this child closes, the parent
        // counts as having element content, even if it had text before.
        stateStack.push(State.SEEN_ELEMENT);
        state = State.SEEN_NOTHING;

        // The root gets no leading newline; startDocument() has already written one after the
        // declaration.
        if (_depth > 0) { // this is not the root element
            newLine();
        }
        indent();
        if (_suppressNamespaces) {
            Attributes targetAtts = suppressNamespaces(atts);
            String targetLocalName = suppressPrefix(qName);
            // The element is written with no namespace URI and a name derived from qName alone;
            // localName is not used.
            _saxWriter.startElement("", targetLocalName, targetLocalName, targetAtts);
        } else {
            _saxWriter.startElement(uri, localName, qName, atts);
        }
        _depth++;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Decremented before indent() so that the end tag lines up with its start tag. With
        // indentCount 2, a child written at depth 1 gets 2 spaces both times.
        _depth--;

        // Only elements with child elements get a newline before the end tag. Empty and text-only
        // elements close on the same line.
        if (state == State.SEEN_ELEMENT) { // element content
            newLine();
            indent();
        } // else there is no content

        if (_suppressNamespaces) {
            String targetLocalName = suppressPrefix(qName);
            _saxWriter.endElement("", targetLocalName, targetLocalName);
        } else {
            _saxWriter.endElement(uri, localName, qName);
        }
        state = stateStack.pop();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        int i = 0;

        // Whitespace is dropped only until the first non-whitespace character in the element, and
        // again after each child. Whitespace-only chunks are dropped entirely, while trailing
        // whitespace passes through.
        if (state != State.SEEN_DATA) { // skip leading whitespace before data
            while (i < length && Character.isWhitespace(ch[start + i])) {
                i++;
            }
            if (i < length) {
                state = State.SEEN_DATA;
            }
        }
        if (i < length) {
            _saxWriter.characters(ch, start + i, length - i);
        }
    }

    private void indent() throws SAXException {
        // The root level gets no indent. For example, indentCount 4 at depth 3 gives 12 spaces.
        if (_indent && _indentCount > 0 && _depth > 0) {
            int n = _indentCount * _depth;
            char[] ch = new char[n];
            for (int i = 0; i < n; i++) {
                ch[i] = ' ';
            }
            _saxWriter.characters(ch, 0, n);
        }
    }

    /**
     * Add a new line to the output
     * 
     * @throws SAXException
     */
    private void newLine() throws SAXException {
        if (_indent) {
            _saxWriter.characters("\n".toCharArray(), 0, 1);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        _saxWriter.setDocumentLocator(locator);
    }

    @Override
    public void endDocument() throws SAXException {
        _saxWriter.endDocument();

    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        _saxWriter.ignorableWhitespace(ch, start, length);

    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        _saxWriter.processingInstruction(target, data);

    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        _saxWriter.skippedEntity(name);

    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler handler) {
        _saxWriter.setErrorHandler(handler);
    }

    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _saxWriter.getErrorHandler();
    }

    @Override
    public RepConfiguration getRepConfiguration() {
        return _saxWriter.getRepConfiguration();
    }

    private Attributes suppressNamespaces(Attributes atts) {
        final AttributesImpl attributes = new AttributesImpl();
        final int len = atts.getLength();
        for (int i = 0; i < len; i++) {
            String qName = atts.getQName(i);
            final String localName = atts.getLocalName(i);
            final String uri = atts.getURI(i);
            // Namespace declarations given as attributes are dropped.
            if (qName.startsWith("xmlns:") || qName.equals("xmlns")) { // skip explicit attribute namespaces
                continue;
            }

            String effectiveQName = qName;

            // For Clark-notation names that have both a URI and a local name, a known prefix is
            // reapplied as prefix:local; otherwise only the local name is kept.
            if (qName.startsWith("{") || qName.contains("{")) { // Qualified qName
                if (uri != null && !uri.isEmpty() && localName != null && !localName.isEmpty()) {
                    String prefix = getPrefixForNamespace(uri);
                    if (prefix != null && !prefix.isEmpty()) {
                        effectiveQName = prefix + ":" + localName;
                    } else {
                        effectiveQName = localName;
                    }
                } else if (localName != null && !localName.isEmpty()) {
                    effectiveQName = localName;
                }
            }

            // Apply prefix suppression to the resolved effectiveQName
            String targetLocalName = suppressPrefix(effectiveQName);
            // The attribute's type and value are kept; only its name is rewritten.
            attributes.addAttribute("", targetLocalName, targetLocalName, atts.getType(i), atts.getValue(i));
        }
        return attributes;
    }

    private String getPrefixForNamespace(String uri) {
        if ("http://www.w3.org/2001/XMLSchema-instance".equals(uri)) {
            return "xsi";
        }
        return null;
    }

    /**
     * Examples: "ns1:a" gives "ns1_a". Any prefix starting with "default", as in "default:a" or
     * "default2:a", is dropped, giving "a". "{urn:x}a" gives "a", while "a" and ":a" are
     * unchanged.
     */
    private String suppressPrefix(String qName) {
        String finalQName = qName;
        if (qName.startsWith("{")) { // Clark-notation QName: keep the part after the closing brace
            int closeBrace = qName.indexOf('}');
            // A closing brace with nothing after it leaves the name as is.
            if (closeBrace > 0 && closeBrace < qName.length() - 1) {
                finalQName = qName.substring(closeBrace + 1);
            }
        }
        // A remaining colon means a prefixed name.
        int pos = finalQName.indexOf(':');
        if (pos > 0) {
            String prefix = finalQName.substring(0, pos);
            String localName = finalQName.substring(pos + 1);
            if (prefix.startsWith("default")) {
                return localName;
            }
            return prefix + "_" + localName;
        }
        return finalQName; // Return as is (no prefix)
    }

    @Override
    public String reportStatus() {
        return _saxWriter.reportStatus();
    }
}
