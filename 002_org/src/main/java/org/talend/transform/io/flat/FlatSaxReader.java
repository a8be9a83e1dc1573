/*
 * Turns the element schema into a tree of FlatElemNode once, at construction, and then walks that
 * tree over the text on each parse. parse reads the whole source into memory and skips the
 * configured header lines. It then parses the root once per record, firing SAX events as elements
 * are found. _text, _pos and _recordStart form one shared cursor that parseNode, readDelimited,
 * parseOccurrences and the line helpers all move. Each value read goes through recordValue into
 * the per-record operand maps, and the eval methods pass those maps to the expression engine
 * through this same object as its context.
 */
package org.talend.transform.io.flat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaFlatUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractExprSaxReader;
import org.talend.transform.io.ExprReaderContext;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.utils.SourceUtils;
import org.talend.transform.runtime.common.CommonTypes;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;
import org.talend.transform.schema.SchemaExternalConstants;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads flat text as records, element by element as the schema describes them (the properties of
 * its types): an element starts with its initiator when it has one (absent otherwise), a group
 * reads its fields in order (a choice the first alternative present), a value takes its maximum
 * length when positional (or when its minimum and maximum lengths are equal and it has no
 * terminator), else runs up to its terminator, an initiator that may follow it, or the terminator
 * of an enclosing element; a release character makes the next one literal. A repeated element
 * occurs as long as its initiator is found (or until an enclosing stop), or as many times as its
 * loop count expression says; an element whose is-present expression is false is skipped. An
 * offset places an element from the start of its record. Records without terminator end at the end
 * of their line.
 */
public class FlatSaxReader extends AbstractExprSaxReader implements FlatExprInterpreter, ExprReaderContext {

    private final FlatConfiguration _config;
    private final FlatElemNode _root;
    /**
     * Values read so far in the current record, keyed by Avro location; cleared at each record
     * start so that expressions see only this record.
     */
    private final Map<String, Object> _operandValues = new HashMap<>();
    /**
     * Where each value started, counted from the record start rather than from the text start.
     */
    private final Map<String, Object> _operandOffsets = new HashMap<>();
    /**
     * Gives each child node its own increasing id; the root is built with the other constructor.
     */
    private int _nextId;
    private String _text;
    /**
     * Read position in _text, moved forward and sometimes back by the parse methods.
     */
    private int _pos;
    private int _recordStart;

    public FlatSaxReader(FlatConfiguration config, Schema schema) {
        _config = config;
        // The root takes the original name of the schema, and each location extends it, e.g. a
        // record Order gives /Order and its field id gives /Order/id.
        Schema record = AvroSchemaUtils.getMandatorySchema(schema);
        String name = AvroSchemaUtils.getOriginalName(record);
        _root = new FlatElemNode(name, name, "/" + name);
        setProperties(_root, record);
        addChildren(_root, record);
        // Runs after the whole tree is built, because isStop reads the stop lists this fills on
        // every node.
        StopListBuilder.build(_root);
        // The encoding readAll uses when the source gives bytes rather than characters.
        setEncoding(config.getEncoding());
    }

    private void addChildren(FlatElemNode node, Schema schema) {
        Schema s = AvroSchemaUtils.getInnerSchema(schema);
        // Each record field becomes a child in sequence order, and the child's subtree is built
        // right away.
        if (s.getType() == Schema.Type.RECORD) {
            node._groupType = FlatElemNode.GROUP_SEQUENCE;
            node._children = new ArrayList<>();
            for (Field field : s.getFields()) {
                String name = AvroSchemaUtils.getOriginalName(field);
                FlatElemNode child = new FlatElemNode(++_nextId, name, node, node._avroLoc + "/" + name);
                setProperties(child, field.schema());
                addChildren(child, field.schema());
            }
        } else if (AvroSchemaUtils.isChoice(s)) {
            node._groupType = FlatElemNode.GROUP_CHOICE;
            node._children = new ArrayList<>();
            for (Schema alternative : s.getTypes()) {
                if (alternative.getType() != Schema.Type.NULL) {
                    String name = AvroSchemaUtils.getOriginalName(AvroSchemaUtils.getItemSchema(alternative));
                    FlatElemNode child = new FlatElemNode(++_nextId, name, node, node._avroLoc + "/" + name);
                    setProperties(child, alternative);
                    addChildren(child, alternative);
                }
            }
        }
    }

    private static void setProperties(FlatElemNode node, Schema schema) {
        Schema s = AvroSchemaUtils.getInnerSchema(schema);
        boolean array = AvroSchemaUtils.isArrayOrOptionalArray(schema);
        // Arrays and optional elements may occur zero times, and arrays have no upper bound (-1);
        // a mandatory single element occurs exactly once.
        node._occurMinTimes = array || AvroSchemaUtils.isOptional(schema) ? 0 : 1;
        node._occurMaxTimes = array ? -1 : 1;
        String min = s.getProp(SchemaExternalConstants.MIN_OCCURS);
        String max = s.getProp(SchemaExternalConstants.MAX_OCCURS);
        // Explicit min and max occurs properties override those defaults, e.g. an array with
        // maxOccurs 3 ends up as 0 to 3.
        node._occurMinTimes = min == null ? node._occurMinTimes : Integer.parseInt(min);
        node._occurMaxTimes = max == null ? node._occurMaxTimes : Integer.parseInt(max);
        node._initiator = AvroSchemaFlatUtils.getInitiator(s);
        node._origInitiator = node._initiator;
        node._includeInitiator = AvroSchemaFlatUtils.isIncludeInitiator(s);
        node._terminator = AvroSchemaFlatUtils.getTerminator(s);
        node._origTerminator = node._terminator;
        node._includeTerminator = AvroSchemaFlatUtils.isIncludeTerminator(s);
        node._release = AvroSchemaFlatUtils.getRelease(s);
        node._startOffset = AvroSchemaFlatUtils.getOffset(s);
        node._column = AvroSchemaFlatUtils.getColumn(s);
        node._maxSize = AvroSchemaUtils.getMaxLength(s);
        String minLength = s.getProp(SchemaExternalConstants.MIN_LENGTH);
        // With no minimum length it is -1, which never equals a positive maximum, so the node
        // stays delimited unless the configuration is positional.
        node._minSize = minLength == null ? -1 : Integer.parseInt(minLength.trim());
        node._dataType = CommonTypes.toDataType(s);
        // Expressions may sit on the item type or on the array, and getProp checks both.
        node._isPresentExprAsText = getProp(schema, SchemaExpressionConstants.EXPRESSION_IS_PRESENT);
        node._loopCountExprAsText = getProp(schema, SchemaExpressionConstants.EXPRESSION_SET_LOOP_COUNT);
        node._isOperand = Boolean.parseBoolean(s.getProp(SchemaExpressionConstants.EXPRESSION_OPERAND));
    }

    /**
     * A property of the type of the values, else of the array of them.
     */
    private static String getProp(Schema schema, String key) {
        String value = AvroSchemaUtils.getInnerSchema(schema).getProp(key);
        return value == null ? AvroSchemaUtils.getMandatorySchema(schema).getProp(key) : value;
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        // The whole input is held in memory because offsets, columns and failed initiators move
        // the position back.
        _text = readAll(source);
        _pos = 0;
        // Each skipped line moves past its text and one line break, and the loop stops early at
        // the end of the input. Two skipped lines over "h1\nh2\nr1" leave the position at r1.
        for (int i = 0; i < _config.getNumRowsSkip() && _pos < _text.length(); i++) {
            _pos = lineEnd(_pos);
            skipLineBreak();
        }
        startDocument();
        startParentElements();
        while (_pos < _text.length()) {
            int start = _pos;
            // Start of the current record, which offsets and operand offsets are measured from.
            _recordStart = _pos;
            _operandValues.clear();
            _operandOffsets.clear();
            parseNode(_root, getRecordElementName());
            // A record without a terminator ends with its line, so any text left on the line is
            // dropped; max keeps the position from going back when the parse already went past the
            // line end.
            if (_root._terminator == null) {
                _pos = Math.max(_pos, lineEnd(_pos));
            }
            skipLineBreak();
            // If a record consumed nothing, the loop would never end, so this fails instead.
            if (_pos == start) {
                throw new FlatSaxReaderException(Messages.getMessage("FlatSaxReader.NotRead", start));
            }
        }
        endParentElements();
        endDocument();
    }

    private String readAll(Source source) throws IOException {
        InputSource input = SourceUtils.toInputSource(source);
        Reader reader = input.getCharacterStream();
        // Only a stream opened here from the system id is closed; a reader or stream given by the
        // caller is left open.
        boolean opened = reader == null && input.getByteStream() == null;
        if (reader == null) {
            InputStream in = input.getByteStream() != null ? input.getByteStream() : new URL(input.getSystemId()).openStream();
            reader = new InputStreamReader(in, getEncoding());
        }
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } finally {
            if (opened) {
                reader.close();
            }
        }
    }

    private boolean parseNode(FlatElemNode node, String name) throws SAXException {
        // A false is-present expression skips the element without moving the position.
        if (node.hasIsPresentExpr() && !evalIsPresent(node)) {
            return false;
        }
        int savedPos = _pos;
        // Offsets count from the record start; offset 10 in a record starting at 100 gives 110.
        // Otherwise a 1-based column counts from the current line start: column 3 on a line
        // starting at 40 gives 42.
        if (node._startOffset >= 0) {
            _pos = _recordStart + evalOffset(node);
        } else if (node._column > 0) {
            _pos = lineStart(_pos) + node._column - 1;
        }
        // A missing initiator means the element is absent; the position is restored, undoing any
        // offset or column move.
        if (node._initiator != null && !_text.startsWith(node._initiator, _pos)) {
            _pos = savedPos;
            return false;
        }
        // For a group, the initiator is consumed and the children are read in order. A choice
        // stops at the first child that occurred at least once.
        if (node._children != null) {
            if (node._initiator != null) {
                _pos += node._initiator.length();
            }
            startElement(name);
            for (FlatElemNode child : node._children) {
                if (parseOccurrences(child) && node._groupType == FlatElemNode.GROUP_CHOICE) {
                    break;
                }
            }
            // The group terminator is consumed when found; its absence is not an error.
            if (node._terminator != null && _text.startsWith(node._terminator, _pos)) {
                _pos += node._terminator.length();
            }
            endElement(name);
            return true;
        }
        // The value is placed at its initiator, and this position goes to recordValue.
        int valueStart = _pos;
        StringBuilder value = new StringBuilder();
        if (node._initiator != null) {
            _pos += node._initiator.length();
            if (node._includeInitiator) {
                value.append(node._initiator);
            }
        }
        // The length is fixed when a maximum length exists and the values are positional, or when
        // minimum and maximum are equal and there is no terminator. For example, min 5 and max 5
        // with no terminator read exactly 5 characters.
        int length = node._maxSize > 0 && (_config.isPositional() || (node._terminator == null && node._minSize == node._maxSize))
                ? evalLength(node) : -1;
        if (length >= 0) {
            int end = Math.min(_pos + length, _text.length());
            // When values are truncatable or records have no terminator, a fixed value stops at
            // the line end; length 5 over "ab\n" gives "ab".
            if (_config.isTruncatable() || _root._terminator == null) {
                end = Math.min(end, lineEnd(_pos));
            }
            // the value without the spaces that pad it to its length
            value.append(_text.substring(_pos, end).trim());
            _pos = end;
            // A terminator right after a fixed-length value is consumed with it.
            if (node._terminator != null && _text.startsWith(node._terminator, _pos)) {
                _pos += node._terminator.length();
                if (node._includeTerminator) {
                    value.append(node._terminator);
                }
            }
        } else {
            readDelimited(node, value);
        }
        // Empty values are still recorded for expressions, but they produce no SAX element.
        recordValue(node, valueStart, value.toString());
        if (value.length() > 0) {
            startElement(name);
            characters(name, value.toString());
            endElement(name);
        }
        return true;
    }

    /**
     * The value up to its first stop; its own terminator is read with it.
     */
    private void readDelimited(FlatElemNode node, StringBuilder value) {
        while (_pos < _text.length()) {
            // A release character followed by at least one more character makes that character
            // literal. With release ? and terminator ",", the text "a?,b," reads as "a,b". A
            // release at the very end is read as plain text.
            if (node._release != null && _text.startsWith(node._release, _pos) && _pos + node._release.length() < _text.length()) {
                _pos += node._release.length();
                value.append(_text.charAt(_pos++));
                continue;
            }
            // The value's own terminator is checked before the stops and is consumed. Stops are
            // left in place for the enclosing elements.
            if (node._terminator != null && _text.startsWith(node._terminator, _pos)) {
                _pos += node._terminator.length();
                if (node._includeTerminator) {
                    value.append(node._terminator);
                }
                return;
            }
            if (isStop(node, _pos)) {
                return;
            }
            value.append(_text.charAt(_pos++));
        }
    }

    /**
     * Whether an enclosing terminator, an initiator that may follow the element or the end of the
     * line (of a record without terminator) starts at the position.
     */
    private boolean isStop(FlatElemNode node, int pos) {
        // In records without a terminator, any CR or LF ends a value.
        if (_root._terminator == null && (_text.charAt(pos) == '\n' || _text.charAt(pos) == '\r')) {
            return true;
        }
        for (String stop : node._stopListTerminator.getStops()) {
            if (_text.startsWith(stop, pos)) {
                return true;
            }
        }
        for (String stop : node._stopListInitiator.getStops()) {
            if (_text.startsWith(stop, pos)) {
                return true;
            }
        }
        return false;
    }

    private boolean parseOccurrences(FlatElemNode node) throws SAXException {
        // A loop count expression, when present, fixes the number of occurrences. Otherwise the
        // maximum occurs applies, where -1 means no limit.
        int count = node.hasLoopCountExpr() ? evalLoopCount(node) : -1;
        int max = count >= 0 ? count : node._occurMaxTimes;
        int n = 0;
        while ((max < 0 || n < max) && _pos < _text.length()) {
            // Repeats without an initiator or count have nothing that marks them. From the second
            // one on, a stop of the parent at the position ends them.
            if (n > 0 && count < 0 && node._initiator == null && isStop(node.getParent(), _pos)) {
                break;
            }
            int before = _pos;
            if (!parseNode(node, node._name)) {
                // An absent occurrence ends the repeats.
                break;
            }
            n++;
            // Without a count, an occurrence that consumed nothing would repeat forever, so it
            // ends the loop. With a count, the loop goes on until the count is reached.
            if (_pos == before && count < 0) {
                break;
            }
        }
        // True when the element occurred at least once; this is what ends a choice.
        return n > 0;
    }

    /**
     * The first CR or LF at or after pos, or the text length when there is none.
     */
    private int lineEnd(int pos) {
        int i = pos;
        while (i < _text.length() && _text.charAt(i) != '\n' && _text.charAt(i) != '\r') {
            i++;
        }
        return i;
    }

    /**
     * The position just after the last CR or LF before pos, or 0.
     */
    private int lineStart(int pos) {
        int i = Math.min(pos, _text.length());
        while (i > 0 && _text.charAt(i - 1) != '\n' && _text.charAt(i - 1) != '\r') {
            i--;
        }
        return i;
    }

    /**
     * CRLF counts as one break; otherwise a single CR or LF is skipped.
     */
    private void skipLineBreak() {
        if (_text.startsWith("\r\n", _pos)) {
            _pos += 2;
        } else if (_pos < _text.length() && (_text.charAt(_pos) == '\n' || _text.charAt(_pos) == '\r')) {
            _pos++;
        }
    }

    @Override
    public int evalLoopCount(FlatElemNode loopStartElem) throws FlatSaxReaderException {
        // A runtime failure of the expression is wrapped with its text and the element, so the
        // message names both.
        try {
            return evaluateAsInteger(this, loopStartElem._avroLoc, loopStartElem._loopCountExprAsText, ExpressionProperty.LOOP_COUNT);
        } catch (RuntimeException e) {
            throw new FlatSaxReaderException(Messages.getMessage("FlatSaxReader.ExpressionFailed", loopStartElem._loopCountExprAsText, loopStartElem), e);
        }
    }

    @Override
    public int evalOffset(FlatElemNode elem) throws FlatSaxReaderException {
        // parseNode calls this only when the static offset is not negative. An offset expression
        // then takes the place of that offset.
        return elem._offsetExprAsText == null ? elem._startOffset
                : evaluateAsInteger(this, elem._avroLoc, elem._offsetExprAsText, ExpressionProperty.UTIL);
    }

    @Override
    public int evalLength(FlatElemNode elem) throws FlatSaxReaderException {
        // Reached only when the maximum length is positive; a length expression takes its place.
        return elem._lengthExprAsText == null ? elem._maxSize
                : evaluateAsInteger(this, elem._avroLoc, elem._lengthExprAsText, ExpressionProperty.UTIL);
    }

    @Override
    public boolean evalIsPresent(FlatElemNode elem) throws FlatSaxReaderException {
        try {
            return evaluateAsBoolean(this, elem._avroLoc, elem._isPresentExprAsText, ExpressionProperty.IS_PRESENT);
        } catch (RuntimeException e) {
            throw new FlatSaxReaderException(Messages.getMessage("FlatSaxReader.ExpressionFailed", elem._isPresentExprAsText, elem), e);
        }
    }

    /**
     * Keeps the value and the place of the element for the expressions of the record: numbers as
     * numbers.
     */
    @Override
    public void recordValue(FlatElemNode elem, int parseLocation, String nodeValue) throws FlatSaxReaderException {
        // Values are trimmed. A non-empty value is stored as a Long for integer types and as a
        // Double for other numbers, so " 42 " in an integer field gives 42L; text that does not
        // parse fails the record. An empty value stays an empty string. Keyed by location, a
        // repeated element keeps only its last occurrence.
        Object value = nodeValue.trim();
        try {
            if (CommonTypes.isCategory(CommonTypes.CAT_NUMBER_INT, elem._dataType) && !nodeValue.trim().isEmpty()) {
                value = Long.valueOf(nodeValue.trim());
            } else if (CommonTypes.isCategory(CommonTypes.CAT_NUMBER, elem._dataType) && !nodeValue.trim().isEmpty()) {
                value = Double.valueOf(nodeValue.trim());
            }
        } catch (NumberFormatException e) {
            throw new FlatSaxReaderException(Messages.getMessage("FlatSaxReader.NotANumber", nodeValue, elem), e);
        }
        _operandValues.put(elem._avroLoc, value);
        // A value starting at 115 in a record starting at 100 has offset 15.
        _operandOffsets.put(elem._avroLoc, parseLocation - _recordStart);
    }

    @Override
    public ParseTreeCache getParseTreeCache() {
        // This reader keeps no parse tree cache.
        return null;
    }

    @Override
    public Map<String, Object> getOperandValues() {
        // The live map is returned, so it always reflects the record being read.
        return _operandValues;
    }

    @Override
    public Map<String, Object> getOperandOffsets() {
        return _operandOffsets;
    }
}
