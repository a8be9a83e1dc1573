/*
 * Turns a stream of SAX parsing events into calls on a concrete writer that follows an Avro
 * schema. Each SAX callback is handed to the current SaxWriterState, which returns the next state
 * and, through the SaxWriterContext methods here, pushes and pops contexts for records, unions,
 * maps, map entries, arrays and primitive values on one shared stack. Every push or pop except for
 * entries is forwarded by callSpecializedWriter to a start, end or write hook, together with a
 * description of the enclosing record field, map entry or array taken from the context beneath. A
 * context is pushed before the dispatch that describes it and popped only after it, so the
 * enclosing context always sits one slot below the top during dispatch. Namespace prefixes
 * declared on the root schema and on each record schema turn element URIs into prefixed names that
 * are matched against field and attribute names.
 */
package org.talend.transform.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.context.DimensionContext;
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
 * Holds the context stack, the URI-to-prefix map, the qualifier position parsed from the last
 * started element and the current state; every SAX callback reads and changes these same fields.
 */
public abstract class AbstractSaxWriter extends DefaultHandler implements SaxWriterContext, SaxWriter {

    /**
     * Debug messages in the SAX callbacks are guarded by isDebugEnabled, so the transition strings
     * are only built when debug logging is on.
     */
    private final static Logger _log = LoggerFactory.getLogger(AbstractSaxWriter.class);

    /**
     * Attribute giving the position of the qualified field
     */
    public static final String QUALIFIED_FIELD_POSITION_ATTR = "__talendQualFieldPos";

    /**
     * Root schema
     */
    private final Schema _rootSchema;
    
    /**
     * Context stack
     */
    private final Stack<StateContext> _context = new Stack<StateContext>();

    /**
     * Namespaces.
     */
    private final Map<String, String> _schemaNSUris = new HashMap<>();

    /**
     * The field position read from the qualifier attribute
     */
    private int _qualFieldPos;

    /**
     * Debug purpose
     */
    private String _startedElementName;
    /**
     * Current state
     */
    private SaxWriterState _state;

    /**
     * Constructor.
     * 
     * @param schema
     *            the root schema.
     */
    public AbstractSaxWriter(Schema schema) {
        super();
        this._rootSchema = schema;
        // The root schema's prefixes are registered now because the first startElement needs them
        // to build a prefixed name before any record context exists.
        setSchemaNSPrefixes(schema);
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException {
        // Starts from DOCUMENT_BEGIN whatever the previous state was, then lets the concrete
        // writer open its output.
        _state = SaxWriterState.DOCUMENT_BEGIN;
        startWriter();
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // debug purpose
        SaxWriterState entryState = this._state;
        // Kept in a field so that a failure inside characters can report which element was being
        // written.
        _startedElementName = toElementName(uri, localName, qName);
        // get the qual field position att if found
        int qualifierAttrIndex = atts.getIndex("", QUALIFIED_FIELD_POSITION_ATTR);
        // Read before the state transition, so any getStartableFields call made while the state
        // handles this element already sees this element's qualifier. An element without the
        // attribute resets the value to -1, so it never carries over to a later element; a
        // non-numeric value makes Integer.parseInt throw NumberFormatException. Attributes are
        // written only after the transition, so they land on the record context the new state may
        // have pushed.
        _qualFieldPos = qualifierAttrIndex == -1 ? -1 : Integer.parseInt(atts.getValue(qualifierAttrIndex));
        // change state
        _state = this._state.startElement(_startedElementName, this);
        // handle the attributes in the current state
        writeAttributes(atts);
        // logging
        if (_log.isDebugEnabled()) {
            // Logged with the state before and after, for example "startElement=ns1:item, A-->B".
            _log.debug("startElement=" + _startedElementName + ", " + entryState + "-->" + this._state);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The entry state is captured only for the debug message.
        SaxWriterState entryState = this._state;
        // Resolved with the same prefix rules as in startElement before the state is asked for its
        // next state.
        String elementName = toElementName(uri, localName, qName);
        _state = this._state.endElement(elementName, this);
        if (_log.isDebugEnabled()) {
            _log.debug("endElement=" + elementName + ", " + entryState + "-->" + this._state);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] chars, int start, int len) throws SAXException {
        // Any exception from the state, including runtime exceptions thrown by the context methods
        // below, is rewrapped so the SAX parser receives a SAXException.
        try {
            SaxWriterState entryState = this._state;
            _state = this._state.characters(chars, start, len, this);
            if (_log.isDebugEnabled()) {
                // The replacement string "\\\\n" writes a backslash followed by n, so the text
                // "a", newline, "b" is logged on one line as a\nb.
                _log.debug("characters=" + new String(chars, start, len).replaceAll("\n", "\\\\n") + ", " + entryState
                        + "-->" + this._state);
            }
        } catch (Exception e) {
            // The message carries the started element name, the schema of the top context, the
            // full name of the nearest record schema (null when there is none) and the escaped
            // text, with the original exception kept as the cause.
            throw new SAXException(Messages.getMessage("SaxWriter.CharacterWriteException", _startedElementName,
                    getCurrentContext() == null ? null : getCurrentContext().getSchema(),
                    getCurrentRecordSchema() == null ? null : getCurrentRecordSchema().getFullName(),
                    new String(chars, start, len).replaceAll("\n", "\\\\n")), e);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException {
        // Returns to DOCUMENT_BEGIN, the state a fresh startDocument also sets, then lets the
        // concrete writer finish its output.
        this._state = SaxWriterState.DOCUMENT_BEGIN;
        endWriter();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#setCurrentRecord(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterState, boolean)
     */
    @Override
    public void setCurrentRecord(Schema schema, SaxWriterState state, boolean started) {
        // Null and non-record schemas are rejected before anything is pushed, so these failures
        // leave the stack unchanged.
        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Type.RECORD) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotARecordSchema", schema));
        }
        // A record may declare extra namespace prefixes; they are added to the shared map and stay
        // there for the rest of the document, also after the record ends.
        setSchemaNSPrefixes(schema);
        // Pushed before dispatch so callSpecializedWriter finds the enclosing context one slot
        // below this new top; the context keeps the given state and started flag.
        this._context.push(new RecordContext(schema, state, started));
        // forward to concrete writer the call to startRecord following the record level
        callSpecializedWriter(schema, new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
                // A record with nothing beneath it on the stack is the root, so startRecord
                // receives null parent info.
                AbstractSaxWriter.this.startRecord(schema, null);
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                // Nested in a record: the parent info carries the field currently set on that
                // enclosing record.
                AbstractSaxWriter.this.startRecord(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                // Nested in a map entry: the parent info carries the key written by writeKey and
                // the entry's value schema.
                AbstractSaxWriter.this.startRecord(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                // Nested in an array: the parent info carries the enclosing array schema.
                AbstractSaxWriter.this.startRecord(schema, new ParentDimensionInfo(arraySchema));
            }

        });
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#unsetCurrentRecord()
     */
    @Override
    public SaxWriterState unsetCurrentRecord() {
        // Only the top of the stack is checked; if any other kind of context is still open above
        // the record, this throws instead of searching down.
        StateContext recordContext = this.getCurrentContext();
        if (recordContext == null || !(recordContext instanceof RecordContext)) {
            throw new IllegalArgumentException(
                    Messages.getMessage("SaxWriter.UnexpectedContext", recordContext, RecordContext.class));
        }
        // forward to concrete writer
        callSpecializedWriter(recordContext.getSchema(), new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
                AbstractSaxWriter.this.endRecord(schema, null);
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.endRecord(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.endRecord(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.endRecord(schema, new ParentDimensionInfo(arraySchema));
            }

        });
        // Popped only after endRecord is dispatched, because the dispatch reads the enclosing
        // context at size minus two, which is only right while this record is still the top.
        this._context.pop();
        // The caller continues in the state held by the record context being closed.
        return recordContext.getReturnState();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#getCurrentRecordSchema()
     */
    @Override
    public Schema getCurrentRecordSchema() {
        // Uses the nearest record anywhere on the stack, not just the top, so it still answers
        // while a union, map, entry, array or primitive context is open inside the record.
        RecordContext context = getCurrentRecordContext();
        return context == null ? null : context.getSchema();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#isCurrentRecordStarted()
     */
    @Override
    public boolean isCurrentRecordStarted() {
        RecordContext context = getCurrentRecordContext();
        // False both when no record is open and when the nearest record was pushed with started
        // set to false.
        return context == null ? false : context.isStarted();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#setCurrentField(org.apache.avro.Schema.Field)
     */
    @Override
    public void setCurrentField(Field field) {
        // Needs a record somewhere on the stack, otherwise the lookup returns null and this throws
        // NullPointerException. Children dispatched later take their ParentRecordInfo field from
        // this record's getCurrentField.
        getCurrentRecordContext().setFieldPos(field.pos());
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#getStartableFields()
     */
    @Override
    public List<Schema.Field> getStartableFields() {
        RecordContext recordContext = getCurrentRecordContext();
        if (recordContext == null) {
            // With no open record the result is a new empty list.
            return new ArrayList<>();
        }
        // Get only the field if a qualified position is found
        if (_qualFieldPos > -1) {
            // With a qualifier only the field at that index is offered: the attribute value "2"
            // gives a one-element, fixed-size list holding the third field of the nearest record.
            // An index outside the field list throws IndexOutOfBoundsException.
            return Arrays.asList(recordContext.getSchema().getFields().get(_qualFieldPos));
        }
        // Without a qualifier the record context decides which fields can start.
        return recordContext.getStartableFields();
    }

    /**
     * Walks down from the top of the stack until a RecordContext appears; returns null for an
     * empty stack or one holding no record. The first step re-reads the top slot before the index
     * moves downward.
     */
    private RecordContext getCurrentRecordContext() {
        StateContext context = getCurrentContext();
        int i = this._context.size() - 1;
        // Loop over the stack to find the first record state up in the hierarchy
        // the state might be different from the record from the peek if you are inside an attribute or an union
        while (context != null && !(context instanceof RecordContext)) {
            // Once i drops below zero the loop receives null and stops.
            context = i >= 0 ? this._context.get(i--) : null;
        }
        if (context == null) {
            return null;
        }
        return (RecordContext) context;
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#setCurrentUnion(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterState)
     */
    @Override
    public void setCurrentUnion(Schema schema, SaxWriterState state) {
        // Unlike records and maps, the schema is not checked for null or type before the union
        // context is pushed.
        this._context.push(new UnionContext(schema, state));
        callSpecializedWriter(schema, new ContextFunction() {

            // A union with nothing beneath it sends nothing to the concrete writer.
            @Override
            public void topLevel(Schema schema) {
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                // The field comes from the record directly beneath the union, or beneath an
                // enclosing union.
                AbstractSaxWriter.this.startUnion(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.startUnion(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.startUnion(schema, new ParentDimensionInfo(arraySchema));
            }

        });
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#unsetCurrentUnion()
     */
    @Override
    public SaxWriterState unsetCurrentUnion() {
        // Only the top context is checked, so the union must be the innermost open context when it
        // is closed.
        StateContext unionContext = getCurrentContext();
        if (unionContext == null || !(unionContext instanceof UnionContext)) {
            throw new IllegalArgumentException(
                    Messages.getMessage("SaxWriter.UnexpectedContext", unionContext, UnionContext.class));
        }
        // forward to concrete writer
        callSpecializedWriter(unionContext.getSchema(), new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.endUnion(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.endUnion(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.endUnion(schema, new ParentDimensionInfo(arraySchema));
            }

        });
        // Popped only after endUnion is dispatched, for the same reason as in unsetCurrentRecord.
        this._context.pop();
        return unionContext.getReturnState();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#getCurrentUnionSchema()
     */
    @Override
    public Schema getCurrentUnionSchema() {
        // Null unless the top context is a union; unlike the record lookup, nothing below the top
        // is searched.
        UnionContext context = getCurrentUnionContext();
        return context == null ? null : context.getSchema();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#lookupAlternativeByName(java.lang.String)
     */
    @Override
    public Schema lookupAlternativeByName(String altName) {
        // Finds the branch of the top union's schema whose name matches altName.
        return AvroSchemaUtils.getAlternativeByName(getCurrentUnionSchema(), altName);
    }

    /**
     * Returns the current context if it is a union one
     * 
     * @return the union context or null
     */
    private UnionContext getCurrentUnionContext() {
        // Looks only at the top of the stack.
        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        }
        if (context instanceof UnionContext) {
            return (UnionContext) context;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#setCurrentMap(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterState)
     */
    @Override
    public void setCurrentMap(Schema schema, SaxWriterState state) {
        // A map context is only created for a non-null schema of type MAP.
        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Type.MAP) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotAMapSchema", schema));
        }
        // Pushed before dispatch, in the same order as records.
        this._context.push(new MapContext(schema, state));
        // forward to concrete writer the call to startMap following the container type
        callSpecializedWriter(schema, new ContextFunction() {

            // A map with nothing beneath it sends nothing to the concrete writer.
            @Override
            public void topLevel(Schema schema) {
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.startMap(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.startMap(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.startMap(schema, new ParentDimensionInfo(arraySchema));
            }

        });
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#unsetCurrentMap()
     */
    @Override
    public SaxWriterState unsetCurrentMap() {
        // Only the top context is checked, so every entry inside the map must already be closed.
        StateContext mapContext = getCurrentContext();
        if (mapContext == null || !(mapContext instanceof MapContext)) {
            throw new IllegalArgumentException(
                    Messages.getMessage("SaxWriter.UnexpectedContext", mapContext, MapContext.class));
        }
        // forward to concrete writer
        callSpecializedWriter(mapContext.getSchema(), new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.endMap(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.endMap(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.endMap(schema, new ParentDimensionInfo(arraySchema));
            }

        });
        // Popped only after endMap is dispatched.
        this._context.pop();
        return mapContext.getReturnState();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#setCurrentEntry(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterState)
     */
    @Override
    public void setCurrentEntry(Schema valueSchema, SaxWriterState state) {
        // Entries only hold a key and a value schema for their children; no writer hook is called
        // when an entry is set or unset. The schema given here is what getCurrentMapValueSchema
        // later returns.
        if (valueSchema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        this._context.push(new EntryContext(valueSchema, state));
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#unsetCurrentEntry()
     */
    @Override
    public SaxWriterState unsetCurrentEntry() {
        // The popped context is cast to EntryContext, so any other type throws ClassCastException
        // and an empty stack throws EmptyStackException.
        EntryContext entryContext = (EntryContext) this._context.pop();
        return entryContext.getReturnState();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#writeKey(char[], int, int)
     */
    @Override
    public void writeKey(char[] chars, int start, int len) {
        // Needs an entry on top, otherwise the context is null and setKey throws
        // NullPointerException. The key must be written before a child value is set, because that
        // child's dispatch copies it into ParentMapInfo.
        EntryContext context = getCurrentEntryContext();
        // The String constructor copies the character range, so the parser may reuse its buffer
        // afterwards.
        context.setKey(new String(chars, start, len));
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#getCurrentMapSchema()
     */
    @Override
    public Schema getCurrentMapSchema() {
        // Null unless the top context is a map; an open entry on top of the map hides it.
        MapContext context = getCurrentMapContext();
        return context == null ? null : context.getSchema();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#getCurrentMapValueSchema()
     */
    @Override
    public Schema getCurrentMapValueSchema() {
        // Returns the value schema given to setCurrentEntry, or null unless an entry is on top.
        EntryContext context = getCurrentEntryContext();
        return context == null ? null : context.getSchema();
    }

    /**
     * This method is linked to getCurrentMapSchema
     * 
     * @return the current context if it is a map one, otherwise null
     */
    private MapContext getCurrentMapContext() {
        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        }
        if (context instanceof MapContext) {
            return (MapContext) context;
        }
        return null;
    }

    /**
     * This method is linked to getCurrentMapValueSchema
     * 
     * @return the current context if it is an entry one, otherwise null
     */
    private EntryContext getCurrentEntryContext() {
        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        }
        if (context instanceof EntryContext) {
            return (EntryContext) context;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#setCurrentPrimitive(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterState)
     */
    @Override
    public void setCurrentPrimitive(Schema schema, SaxWriterState state) {
        // Only null is rejected; a schema of any type is accepted as a primitive.
        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        // Pushed before dispatch so the enclosing field, entry or array can be found one slot
        // below.
        this._context.push(new PrimitiveContext(schema, state));
        // forward to concrete writer the call to startPrimitive following the container type
        callSpecializedWriter(schema, new ContextFunction() {

            // Starting a primitive at the root sends nothing, but writing or ending one there
            // throws.
            @Override
            public void topLevel(Schema schema) {
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.startPrimitive(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.startPrimitive(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.startPrimitive(schema, new ParentDimensionInfo(arraySchema));
            }

        });
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#writePrimitive(char[], int, int)
     */
    @Override
    public void writePrimitive(char[] chars, int start, int len) {
        // Requires the primitive context on top; the text range is passed to the concrete writer
        // as it was received, without copying.
        StateContext primitiveContext = getCurrentContext();
        if (primitiveContext == null || !(primitiveContext instanceof PrimitiveContext)) {
            throw new IllegalArgumentException(
                    Messages.getMessage("SaxWriter.UnexpectedContext", primitiveContext, PrimitiveContext.class));
        }
        callSpecializedWriter(primitiveContext.getSchema(), new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
                // A primitive with nothing beneath it has no container to describe, so writing
                // fails with PrimitiveWithoutParentContext.
                throw new IllegalArgumentException(
                        Messages.getMessage("SaxWriter.PrimitiveWithoutParentContext", schema));
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                // The field comes from the record directly beneath the primitive, or beneath an
                // enclosing union.
                AbstractSaxWriter.this.writePrimitive(schema, chars, start, len, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.writePrimitive(schema, chars, start, len, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.writePrimitive(schema, chars, start, len, new ParentDimensionInfo(arraySchema));
            }

        });
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#unsetCurrentPrimitive()
     */
    @Override
    public SaxWriterState unsetCurrentPrimitive() {
        // The primitive must be the innermost open context when it is closed.
        StateContext primitiveContext = getCurrentContext();
        if (primitiveContext == null || !(primitiveContext instanceof PrimitiveContext)) {
            throw new IllegalArgumentException(
                    Messages.getMessage("SaxWriter.UnexpectedContext", primitiveContext, PrimitiveContext.class));
        }

        // forward to concrete writer
        callSpecializedWriter(primitiveContext.getSchema(), new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
                // Ending a root-level primitive fails with the same message as writing one.
                throw new IllegalArgumentException(
                        Messages.getMessage("SaxWriter.PrimitiveWithoutParentContext", schema));
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.endPrimitive(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.endPrimitive(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.endPrimitive(schema, new ParentDimensionInfo(arraySchema));
            }

        });

        // Popped only after endPrimitive is dispatched.
        this._context.pop();
        return primitiveContext.getReturnState();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#setCurrentDimension(org.apache.avro.Schema,
     * org.talend.transform.io.SaxWriterState)
     */
    @Override
    public void setCurrentDimension(Schema schema, SaxWriterState state) {
        // An array context is only created for a non-null schema of type ARRAY.
        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Type.ARRAY) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotAnArraySchema", schema));
        }
        // Pushed before dispatch, in the same order as the other containers.
        this._context.push(new DimensionContext(schema, state));
        // forward to concrete writer the call to startDimension following the container type
        callSpecializedWriter(schema, new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.startDimension(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.startDimension(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.startDimension(schema, new ParentDimensionInfo(arraySchema));
            }

        });
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#unsetCurrentDimension()
     */
    @Override
    public SaxWriterState unsetCurrentDimension() {
        // Takes the top context as the array being closed.
        StateContext dimensionContext = getCurrentContext();
        // forward to concrete writer
        callSpecializedWriter(dimensionContext.getSchema(), new ContextFunction() {

            @Override
            public void topLevel(Schema schema) {
                // An array with nothing beneath it starts silently but fails here when it is
                // ended.
                throw new IllegalArgumentException(
                        Messages.getMessage("SaxWriter.DimensionWithoutParentContext", schema));
            }

            @Override
            public void fieldLevel(Schema schema, Field field) {
                AbstractSaxWriter.this.endDimension(schema, new ParentRecordInfo(field));
            }

            @Override
            public void entryLevel(Schema schema, String key, Schema valueSchema) {
                AbstractSaxWriter.this.endDimension(schema, new ParentMapInfo(key, valueSchema));
            }

            @Override
            public void dimensionLevel(Schema schema, Schema arraySchema) {
                AbstractSaxWriter.this.endDimension(schema, new ParentDimensionInfo(arraySchema));
            }

        });
        // Popped only after endDimension is dispatched.
        this._context.pop();
        return dimensionContext.getReturnState();
    }

    /*
     * (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#getCurrentDimensionSchema()
     */
    @Override
    public Schema getCurrentDimensionSchema() {
        // Returns the schema of whatever context is on top, so it describes the array only while
        // the array context is the innermost one.
        return getCurrentContext().getSchema();
    }

    /**
     * Returns null if empty stack
     * 
     * @return the stack top without removing
     */
    private StateContext getCurrentContext() {
        // Checked first because Stack.peek throws EmptyStackException on an empty stack.
        if (this._context.isEmpty()) {
            return null;
        }
        return this._context.peek();
    }

    /**
     * Get without removing the current context which is the parent on from the running context
     * 
     * @return the parent context or null if it does not exists
     */
    private StateContext getParentContext() {
        // For a stack of size 3 this returns index 1; sizes 0 and 1 give null.
        if (this._context.size() <= 1) {
            return null;
        }
        return this._context.get(this._context.size() - 2);
    }

    /**
     * Get without removing the current context which is the grand parent
     * 
     * @return the grand parent context or null if it does not exists
     */
    private StateContext getGrandParentContext() {
        // For a stack of size 3 this returns index 0; sizes up to 2 give null.
        if (this._context.size() <= 2) {
            return null;
        }
        return this._context.get(this._context.size() - 3);
    }

    /**
     * Dispatch an event based on current parent context type
     * 
     * @param schema
     *            the schema to sent along the event
     * @param cf
     *            the context function applied to the schema
     */
    private void callSpecializedWriter(Schema schema, ContextFunction cf) {
        // get the last context before the call making it
        StateContext parentContext = getParentContext();
        // may happen at the top of the hierarchy
        if (parentContext == null) {
            // The context just pushed is the only one on the stack.
            cf.topLevel(schema);
            return;
        }
        // if parent is union get the grand parent to restart the hierarchy from there
        if (parentContext instanceof UnionContext) {
            // One union level is skipped: a value inside a union inside record field f reports f,
            // not the union. If the union is the bottom context, the grandparent is null, no
            // branch below matches and InvalidParentContext is thrown.
            parentContext = getGrandParentContext();
        }
        if (parentContext instanceof RecordContext) {
            // The field last set on that record through setCurrentField.
            Field field = ((RecordContext) parentContext).getCurrentField();
            cf.fieldLevel(schema, field);
        } else if (parentContext instanceof EntryContext) {
            // The key written through writeKey, with the entry's value schema.
            String key = ((EntryContext) parentContext).getKey();
            cf.entryLevel(schema, key, parentContext.getSchema());
        } else if (parentContext instanceof DimensionContext) {
            // A parent that is a map or a primitive matches no branch here and throws, so a map's
            // values must sit inside an entry context.
            cf.dimensionLevel(schema, parentContext.getSchema());
        } else {
            // sanity check
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.InvalidParentContext", parentContext));
        }
    }

    /**
     * Update current record with provide attributes. All elements not declared as attribute in the schema are skipped
     * 
     * @param atts
     *            the attributes to set for the current record
     */
    private void writeAttributes(Attributes atts) {
        // Null or empty attribute lists do nothing.
        if (atts == null || atts.getLength() == 0) {
            return;
        }
        // get current record and return if the current schema is not a record one
        Schema currentRecordSchema = getCurrentRecordSchema();
        // Attributes are ignored when no record is open anywhere on the stack.
        if (currentRecordSchema == null) {
            return;
        }
        for (int i = 0; i < atts.getLength(); i++) {
            // convert each attribute to element name with prefix namespace
            String attrName = toElementName(atts.getURI(i), atts.getLocalName(i), atts.getQName(i));
            // Each attribute name is resolved with the namespace prefixes and matched against the
            // field names of the nearest record; attributes with no matching field, including the
            // qualifier attribute unless a field has that name, are skipped.
            Field attrField = AvroSchemaUtils.getFieldByName(currentRecordSchema, attrName);
            // field is declared in the avro schema
            if (attrField != null) {
                // The concrete writer gets the inner schema of the field's schema, the raw
                // attribute text and the field itself.
                writeAttribute(AvroSchemaUtils.getInnerSchema(attrField.schema()), atts.getValue(i), attrField);
            }
        }
    }

    /**
     * Fill the namespaces of the schema.
     * 
     * @param schema
     *            the given schema
     */
    private void setSchemaNSPrefixes(Schema schema) {
        // The property holds space-separated tokens; a schema without it adds no prefixes.
        String namespaces = schema.getProp("talend.xml.namespaces");
        if (namespaces == null) {
            return;
        }

        // Add namespaces URI for the record schema
        for (String ns : namespaces.split(" ")) {
            // Each token is split at its first colon: the text before is the prefix and the rest
            // the URI, so "ns1:urn:example" maps URI "urn:example" to prefix "ns1".
            int l = ns.indexOf(":");
            if (l > 0) {
                // Tokens without a colon, or starting with one (including empty tokens from
                // doubled spaces), are skipped; a URI seen again takes the newer prefix.
                _schemaNSUris.put(ns.substring(l + 1), ns.substring(0, l));
            }
        }
    }

    /**
     * Build the element name, prefixed with the schema namespace prefix when the uri is known
     * 
     * @return the element name, or qName if uri or localName is blank
     */
    public String toElementName(String uri, String localName, String qName) {
        // A blank URI or local name falls back to the qName as given, including any prefix it
        // carries.
        if (MiscUtils.isBlank(uri) || MiscUtils.isBlank(localName)) {
            return qName;
        }

        String prefix = _schemaNSUris.get(uri);
        // A known URI gives prefix:localName, so URI "urn:example" mapped to "ns1" with local name
        // "item" gives "ns1:item"; an unknown URI gives only "item", dropping any prefix in the
        // qName.
        return prefix == null ? localName : prefix + ':' + localName;
    }

    /**
     * Default no-op hooks, so subclasses that do not override them write nothing at union
     * boundaries.
     */
    @Override
    public void startUnion(Schema schema, ParentInfo parentInfo) {
        // empty implementation
    }

    @Override
    public void endUnion(Schema schema, ParentInfo parentInfo) {
        // empty implementation
    }

    /**
     * internal link from parent context to concrete writer
     */
    private interface ContextFunction {

        /**
         * Called when the context being set or unset has nothing beneath it on the stack.
         */
        void topLevel(Schema schema);

        /**
         * Called when the enclosing context, after skipping a union, is a record, with its current
         * field.
         */
        void fieldLevel(Schema schema, Field field);

        /**
         * Called when the enclosing context is a map entry, with its key and value schema.
         */
        void entryLevel(Schema schema, String key, Schema valueSchema);

        /**
         * Called when the enclosing context is an array, with the array schema.
         */
        void dimensionLevel(Schema schema, Schema arraySchema);

    }
    
    /**
     * @return the current state value
     */
    public SaxWriterState getState() {
        // Null until the first startDocument sets it.
        return this._state;
    }
    
    /* (non-Javadoc)
     * @see org.talend.transform.io.SaxWriterContext#getRootSchema()
     */
    @Override
    public Schema getRootSchema() {
        // The schema given to the constructor.
        return this._rootSchema;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Builds a line of the form "state: S, current context: C, root record: R", where the
        // current context prints as null when the stack is empty.
        StringBuilder sb = new StringBuilder();
        sb.append("state");
        sb.append(": ");
        sb.append(this._state.toString());
        // Get the current context objects
        sb.append(", ");
        sb.append("current context");
        sb.append(": ");
        sb.append(getCurrentContext());
        sb.append(", ");
        sb.append("root record");
        sb.append(": ");
        sb.append(this.getRootSchema());
        return sb.toString();
    }
}
