/*
 * Turns EDI input into SAX events. parse(Source) runs parseProlog, which builds the parser through
 * createParser, opens a character reader in the configured encoding and starts the document. The
 * parser then reads the input and calls back the loop, segment and element methods here, because
 * this object is both its event handler and its error handler. Each start and end first copies the
 * parser's offset, line and column into this reader's own locator. parseEpilog closes the document
 * and nulls the schema, configuration, parser and reader, so an instance serves a single parse.
 */
package org.talend.transform.io.edi;

import java.io.IOException;
import java.io.Reader;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxCharacterReader;
import org.talend.transform.io.edi.model.EdiCompositeElement;
import org.talend.transform.io.edi.model.EdiDateElement;
import org.talend.transform.io.edi.model.EdiDateTimeElement;
import org.talend.transform.io.edi.model.EdiElement;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiModel;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSimpleElement;
import org.talend.transform.io.edi.model.EdiTimeElement;
import org.talend.transform.io.edi.parser.EdiLocator;
import org.talend.transform.io.edi.parser.EdiLocatorImpl;
import org.talend.transform.io.edi.parser.EdiParsedSegment;
import org.talend.transform.io.edi.parser.EdiParser;
import org.talend.transform.io.edi.parser.EdiParserException;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class EdiSaxReaderBase extends AbstractSaxCharacterReader implements EdiSaxReader {

    private static final Logger _log = LoggerFactory.getLogger(EdiSaxReaderBase.class);

    /**
     * Attribute name that carries the qualifier index on elements started with one;
     * startSaxElement always pairs it with __talendQualFieldPos.
     */
    private static final String QUALIFIER_INDEX_ATTR = "__osdtQualElemIndex";

    private Schema _avroSchema;

    private EdiConfiguration _config;

    private EdiParser _parser;
    private Reader _reader;

    /**
     * Set after the first segment ends; parseEpilog uses it to reject input where loops started
     * but no segment was ever completed.
     */
    private boolean _segmentProduced;

    /** Set once any loop, the root first, has started. */
    private boolean _loopStarted;

    /**
     * The schema is used here only for its name in the debug logs, and the configuration supplies
     * the encoding and the root loop; nothing is opened until parse.
     */
    public EdiSaxReaderBase(Schema s, EdiConfiguration conf) {
        _avroSchema = s;
        _config = conf;
    }

    @Override
    public void parse(Source src) throws IOException, SAXException {
        String schemaName = _avroSchema.getName();

        _log.debug("Parsing " + schemaName + " started");
        long startTime = System.currentTimeMillis();

        // Order matters: the prolog creates the parser and reader that parse() uses, and the
        // epilog then nulls them along with the schema, so this method runs once per instance.
        parseProlog(src); // set up source reader and writer
        parse(); // parse input and produce SAX events
        parseEpilog(); // clean up

        long endTime = System.currentTimeMillis();

        _log.debug("Parsing " + schemaName + " end. Duration " + (endTime - startTime) + "ms");
    }

    /**
     * Parse the document, issuing SAX events
     */
    protected void parse() throws IOException, SAXException {
        // Passes this object twice, as event handler and error handler, so parser callbacks land
        // in the start/end and warning/error methods below. An EdiParserException, including one
        // raised from error() or from a failed SAX call, is rethrown as the checked
        // EdiSaxReaderException, keeping its path, error number and location.
        try {
            _parser.parse(_reader, this, this);
        } catch (EdiParserException e) {
            throw new EdiSaxReaderException(e, e.getIdentifyingPath(), e.getErrorNum(), e.getLocation());
        }
    }

    /**
     * Do before parsing the content
     */
    protected void parseProlog(Source source) throws SAXException {
        _readerLocation = new EdiLocatorImpl();

        // XXX should this be set by the parser ?
        setLocation(0L, 1L, 1L);

        // Subclasses supply the parser; it is kept for location syncing, error locations,
        // getParsedSegment and sequenceIdToIndex.
        _parser = createParser();

        // TODO support DTDHandler, EntityResolver
        _reader = getReader(source, _config.getEncodingOrDefault());

        _readerLocation.setSystemId(getSystemId());
        _readerLocation.setPublicId(getPublicId());

        // The document and parent elements are opened before any parser callback and are closed in
        // reverse order by parseEpilog.
        startDocument();
        startParentElements();
    }

    public abstract EdiParser createParser();

    /**
     * Do after parsing the content
     */
    protected void parseEpilog() throws SAXException {

        // When the configuration comes from EdiSaxReaderFactory.createRepConfiguration, this is
        // the loop built from the Avro schema.
        EdiLoop rootLoop = _config.getLoop();

        // If the parser started no loop, nothing was emitted, so an empty root loop is written and
        // the output still has its root element.
        if (!_loopStarted) {
            // no input was read: emit an empty root loop
            startLoop(rootLoop);
            endLoop(rootLoop);
        } else if (!_segmentProduced) {
            throw new EdiSaxReaderException(Messages.getMessage("EdiSaxReader.UnrecognizedContent",
                    _reader.toString()), rootLoop.getIdentifyingPath(), 601, this);
        }

        endParentElements();
        endDocument();

        // Cleared so the instance keeps no references after parsing; it also means
        // getParsedSegment and sequenceIdToIndex only work while the parse is running.
        _avroSchema = null;
        _reader = null;
        _parser = null;
        _config = null;
    }

    // -----

    @Override
    public void startLoop(EdiLoop loop) {
        // Recorded for every loop, so parseEpilog knows the parser emitted a root loop and must
        // not add an empty one.
        _loopStarted = true;
        startSaxElement(loop, loop.getQualifierIndex());
    }

    @Override
    public void startSegment(EdiSegment segment) {
        startSaxElement(segment, segment.getQualifierIndex());
    }

    @Override
    public void endSegment(EdiSegment segment) {
        endSaxElement(segment);

        // Set only after the end tag, so a segment the parser starts but never ends does not count
        // for the check in parseEpilog.
        _segmentProduced = true;
    }

    @Override
    public void startSimpleElement(EdiSimpleElement element) {
        startSaxElement(element, element.getQualifierIndex());
    }

    @Override
    public void setSimpleElementValue(EdiSimpleElement element, String value) {
        // XXX should we set values only for qualifiers that will be selected later ?
        // should conversion be made on pull ?

        try {
            // Date, time and date-time values are rewritten to ISO form. Any exception, including
            // one from a null value, becomes a warning, and the return below skips the characters,
            // so no text is written for this element.
            value = convertIfNeeded(element, value);
        } catch (Exception e) {
            // not failable. just display a warning
            convertionWarning(element, value, e);
            return;
        }

        saxCharacters(element, value);
    }

    @Override
    public void endSimpleElement(EdiSimpleElement element) {
        endSaxElement(element);
    }

    @Override
    public void startCompositeElement(EdiCompositeElement composite) {
        startSaxElement(composite, composite.getQualifierIndex());
    }

    @Override
    public void endCompositeElement(EdiCompositeElement composite) {
        endSaxElement(composite);
    }

    @Override
    public void endLoop(EdiLoop loop) {
        endSaxElement(loop);
    }

    // --- error handling

    @Override
    public void warning(String msg, String identifyingPath, int errorNum, EdiLocator ediLocator) {
        // Warnings never stop parsing: with no handler, or with a handler that throws, the message
        // is only logged together with the locator's text.
        ErrorHandler eh = getErrorHandler();
        if (eh == null) {
            _log.warn(msg + " @" + ediLocator.toString());
        } else {
            try {
                eh.warning(new EdiSaxReaderException(msg, identifyingPath, errorNum, ediLocator));
            } catch (SAXException e) {
                _log.warn(msg + " @" + ediLocator.toString());
            }
        }
    }

    @Override
    public void error(String msg, String identifyingPath, int errorNum, EdiLocator ediLocator) {
        // Unlike warning, a handler that throws is turned into an unchecked EdiParserException,
        // which unwinds the parser and is rethrown from parse() as EdiSaxReaderException; with no
        // handler the error is only logged and parsing goes on.
        ErrorHandler eh = getErrorHandler();
        if (eh == null) {
            _log.error(msg + " @" + ediLocator.toString());
        } else {
            try {
                eh.error(new EdiSaxReaderException(msg, identifyingPath, errorNum, ediLocator));
            } catch (SAXException e) {
                throw new EdiParserException(e, identifyingPath, errorNum, ediLocator);
            }
        }
    }

    // --- location handling

    protected void startSaxElement(String elName, String id) {
        // String-named variant for subclasses; SAX failures are wrapped with error number 217 and
        // the parser as locator, so they reach parse() as EdiSaxReaderException.
        try {
            syncWithParserLocation();
            startElement(elName); // actually, this might be completely overkill...
        } catch (SAXException e) { // should not happen....

            // FIXME which exception do we throw ? test this ! this is still _true_ in many places
            throw new EdiParserException(e, id, 217, _parser);
        }
    }

    private void startSaxElement(EdiModel ele, int qualifierIndex) {
        try {
            syncWithParserLocation();

            // -1 means no qualifier, which gives a plain element. Otherwise the element gets two
            // CDATA attributes: for example, qualifier index 2 at position 3 within its parent
            // gives __osdtQualElemIndex="2" and __talendQualFieldPos="3".
            if (qualifierIndex == -1) {
                startElement(ele.getName());
            } else {
                AttributesImpl attrs = new AttributesImpl();
                attrs.addAttribute("", QUALIFIER_INDEX_ATTR, QUALIFIER_INDEX_ATTR, "CDATA", Integer.toString(qualifierIndex));
                attrs.addAttribute("", "__talendQualFieldPos", "__talendQualFieldPos", "CDATA",
                        Integer.toString(ele.getPositionWithinParent()));
                startElement(ele.getName(), attrs);
            }

        } catch (SAXException e) { // should not happen....
            throw new EdiParserException(e, ele.getIdentifyingPath(), 217, _parser);
        }
    }

    private void endSaxElement(EdiModel ele) {
        endSaxElement(ele.getName(), ele.getIdentifyingPath());
    }

    /**
     * Syncs the locator before closing, so SAX consumers see the parser's position at the end
     * event.
     */
    protected void endSaxElement(String elName, String id) {
        try {
            syncWithParserLocation();
            endElement(elName); // actually, this might be completely overkill...
        } catch (SAXException e) { // should not happen....
            throw new EdiParserException(e, id, 217, _parser);
        }
    }

    protected void saxCharacters(EdiElement ele, String value) {
        saxCharacters(ele.getName(), ele.getIdentifyingPath(), value);
    }

    /**
     * Unlike starts and ends, text does not resync the locator; it keeps the position set at the
     * element's start.
     */
    protected void saxCharacters(String eledName, String id, String value) {
        try {
            characters(eledName, value);
        } catch (SAXException e) { // should not happen....
            throw new EdiParserException(e, id, 217, _parser);
        }
    }

    /**
     * The format is picked from the value length alone, and the converter then rewrites the text;
     * other simple elements pass through unchanged. A null value fails on length() and is handled
     * by the caller as a conversion warning.
     */
    private String convertIfNeeded(EdiSimpleElement ele, String value) {
        // XXX are we always given a null terminated string ?
        if (ele instanceof EdiDateElement) {
            return EdiDateConverter.asISODateString(value, EdiDateElement.DateFormat.from(value.length()));
        } else if (ele instanceof EdiDateTimeElement) {
            return EdiDateConverter.asISODateTimeString(value, EdiDateTimeElement.DateTimeFormat.from(value.length()));
        } else if (ele instanceof EdiTimeElement) {
            return EdiDateConverter.asISOTimeString(value, EdiTimeElement.TimeFormat.from(value.length()));
        } else {
            return value;
        }
    }

    // warnings
    public void convertionWarning(EdiSimpleElement ele, String value, Exception e) {
        // Reported as error 307 with the parser as locator, so the position is the parser's
        // current one rather than this reader's synced copy.
        warning(Messages.getMessage("EdiSaxReader.FailedConversion", value, ele.getName(), e.getMessage()),
                ele.getIdentifyingPath(), 307, _parser);
    }

    /**
     * Delegates to the parser, so it only works between parseProlog and parseEpilog; outside that
     * window _parser is null.
     */
    public EdiParsedSegment getParsedSegment() {
        return _parser.getParsedSegment();
    }

    /**
     * Same window as getParsedSegment: valid only while the parser exists.
     */
    public int sequenceIdToIndex(int index) {
        return _parser.sequenceIdToIndex(index);
    }

    // ---
    private EdiLocator _readerLocation;

    /**
     * All of these locator getters and setters read or write _readerLocation, which is null until
     * parseProlog creates it.
     */
    @Override
    public String getPublicId() {
        return _readerLocation.getPublicId();
    }

    @Override
    public String getSystemId() {
        return _readerLocation.getSystemId();
    }

    @Override
    public long getLongLine() {
        return _readerLocation.getLongLine();
    }

    @Override
    public long getLongColumn() {
        return _readerLocation.getLongColumn();
    }

    @Override
    public int getLineNumber() {
        return _readerLocation.getLineNumber();
    }

    @Override
    public int getColumnNumber() {
        return _readerLocation.getColumnNumber();
    }

    @Override
    public void setLongLine(long l) {
        _readerLocation.setLongLine(l);
    }

    @Override
    public void setLongColumn(long c) {
        _readerLocation.setLongColumn(c);
    }

    @Override
    public long getOffset() {
        return _readerLocation.getOffset();
    }

    @Override
    public void setOffset(long l) {
        _readerLocation.setOffset(l);
    }

    @Override
    public String asString() {
        return _readerLocation.asString();
    }

    @Override
    public void setSystemId(String v) {
        _readerLocation.setSystemId(v);
    }

    @Override
    public void setPublicId(String v) {
        _readerLocation.setPublicId(v);
    }

    /**
     * Writes all three coordinates at once, so the locator never mixes the offset of one point
     * with the line or column of another.
     */
    public void setLocation(long offset, long line, long column) {
        _readerLocation.setOffset(offset);
        _readerLocation.setLongLine(line);
        _readerLocation.setLongColumn(column);
    }

    /**
     * Called before each SAX start and end, so the locator that SAX consumers and parseEpilog's
     * error read matches the parser's position at that event.
     */
    public void syncWithParserLocation() {
        setLocation(_parser.getOffset(), _parser.getLongLine(), _parser.getLongColumn());
    }

}
