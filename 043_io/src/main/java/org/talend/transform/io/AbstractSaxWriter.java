/*
 * Converts a stream of SAX parse events into calls on the writer hooks startWriter, startRecord,
 * endRecord, startMap, endMap, writePrimitive and writeAttribute, guided by an Avro schema. Each
 * SAX callback hands the event to the current SaxWriterState, which returns the next state and
 * calls back into this object's set/unset methods for records, unions, maps, entries and
 * primitives. Those methods keep a stack of StateContext objects for the nested values being
 * built; each context stores the state to resume when it is popped. Namespace prefixes declared in
 * schema properties decide how element and attribute names are formed. startDocument must come
 * first, because it is what sets the initial state.
 */
package org.talend.transform.io;

import static org.talend.transform.io.Messages.getMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.context.EntryContext;
import org.talend.transform.io.context.MapContext;
import org.talend.transform.io.context.PrimitiveContext;
import org.talend.transform.io.context.RecordContext;
import org.talend.transform.io.context.StateContext;
import org.talend.transform.io.context.UnionContext;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converts a SAX event stream into Avro data.
 * 
 */
public abstract class AbstractSaxWriter extends DefaultHandler implements SaxWriterContext, SaxWriter {

    private static final Logger _log = LoggerFactory.getLogger(AbstractSaxWriter.class);

    /** Attribute giving the position of the qualified field in the current record */
    public static final String QUALIFIED_FIELD_POSITION_ATTR = "__talendQualFieldPos";

    /**
     * Root schema, kept for getRootSchema and toString; its namespace prefixes are registered by
     * the constructor.
     */
    private final Schema _rootSchema;

    /**
     * Nested contexts, innermost on top; each setCurrentX push is undone by the matching
     * unsetCurrentX pop, which returns the state that was stored at push time.
     */
    private final Stack<StateContext> _context = new Stack<StateContext>();

    /**
     * Maps a namespace URI to the prefix used in element names; entries are added by each record
     * schema that declares namespaces and are never removed, so a later schema can override an
     * earlier URI's prefix.
     */
    private final Map<String, String> _schemaNSUris = new HashMap<String, String>();

    /**
     * Value of the qualifier attribute on the most recently started element, or -1 when it is
     * absent; getStartableFields reads it during that element's transition.
     */
    private int _qualFieldPos;

    private String _startedElementName;

    /**
     * Null until startDocument runs; every other SAX callback dereferences it.
     */
    private SaxWriterState _state;

    /**
     * Creates a new Sax to Avro Converter.
     * 
     * @param schema the root schema.
     */
    public AbstractSaxWriter(Schema schema) {
        _rootSchema = schema;
        // Registering the root's prefixes here lets the root element itself be named with them.
        setSchemaNSPrefixes(schema);
    }

    /** {@inheritDoc} */
    @Override
    public void startDocument() throws SAXException {
        // Reset before startWriter so a reused handler restarts the state machine from the
        // document beginning.
        _state = SaxWriterState.DOCUMENT_BEGIN;
        startWriter();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        SaxWriterState entryState = _state;
        // Computed before the transition because the state uses this name to choose the field or
        // alternative.
        _startedElementName = toElementName(uri, localName, qName);
        int qualifierAttrIndex = atts.getIndex("", QUALIFIED_FIELD_POSITION_ATTR);
        // Only an attribute with no namespace URI is matched; a non-integer value makes parseInt
        // throw NumberFormatException. Example: __talendQualFieldPos="2" gives 2, restricting the
        // startable fields to the third field.
        _qualFieldPos = (qualifierAttrIndex == -1) ? -1 : Integer.parseInt(atts.getValue(qualifierAttrIndex));
        _state = _state.startElement(_startedElementName, this);
        // Attributes are written after the transition, so when the element opens a nested record
        // they go to that new record's fields rather than the parent's.
        writeAttributes(atts);
        if (_log.isDebugEnabled()) {
            _log.debug("startElement=" + _startedElementName + ", " + entryState + "-->" + _state);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        SaxWriterState entryState = _state;
        String elementName = toElementName(uri, localName, qName);
        _state = _state.endElement(elementName, this);
        if (_log.isDebugEnabled()) {
            _log.debug("endElement=" + elementName + ", " + entryState + "-->" + _state);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        SaxWriterState entryState = _state;
        // SAX may split one text node across several calls; each chunk is passed to the state
        // separately.
        _state = _state.characters(chars, start, length, this);
        if (_log.isDebugEnabled()) {
            // Newlines are escaped so each debug message stays on one log line.
            _log.debug("characters=" + new String(chars, start, length).replaceAll("\n", "\\\\n") + ", " + entryState + "-->"
                    + _state);
        }
    }

    @Override
    public void setCurrentRecord(Schema schema, SaxWriterState state, boolean started) {
        if (schema == null) {
            throw new IllegalArgumentException(getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Schema.Type.RECORD) {
            throw new IllegalArgumentException(getMessage("SaxWriter.NotARecordSchema", schema));
        }

        // move down
        switch (state) {
        case DOCUMENT_BEGIN:
            // root
            startRecord(schema);
            break;
        case RECORD:
        case UNION:
            // nested record, or a union alternative held by a map entry
            StateContext holder = (state == SaxWriterState.UNION) ? getParentContext() : null;
            if (holder instanceof EntryContext) {
                startRecord(((EntryContext) holder).getKey(), schema);
            } else {
                // getCurrentRecordContext skips any union on top to reach the enclosing record.
                startRecord(this.getCurrentRecordContext().getCurrentField(), schema);
            }
            break;
        case ENTRY:
            // record as a map entry value
            startRecord(this.getCurrentEntryContext().getKey(), schema);
            break;
        default:
            throw new IllegalArgumentException(getMessage("SaxWriter.InvalidState", state));
        }
        // Registered after the start hooks so the nested record's own namespace prefixes apply to
        // its child elements.
        setSchemaNSPrefixes(schema);

        // Pushed last so the lookups above still resolved the parent, not this new record.
        _context.push(new RecordContext(schema, state, started));
    }

    @Override
    public SaxWriterState unsetCurrentRecord() {
        // Popped before moveUp so getCurrentContext there sees the parent.
        StateContext recordContext = _context.pop();
        if (recordContext instanceof RecordContext) {
            // move up
            return moveUp((RecordContext) recordContext);
        } else {
            throw new IllegalArgumentException(getMessage("SaxWriter.UnexpectedContext", recordContext, RecordContext.class));
        }
    }

    @SuppressWarnings("javadoc")
    private SaxWriterState moveUp(RecordContext recordContext) {
        // The state stored when the record was pushed, so the machine resumes where it was before
        // the element opened.
        SaxWriterState returnState = recordContext.getReturnState();
        StateContext parentContext = getCurrentContext();
        // An empty stack after the pop means the record just closed was the root.
        if (parentContext == null) {
            // case of root record
            endRecord(recordContext.getSchema());
        } else {
            // get the parent context, if the parent is an union
            if (parentContext instanceof UnionContext) {
                // The record is already popped, so the union is on top and getParentContext
                // returns the context just below it, the real holder.
                parentContext = getParentContext();
            }
            if (parentContext instanceof RecordContext) {
                Field field = ((RecordContext) parentContext).getCurrentField();
                endRecord(field, recordContext.getSchema());
            } else if (parentContext instanceof EntryContext) {
                String key = ((EntryContext) parentContext).getKey();
                endRecord(key, recordContext.getSchema());
            } else {
                throw new IllegalArgumentException(getMessage("SaxWriter.InvalidRecordParentContext", parentContext));
            }
        }
        return returnState;
    }

    @Override
    public Schema getCurrentRecordSchema() {
        RecordContext context = getCurrentRecordContext();
        return (context == null) ? null : context.getSchema();
    }

    @Override
    public boolean isCurrentRecordStarted() {
        RecordContext context = getCurrentRecordContext();
        return (context == null) ? false : context.isStarted();
    }

    @Override
    public void setCurrentField(Field field) {
        // Only the field position is stored; the record context resolves it to the field.
        getCurrentRecordContext().setFieldPos(field.pos());
    }

    @Override
    public List<Field> getStartableFields() {
        RecordContext recordContext = getCurrentRecordContext();
        if (recordContext == null) {
            // roots
            return new ArrayList<Field>();
        }
        if (_qualFieldPos > -1) {
            // A qualifier position outside the field list makes get throw
            // IndexOutOfBoundsException.
            return Arrays.asList(recordContext.getSchema().getFields().get(_qualFieldPos));
        } else {
            return recordContext.getStartableFields();
        }
    }

    /** Returns the current record. If no record has been defined, returns null */
    private RecordContext getCurrentRecordContext() {
        StateContext context = getCurrentContext();
        // Walks from the top of the stack down until a RecordContext is found or the bottom is
        // passed; the top is tested twice, which changes nothing. Example: stack [Record, Union,
        // Primitive] checks Primitive, Primitive, Union, then Record and returns it.
        for (int i = this._context.size() - 1; context != null && !(context instanceof RecordContext); context = i >= 0 ? _context.get(i--) : null) {
            // move down the stack to find the current record
        }
        if (context == null) {
            // root is not started
            return null;
        } else {
            return (RecordContext) context;
        }
    }

    @Override
    public void setCurrentUnion(Schema schema, SaxWriterState state) {
        // Unions get no write hook; their context only steers alternative lookup and the parent
        // resolution in the record, map and primitive methods.
        _context.push(new UnionContext(schema, state));
    }

    @Override
    public SaxWriterState unsetCurrentUnion() {
        StateContext unionContext = _context.pop();
        if (unionContext instanceof UnionContext) {
            // No schema check here, unlike records and maps.
            return unionContext.getReturnState();
        } else {
            throw new IllegalArgumentException(getMessage("SaxWriter.UnexpectedContext", unionContext, UnionContext.class));
        }
    }

    @Override
    public Schema getCurrentUnionSchema() {
        UnionContext context = getCurrentUnionContext();
        return (context == null) ? null : context.getSchema();
    }

    @Override
    public Schema lookupAlternativeByName(String altName) {
        // getCurrentUnionSchema is null unless a union is on top of the stack.
        return AvroSchemaUtils.getAlternativeByName(getCurrentUnionSchema(), altName);
    }

    /** Returns the current union. If no union has been defined, returns null */
    private UnionContext getCurrentUnionContext() {
        // Only the top of the stack is checked; any context pushed above a union hides it.
        StateContext context = getCurrentContext();
        if (context == null) {
            // root is not started
            return null;
        } else {
            if (context instanceof UnionContext) {
                return (UnionContext) context;
            } else { // it could be the case that we are beyond the current union, eg the current record
                return null;
            }
        }
    }

    @Override
    public void setCurrentMap(Schema schema, SaxWriterState state) {
        if (schema == null) {
            throw new IllegalArgumentException(getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Schema.Type.MAP) {
            throw new IllegalArgumentException(getMessage("SaxWriter.NotAMapSchema", schema));
        }

        // Unlike setCurrentRecord, the UNION case always uses the current field of the nearest
        // record, never an entry key.
        switch (state) {
        case RECORD:
        case UNION:
            // a field that is a map, or an union of a field element
            startMap(this.getCurrentRecordContext().getCurrentField(), schema);
            break;
        case ENTRY:
            // map nested into another map
            startMap(this.getCurrentEntryContext().getKey(), schema);
            break;
        default:
            throw new IllegalArgumentException(getMessage("SaxWriter.InvalidState", state));
        }
        // Pushed after startMap, so the lookups above saw the enclosing context.
        _context.push(new MapContext(schema, state));
    }

    @SuppressWarnings("javadoc")
    @Override
    public SaxWriterState unsetCurrentMap() {
        StateContext mapContext = _context.pop();
        if (mapContext instanceof MapContext) {
            return moveUp((MapContext) mapContext);
        } else {
            throw new IllegalArgumentException(getMessage("SaxWriter.UnexpectedContext", mapContext, MapContext.class));
        }
    }

    @SuppressWarnings("javadoc")
    private SaxWriterState moveUp(MapContext mapContext) {
        SaxWriterState returnState = mapContext.getReturnState();
        StateContext parentContext = getCurrentContext();
        // A map can never be the root, so an empty stack after the pop is an error.
        if (parentContext == null) {
            throw new IllegalArgumentException(getMessage("SaxWriter.MapWithoutParentContext", mapContext.getSchema()));
        } else {
            // get the parent context, if the parent is an union
            if (parentContext instanceof UnionContext) {
                // After the pop a union may be on top; the context under it is the real holder of
                // the map.
                parentContext = getParentContext();
            }
            if (parentContext instanceof RecordContext) {
                Field field = ((RecordContext) parentContext).getCurrentField();
                endMap(field, mapContext.getSchema());
            } else if (parentContext instanceof EntryContext) {
                String key = ((EntryContext) parentContext).getKey();
                endMap(key, mapContext.getSchema());
            } else {
                throw new IllegalArgumentException(getMessage("SaxWriter.InvalidMapParentContext", parentContext));
            }
        }
        return returnState;
    }

    @Override
    public void setCurrentEntry(Schema valueSchema, SaxWriterState state) {
        if (valueSchema == null) {
            throw new IllegalArgumentException(getMessage("SaxWriter.SchemaNotFound"));
        }
        // The key is not known yet; writeKey fills it from later character data.
        this._context.push(new EntryContext(valueSchema, state));
    }

    @Override
    public SaxWriterState unsetCurrentEntry() {
        // A non-entry on top makes this cast throw ClassCastException instead of the
        // IllegalArgumentException the other unset methods throw.
        EntryContext entryContext = (EntryContext) _context.pop();
        return entryContext.getReturnState();
    }

    @Override
    public void writeKey(char[] chars, int start, int len) {
        // Requires the entry context on top of the stack; with anything else this is null.
        EntryContext context = getCurrentEntryContext();
        context.setKey(new String(chars, start, len));
    }

    @Override
    public Schema getCurrentMapSchema() {
        MapContext context = getCurrentMapContext();
        return (context == null) ? null : context.getSchema();
    }

    @Override
    public Schema getCurrentMapValueSchema() {
        EntryContext context = getCurrentEntryContext();
        // The value schema is the one given to setCurrentEntry, read only while the entry is on
        // top.
        return (context == null) ? null : context.getSchema();
    }

    @SuppressWarnings("javadoc")
    private MapContext getCurrentMapContext() {
        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        } else {
            if (context instanceof MapContext) {
                return (MapContext) context;
            } else { // it could be the case that we are beyond the current map, eg. the current record
                return null;
            }
        }
    }

    @SuppressWarnings("javadoc")
    private EntryContext getCurrentEntryContext() {
        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        } else {
            if (context instanceof EntryContext) {
                return (EntryContext) context;
            } else { // it could be the case that we are beyond the current map, eg. the current record
                return null;
            }
        }
    }

    @Override
    public void setCurrentPrimitive(Schema schema, SaxWriterState state) {
        if (schema == null) {
            throw new IllegalArgumentException(getMessage("SaxWriter.SchemaNotFound"));
        }
        _context.push(new PrimitiveContext(schema, state));
    }

    @Override
    public void writePrimitive(char[] chars, int start, int len) {
        // The primitive sits on top, so its holder starts one level below.
        PrimitiveContext primitiveContext = getCurrentPrimitiveContext();
        StateContext parentContext = getParentContext();
        if (parentContext == null) {
            throw new IllegalArgumentException(getMessage("SaxWriter.PrimitiveWithoutParentContext", primitiveContext.getSchema()));
        } else {
            // get the parent context, if the parent is an union
            if (parentContext instanceof UnionContext) {
                // Stack shape [..., Record or Entry, Union, Primitive]: the value belongs two
                // levels below the top.
                parentContext = getGrandParentContext();
            }
            if (parentContext instanceof RecordContext) {
                Field field = ((RecordContext) parentContext).getCurrentField();
                // Called once per character chunk, so a text value split by the parser arrives in
                // pieces.
                writePrimitive(field, primitiveContext.getSchema(), chars, start, len);
            } else if (parentContext instanceof EntryContext) {
                String key = ((EntryContext) parentContext).getKey();
                writePrimitive(key, primitiveContext.getSchema(), chars, start, len);
            } else {
                throw new IllegalArgumentException(getMessage("SaxWriter.PrimitiveInvalidParentContext", primitiveContext.getSchema(),
                        parentContext.getSchema()));
            }
        }
    }

    @Override
    public SaxWriterState unsetCurrentPrimitive() {
        StateContext primitiveContext = _context.pop();
        if (primitiveContext instanceof PrimitiveContext) {
            SaxWriterState returnState = primitiveContext.getReturnState();
            StateContext parentContext = getCurrentContext();
            // A primitive always needs an enclosing record or entry; an empty stack after the pop
            // is an error.
            if (parentContext == null) {
                throw new IllegalArgumentException(getMessage("SaxWriter.PrimitiveWithoutParentContext",
                        primitiveContext.getSchema()));
            }
            return returnState;
        } else {
            throw new IllegalArgumentException(getMessage("SaxWriter.UnexpectedContext", primitiveContext, PrimitiveContext.class));
        }
    }

    @SuppressWarnings("javadoc")
    private PrimitiveContext getCurrentPrimitiveContext() {
        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        } else {
            if (context instanceof PrimitiveContext) {
                return (PrimitiveContext) context;
            } else { // it could be the case that we are beyond the current prim. value, eg the current record
                return null;
            }
        }
    }

    /** Current context for currently parsed element. */
    private StateContext getCurrentContext() {
        if (_context.isEmpty()) {
            return null;
        } else {
            return _context.peek();
        }
    }

    /** Parent context for currently parsed element. */
    private StateContext getParentContext() {
        if (_context.size() <= 1) {
            return null;
        } else {
            // With n contexts the parent sits at index n-2; for [Record, Entry] that is the
            // Record.
            return _context.get(_context.size() - 2);
        }
    }

    @SuppressWarnings("javadoc")
    private StateContext getGrandParentContext() {
        if (_context.size() <= 2) {
            return null;
        } else {
            // For [Record, Union, Primitive] index size-3 is 0, the Record.
            return _context.get(_context.size() - 3);
        }
    }

    /**
     * Converts the given attributes.
     * 
     * @param atts
     */
    private void writeAttributes(Attributes atts) {
        if (atts == null || atts.getLength() == 0) {
            return;
        }
        Schema currentRecordSchema = getCurrentRecordSchema();
        // Before any record context exists (the root element) attributes are dropped.
        if (currentRecordSchema == null) {
            // it is a SAX event associated with the root, like the root element.
            return;
        }
        for (int i = 0; i < atts.getLength(); i++) {
            // Attribute names are resolved like element names, so schema field names must carry
            // the same prefixes.
            String attrName = toElementName(atts.getURI(i), atts.getLocalName(i), atts.getQName(i));
            Field attrField = AvroSchemaUtils.getFieldByName(currentRecordSchema, attrName);
            // Attributes with no matching field, such as the qualifier attribute unless a field
            // bears that name, are skipped.
            if (attrField != null) {
                Schema attrSchema = AvroSchemaUtils.getInnerSchema(attrField.schema());
                writeAttribute(attrField, attrSchema, atts.getValue(i));
            }
        }
    }

    @SuppressWarnings("javadoc")
    private void setSchemaNSPrefixes(Schema schema) {
        // Property holds space-separated prefix:uri tokens.
        String namespaces = schema.getProp("talend.xml.namespaces");
        if (namespaces == null) {
            return;
        }
        for (String ns : namespaces.split(" ")) {
            // Splitting at the first colon keeps colons inside the URI: "ns1:urn:example:a" maps
            // URI "urn:example:a" to prefix "ns1". Tokens with no colon or a leading colon are
            // ignored.
            int l = ns.indexOf(":");
            if (l > 0) {
                _schemaNSUris.put(ns.substring(l + 1), ns.substring(0, l));
            }
        }
    }

    /**
     * construct the qualified name element.
     * 
     * @param uri the URI
     * @param localName the localName
     * @param qName the qualified name
     * @return the full qualified element name
     */
    public String toElementName(String uri, String localName, String qName) {
        // Without both a namespace URI and a local name (for instance, from a parser that is not
        // namespace aware) the raw qualified name is used as given.
        if (MiscUtils.isBlank(uri) || MiscUtils.isBlank(localName)) {
            return qName;
        }
        String prefix = _schemaNSUris.get(uri);
        // The document's own prefix is discarded: a URI registered as "ns1" with local name "item"
        // gives "ns1:item", and an unregistered URI gives just "item".
        return (prefix == null) ? localName : prefix + ":" + localName;
    }

    /** Returns the current state */
    public SaxWriterState getState() {
        return _state;
    }

    public Schema getRootSchema() {
        return _rootSchema;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Dereferences _state, so it needs startDocument to have run.
        sb.append("state").append(": ").append(_state.toString()).append(", ");
        sb.append("current context").append(": ").append(getCurrentContext()).append(", ");
        sb.append("root record").append(": ").append(getRootSchema());
        return sb.toString();
    }

}
