package org.talend.transform.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes one element of the output only: the events of its ancestors' start and end, and all the
 * events inside the element, pass to the writer; everything else is dropped.
 * <p>
 * The element is given by its path, e.g. "/root/item", and by the indexes of its occurrence, one
 * 1-based index per step of the path, e.g. "1/3" for the third item of the first root; a missing
 * index means the first occurrence.
 * </p>
 */
public class SingleElemSaxWriter extends DefaultHandler implements SaxWriter {

    private final SaxWriter _writer;

    private final String[] _steps;

    private final int[] _indexes;

    /** Per step, the occurrences of that step seen under the matched parent. */
    private final int[] _counts;

    /** Number of elements now open. */
    private int _depth;

    /** Number of open elements, from the root, that lie on the selected path. */
    private int _matchedDepth;

    public SingleElemSaxWriter(SaxWriter writer, String outputSingleElemXPath, String outputSingleElemIndexedPath) {
        _writer = writer;
        String path = outputSingleElemXPath.startsWith("/") ? outputSingleElemXPath.substring(1) : outputSingleElemXPath;
        _steps = path.split("/");
        _indexes = new int[_steps.length];
        _counts = new int[_steps.length];
        String[] indexes = outputSingleElemIndexedPath == null || outputSingleElemIndexedPath.isEmpty() ? new String[0]
                : outputSingleElemIndexedPath.replaceFirst("^/", "").split("/");
        for (int i = 0; i < _steps.length; i++) {
            _indexes[i] = i < indexes.length ? Integer.parseInt(indexes[i].trim()) : 1;
        }
    }

    private boolean isInsideSelected() {
        return _matchedDepth == _steps.length;
    }

    @Override
    public void startDocument() throws SAXException {
        _writer.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        _writer.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        boolean forward = isInsideSelected();
        if (!forward && _matchedDepth == _depth && _steps[_depth].equals(name) && ++_counts[_depth] == _indexes[_depth]) {
            _matchedDepth++;
            forward = true;
        }
        _depth++;
        if (forward) {
            _writer.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (isInsideSelected()) {
            _writer.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        boolean forward = isInsideSelected() || _depth <= _matchedDepth;
        if (_depth == _matchedDepth) {
            // a matched element ends: its children are counted anew
            if (_depth < _steps.length) {
                _counts[_depth] = 0;
            }
            _matchedDepth--;
        }
        _depth--;
        if (forward) {
            _writer.endElement(uri, localName, qName);
        }
    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler errorHandler) {
        _writer.setErrorHandler(errorHandler);
    }

    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _writer.getErrorHandler();
    }

    @Override
    public RepConfiguration getRepConfiguration() {
        return _writer.getRepConfiguration();
    }
}
