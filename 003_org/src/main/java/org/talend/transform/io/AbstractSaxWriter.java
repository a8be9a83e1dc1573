package org.talend.transform.io;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroLocationBuilder;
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
 * Generic SAX writer state machine.
 * <p>
 * You have to implement the write* and abstract methods to write to your target object type
 * </p>
 */
public abstract class AbstractSaxWriter extends DefaultHandler implements SaxWriterContext, SaxWriter {

    private static final Logger _log = LoggerFactory.getLogger(AbstractSaxWriter.class);

    /**
     * Constant switch that forces tracing on regardless of the log level.
     */
    private static final boolean _Trace = false;

    /**
     * Computed once when the class is loaded; changing the log level later does not switch tracing
     * on or off.
     */
    private static boolean _isTracing = (_Trace || _log.isDebugEnabled());

    /**
     * Optional attribute on an element. Its integer value is the position of the target field in
     * the current record.
     */
    public static final String QUALIFIED_FIELD_POSITION_ATTR = "__talendQualFieldPos";

    /**
     * Top level schema
     */
    private final Schema _rootSchema;

    /**
     * The context stack
     * <p>
     * The object associated to the top context is the current object
     * </p>
     */
    private final Stack<StateContext> _context = new Stack<>();

    /**
     * A namespace context shared by the sax writers
     */
    private final XmlNamespaceContext _xmlNsContext = new XmlNamespaceContext();

    private int _qualFieldPos;

    /**
     * A location to store the part of the schema where errors occurs
     */
    private AvroLocationBuilder _locationBuilder;

    /**
     * Current state
     */
    private SaxWriterState _state;

    /**
     * Error handler
     */
    private SaxWriterErrorHandler _errorHandler;

    public AbstractSaxWriter(Schema i_rootSchema) {
        _rootSchema = i_rootSchema;
        // Opens a prefix scope for the root schema so element names can be resolved before any
        // record context exists.
        setSchemaNSPrefixes(i_rootSchema);
    }

    public AbstractSaxWriter(Schema i_rootSchema, SaxWriterErrorHandler i_errorHandler) {
        this(i_rootSchema);
        _errorHandler = i_errorHandler;
    }

    private static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Per open element: whether it has content yet (a child element or text that is not blank).
     */
    private final Stack<boolean[]> _elementContents = new Stack<>();

    private String _currentElementName;

    private Map<String, String> _xmlAttributes = new LinkedHashMap<>();

    private boolean _nilElement;

    private boolean _emptyArrayElement;

    /**
     * The name of the element last started or ended.
     */
    public String getCurrentElementName() {
        return _currentElementName;
    }

    /**
     * The attributes of the element last started, by name, without the namespace declarations and
     * the xsi attributes.
     */
    public Map<String, String> getXmlAttributes() {
        return _xmlAttributes;
    }

    /**
     * Whether the element last started is xsi:nil="true".
     */
    public boolean isNilElement() {
        return _nilElement;
    }

    /**
     * Whether the element last ended had no content at all (an empty item of an array).
     */
    public boolean isEmptyArrayElement() {
        return _emptyArrayElement;
    }

    public void clearEmptyArrayElement() {
        _emptyArrayElement = false;
    }

    /**
     * Whether a nil element that opens an array stands for a null first item rather than for a null
     * array: a null array.
     */
    public boolean isNullFirstArrayItem() {
        return false;
    }

    /**
     * Writes the attributes of the current element where the writer keeps them apart; nothing by
     * default (the attributes matching fields are written as fields).
     */
    public void writeXmlAttributesIfNeeded() {
    }

    /**
     * Reports an error to the error handler, with the current element path; without a handler the
     * error is thrown.
     */
    public void signalError(int i_number, String i_message, Exception i_exception) {
        if (_errorHandler == null) {
            throw new SaxWriterException(i_message, this, i_exception);
        }
        _errorHandler.error(new SaxWriterError(i_number,
                i_exception == null || i_exception.getMessage() == null ? i_message
                        : i_message + ": " + i_exception.getMessage(),
                _locationBuilder == null ? null : _locationBuilder.toString()));
    }

    /**
     * Reports a warning to the error handler, with the current element path; without a handler it
     * is logged. The writing goes on.
     */
    public void signalWarning(int i_number, String i_message) {
        if (_errorHandler == null) {
            _log.warn("{}: {} ({})", i_number, i_message, getCurrentLocation());
            return;
        }
        _errorHandler.warning(new SaxWriterError(i_number, i_message, getCurrentLocation()));
    }

    /**
     * The path of the element being written, or null outside a document.
     */
    public String getCurrentLocation() {
        return _locationBuilder == null ? null : _locationBuilder.toString();
    }

    private void trackElementStart(String i_element, Attributes i_atts) {
        if (!_elementContents.isEmpty()) {
            _elementContents.peek()[0] = true;
        }
        _elementContents.push(new boolean[1]);
        _currentElementName = i_element;
        _xmlAttributes = new LinkedHashMap<>();
        _nilElement = false;
        for (int i = 0; i < i_atts.getLength(); i++) {
            String qName = i_atts.getQName(i);
            if (XSI_URI.equals(i_atts.getURI(i))) {
                _nilElement |= "nil".equals(i_atts.getLocalName(i)) && "true".equals(i_atts.getValue(i));
            } else if (qName == null || !(qName.equals("xmlns") || qName.startsWith("xmlns:"))) {
                _xmlAttributes.put(i_atts.getLocalName(i) == null || i_atts.getLocalName(i).isEmpty() ? qName
                        : i_atts.getLocalName(i), i_atts.getValue(i));
            }
        }
    }

    private void trackElementEnd(String i_element) {
        boolean[] content = _elementContents.isEmpty() ? new boolean[] { true } : _elementContents.pop();
        _emptyArrayElement = !content[0];
        _currentElementName = i_element;
    }

    @Override
    public void startDocument() throws SAXException {
        // init state and location
        _state = SaxWriterState.DOCUMENT_BEGIN;
        // A fresh location builder per document, so error locations never carry segments from a
        // previous document.
        _locationBuilder = new AvroLocationBuilder();
        trace("-> startWriter ");
        startWriter();
    }

    @Override
    public void startElement(String i_uri, String i_localName, String i_qName, Attributes i_atts)
            throws SAXException {
        SaxWriterState curState = _state;
        String element = toElementName(i_uri, i_localName, i_qName);
        int index = i_atts.getIndex("", QUALIFIED_FIELD_POSITION_ATTR);
        // The position is reset to -1 on every element without the attribute, so it only affects
        // the lookup for this element. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        _qualFieldPos = index == -1 ? -1 : Integer.parseInt(i_atts.getValue(index));
        trackElementStart(element, i_atts);

        // state machine processing
        _state = _state.startElement(element, this);

        // write attributes
        writeAttributes(i_atts);

        if (_isTracing) {
            trace("startElement=" + element + ", " + curState + "-->" + _state);
        }
    }

    @Override
    public void endElement(String i_uri, String i_localName, String i_qName) throws SAXException {
        SaxWriterState curState = _state;
        String element = toElementName(i_uri, i_localName, i_qName);
        trackElementEnd(element);
        // state machine processing
        _state = _state.endElement(element, this);
        if (_isTracing) {
            trace("endElement=" + element + ", " + curState + "-->" + _state);
        }
    }

    @Override
    public void characters(char[] i_ch, int i_start, int i_len) throws SAXException {
        try {
            if (!_elementContents.isEmpty() && !new String(i_ch, i_start, i_len).trim().isEmpty()) {
                _elementContents.peek()[0] = true;
            }
            SaxWriterState curState = _state;
            // state machine processing
            _state = _state.characters(i_ch, i_start, i_len, this);
            if (_isTracing) {
                _log.debug("characters=" + new String(i_ch, i_start, i_len).replaceAll("\n", "\\\\n")
                        + ", " + curState + "-->" + _state);
            }
        } catch (Exception e) {
            // Failures while writing characters are rethrown as SAXException carrying the schema
            // location, the current record name and the text, with newlines shown as \n.
            throw new SAXException(Messages.getMessage("SaxWriter.CharacterWriteException",
                    _locationBuilder, getCurrentContext() == null ? null : getCurrentContext().getSchema(),
                    getCurrentRecordSchema() == null ? null : getCurrentRecordSchema().getFullName(),
                    new String(i_ch, i_start, i_len).replaceAll("\n", "\\\\n")), e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // The state goes back to the initial value, the same one startDocument sets.
        _state = SaxWriterState.DOCUMENT_BEGIN;
        if (_isTracing) {
            trace("-> endWriter ");
        }
        endWriter();
    }

    // ==============================================================================
    // Context management
    // ==============================================================================

    /**
     * Get the current context
     * 
     * @return the current context
     */
    private StateContext getCurrentContext() {
        if (_context.isEmpty()) {
            return null;
        } else {
            return _context.peek();
        }
    }

    /**
     * Get index of parent context
     * 
     * @return the parent context index
     */
    private int getParentContextIndex() {
        // Index of the context just below the top; negative when the stack holds one context or
        // none.
        return _context.size() - 2;
    }

    /**
     * Rollback the context associated to a field when not found in the XML document
     * 
     * @param i_elementContext the element context to rollback
     */
    private void unsetContext(StateContext i_elementContext) {
        // Context types not listed here are left on the stack.
        if (i_elementContext instanceof RecordContext) {
            unsetCurrentRecord((RecordContext) i_elementContext);
        } else if (i_elementContext instanceof UnionContext) {
            unsetCurrentUnion((UnionContext) i_elementContext);
        } else if (i_elementContext instanceof MapContext) {
            unsetCurrentMap((MapContext) i_elementContext);
        } else if (i_elementContext instanceof EntryContext) {
            unsetCurrentEntry((EntryContext) i_elementContext);
        } else if (i_elementContext instanceof DimensionContext) {
            unsetCurrentDimension((DimensionContext) i_elementContext);
        } else if (i_elementContext instanceof PrimitiveContext) {
            unsetCurrentPrimitive((PrimitiveContext) i_elementContext);
        }
    }

    /**
     * Test if the current context is started
     * 
     * @return <b>true</b> is the current context is started, <b>false</b> otherwise
     */
    private boolean isCurrentContextStarted() {
        StateContext currentContext = getCurrentContext();
        // An empty stack counts as started, so rollback loops and retries have a stopping point.
        if (currentContext == null || currentContext.isStarted()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rollback elements that are not started
     */
    public void unsetNotStartedElements() {
        // Pops speculative contexts from the top until a started context or an empty stack is
        // reached. Each unset still calls the matching end callback.
        StateContext not_started = getCurrentContext();
        while (not_started != null && !not_started.isStarted()) {
            unsetContext(not_started);
            not_started = getCurrentContext();
        }
    }


    /**
     * Restore the state associated to the current context
     * 
     * @param i_contextClass the expected current context class
     * @return the current context
     */
    @SuppressWarnings("unchecked")
    private <T> T restoreStateContext(Class<T> i_contextClass) {
        // Contexts pushed speculatively are closed before the type check. Closing, for example, a
        // record therefore ends any unfinished invisible wrappers above it first.
        if (!isCurrentContextStarted())
            unsetNotStartedElements();

        StateContext currentContext = getCurrentContext();
        // The top context must be exactly the kind being closed, otherwise an
        // IllegalArgumentException is thrown.
        if (currentContext == null || !i_contextClass.isInstance(currentContext)) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.UnexpectedContext",
                    currentContext, i_contextClass));
        }
        return (T) currentContext;
    }

    // ==============================================================================
    // Record
    // ==============================================================================

    /**
     * Set the current record schema
     *
     * @param i_schema the current schema
     */
    @Override
    public void setCurrentRecord(Schema i_schema, SaxWriterState i_returnState) {
        setCurrentRecord(i_schema, i_returnState, true);
    }

    private void setCurrentRecord(Schema i_schema, SaxWriterState i_returnState, boolean i_started) {
        if (i_schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (i_schema.getType() != Schema.Type.RECORD) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotARecordSchema",
                    i_schema));
        }
        // Each record opens a namespace prefix scope, closed in unsetCurrentRecord after
        // endRecord, so prefixes follow record nesting.
        setSchemaNSPrefixes(i_schema);
        // Push before computing the parent, because the parent index is size minus 2 relative to
        // the newly pushed context.
        pushContext(i_schema, new RecordContext(i_schema, i_returnState, i_started));
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startRecord " + i_schema.getFullName() + toString(parent));
        }
        startRecord(i_schema, parent);
    }

    /**
     * Unset the current schema
     * <p>
     * The <b>endXXX</b> methods of the handler implementation are called before the rollback
     * </p>
     * 
     * @return the return state
     */
    @Override
    public SaxWriterState unsetCurrentRecord() {
        return unsetCurrentRecord(restoreStateContext(RecordContext.class));
    }

    private SaxWriterState unsetCurrentRecord(RecordContext i_recordContext) {
        // call the close
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endRecord " + i_recordContext.getSchema().getFullName() + toString(parent));
        }
        // The end callback runs while the context is still on the stack, so it receives the same
        // parent information as the start callback. The pop comes after.
        endRecord(i_recordContext.getSchema(), parent);

        // unset namespace url prefixes
        unsetSchemaNSPrefixes();
        popContext();
        // The state to resume was fixed when the context was pushed, letting the state machine
        // return to whatever state opened it.
        return i_recordContext.getReturnState();
    }

    /**
     * Get the couple (Field, Field schema) associated to an element in the DTD
     * 
     * @param i_saxElementName the element to find
     * @return the couple (Field, Field schema) associated to the element, null if the element is not wrapped.
     */
    @Override
    public SimpleEntry<Field, Schema> lookupFieldByName(String i_saxElementName) {
        // Direct matches in the current record win over matches found through invisible fields.
        List<Field> startableFields = getStartableFields();

        // look among the startable fields in the current record
        for (Field field : startableFields) {
            if (AvroSchemaUtils.isFieldName(i_saxElementName, field)) {
                return new SimpleEntry<Field, Schema>(field, field.schema());
            }
        }

        // try in nested invisible records/choices
        for (Field field : startableFields) {
            if (AvroSchemaUtils.isInvisible(field)) {
                Schema inner = AvroSchemaUtils.getInnerSchema(field.schema());
                if (AvroSchemaUtils.isChoice(inner)) {
                    Schema innerSchema = AvroSchemaUtils.getAlternativeByName(inner, i_saxElementName);
                    if (innerSchema != null) {
                        return new SimpleEntry<Field, Schema>(field, innerSchema);
                    }
                } else if (AvroSchemaUtils.isRecord(inner)) {
                    for (Field f : inner.getFields()) {
                        if (AvroSchemaUtils.isFieldName(i_saxElementName, f)) {
                            // Wrapper records are pushed with started set to false. They are
                            // rolled back by unsetNotStartedElements once an element no longer
                            // matches them. The outer field is selected first so the location and
                            // parent information point at the wrapping field.
                            setCurrentField(field, field.schema());
                            setCurrentRecord(inner, SaxWriterState.RECORD, false);
                            return new SimpleEntry<Field, Schema>(f, f.schema());
                        }
                    }
                }
            }
        }

        // retry after rolling back the contexts that are not started
        if (!isCurrentContextStarted()) {
            unsetNotStartedElements();
            return lookupFieldByName(i_saxElementName);
        }

        return null;
    }

    /**
     * Returns the current record schema
     * 
     * @return the current record schema
     */
    @Override
    public Schema getCurrentRecordSchema() {
        RecordContext currentRecordContext = getCurrentRecordContext();
        return currentRecordContext == null ? null : currentRecordContext.getSchema();
    }

    /**
     * Set the field schema to set a value
     * 
     * @param i_currentField the field to navigate in
     * @param i_currentFieldSchema the field schema
     */
    @Override
    public void setCurrentField(Field i_currentField, Schema i_currentFieldSchema) {
        RecordContext recContext = getCurrentRecordContext();
        recContext.setFieldPos(i_currentField.pos());

        Schema inner = AvroSchemaUtils.getInnerSchema(i_currentField.schema());
        if (AvroSchemaUtils.isChoice(inner)) {
            // getIndexNamed gives null when the name is not a member of the union. -1 then makes
            // the location use the field name instead of an alternative index.
            Integer alternativeIndex = inner.getIndexNamed(i_currentFieldSchema.getFullName());
            recContext.setAlternativeIndex(alternativeIndex == null ? -1 : alternativeIndex);
        } else {
            recContext.setAlternativeIndex(-1);
        }
    }

    /**
     * Return the list of fields that can be started from the current record context<br/>
     * The list excludes fields already visited in current record instance
     * 
     * @return the list of avro fields, an empty list if no current record
     */
    @Override
    public List<Field> getStartableFields() {
        RecordContext recordCtx = getCurrentRecordContext();

        if (recordCtx == null) {
            return new ArrayList<Field>();
        } else {
            // When the element carried the qualified field position attribute, only the field at
            // that position is offered, and the visited-field filtering is bypassed. A position
            // outside the record's field list makes List.get throw.
            if (_qualFieldPos > -1) {
                return Arrays.asList(recordCtx.getSchema().getFields().get(_qualFieldPos));
            } else {
                return recordCtx.getStartableFields();
            }
        }
    }

    /**
     * Get the current record context
     * 
     * @return the last record context in the stack
     */
    private RecordContext getCurrentRecordContext() {
        // Walks down from the top of the stack to the nearest RecordContext, so a union, map,
        // entry, array or primitive above the record is skipped. Null is returned when the stack
        // is empty.
        StateContext current_ctx = getCurrentContext();
        int index = _context.size() - 1;
        while (current_ctx != null && !(current_ctx instanceof RecordContext)) {
            current_ctx = --index < 0 ? null : _context.get(index);
        }
        return current_ctx == null ? null : (RecordContext) current_ctx;
    }

    // ==============================================================================
    // Union
    // ==============================================================================

    /**
     * Set the current union schema
     * 
     * @param i_schema the current schema
     */
    @Override
    public void setCurrentUnion(Schema i_schema, SaxWriterState i_returnState) {
        pushContext(i_schema, new UnionContext(i_schema, i_returnState));
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startUnion " + i_schema + toString(parent));
        }
        startUnion(i_schema, parent);
    }

    /**
     * Unset the current union
     * <p>
     * The <b>endUnion</b> method of the handler implementation is called before the rollback
     * </p>
     * 
     * @return the return state
     */
    @Override
    public SaxWriterState unsetCurrentUnion() {
        return unsetCurrentUnion(restoreStateContext(UnionContext.class));
    }

    private SaxWriterState unsetCurrentUnion(UnionContext i_unionContext) {
        // call the close
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endUnion " + i_unionContext.getSchema() + toString(parent));
        }
        endUnion(i_unionContext.getSchema(), parent);
        popContext();
        return i_unionContext.getReturnState();
    }

    /**
     * Returns the current union schema
     * 
     * @return the current union schema
     */
    @Override
    public Schema getCurrentUnionSchema() {
        UnionContext currentUnionContext = getCurrentUnionContext();
        return currentUnionContext == null ? null : currentUnionContext.getSchema();
    }

    /**
     * Get the schema stored within the union referenced by its avro name for primitives or its element name for records
     * 
     * @param i_alternativeName the schema full name if primitive or its element name
     * @return the alternative schema, <b>null</b> if the schema is not found
     */
    @Override
    public Schema lookupAlternativeByName(String i_alternativeName) {
        return AvroSchemaUtils.getAlternativeByName(getCurrentUnionSchema(), i_alternativeName);
    }

    /**
     * Get the current union context
     * 
     * @return the current context if it is a union context, null otherwise
     */
    private UnionContext getCurrentUnionContext() {
        StateContext current_ctx = getCurrentContext();
        if (current_ctx == null)
            return null;
        else if (current_ctx instanceof UnionContext)
            return (UnionContext) current_ctx;
        else
            return null;
    }

    /**
     * Set the selected union alternative schema
     * 
     * @param i_alternativeSchema the union alternative schema
     */
    @Override
    public void setCurrentAlternative(Schema i_alternativeSchema) {
        // The top context must be the union; otherwise getCurrentUnionContext gives null and this
        // throws NullPointerException.
        getCurrentUnionContext().setAlternativeSchema(i_alternativeSchema);
    }

    // ==============================================================================
    // Map
    // ==============================================================================
    /**
     * Set the current map schema
     * 
     * @param i_schema the current schema
     */
    @Override
    public void setCurrentMap(Schema i_schema, SaxWriterState i_returnState) {
        if (i_schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (i_schema.getType() != Schema.Type.MAP) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotAMapSchema", i_schema));
        }

        pushContext(i_schema, new MapContext(i_schema, i_returnState));
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startMap " + i_schema + toString(parent));
        }
        startMap(i_schema, parent);
    }

    /**
     * Unset the current map
     * <p>
     * The <b>endMap</b> method of the handler implementation is called before the rollback
     * </p>
     * 
     * @return the return state
     */
    @Override
    public SaxWriterState unsetCurrentMap() {
        return unsetCurrentMap(restoreStateContext(MapContext.class));
    }

    private SaxWriterState unsetCurrentMap(MapContext i_mapContext) {
        // call the close
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endMap " + i_mapContext.getSchema() + toString(parent));
        }
        endMap(i_mapContext.getSchema(), parent);
        popContext();
        return i_mapContext.getReturnState();
    }

    /**
     * Push a new map entry on the stack
     * 
     * @param i_valueSchema the avro value schema
     */
    @Override
    public void setCurrentEntry(Schema i_valueSchema, SaxWriterState i_returnState) {
        if (i_valueSchema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        // No start callback here: startMapEntry needs the key, which only arrives with the
        // characters handled by writeKey.
        pushContext(i_valueSchema, new EntryContext(i_valueSchema, i_returnState));
    }

    /**
     * Get the key from the XML structure
     * 
     * @param i_ch the characters holding the key
     * @param i_start the start position of the key
     * @param i_len the length of the key
     */
    @Override
    public void writeKey(char[] i_ch, int i_start, int i_len) {
        EntryContext currentEntryContext = getCurrentEntryContext();
        // The key must be set before the parent lookup, since the entry reports itself as the
        // parent through its map.
        currentEntryContext.setKey(new String(i_ch, i_start, i_len));
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startMapEntry " + currentEntryContext.getSchema() + toString(parent));
        }
        startMapEntry(currentEntryContext.getSchema(), parent);
    }

    /**
     * Unset the current map entry
     * <p>
     * The <b>endMapEntry</b> methods of the handler implementation is called before the rollback
     * </p>
     * 
     * @return the return state
     */
    @Override
    public SaxWriterState unsetCurrentEntry() {

        return unsetCurrentEntry(restoreStateContext(EntryContext.class));
    }

    private SaxWriterState unsetCurrentEntry(EntryContext i_entryContext) {
        // call the close
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endMapEntry " + i_entryContext.getSchema() + toString(parent));
        }
        endMapEntry(i_entryContext.getSchema(), parent);
        popContext();
        return i_entryContext.getReturnState();
    }

    /**
     * Returns the current map schema
     * 
     * @return the current map schema
     */
    @Override
    public Schema getCurrentMapSchema() {
        MapContext currentMapContext = getCurrentMapContext();
        return currentMapContext == null ? null : currentMapContext.getSchema();
    }

    /**
     * Returns the current map value schema
     * 
     * @return the current map value schema
     */
    @Override
    public Schema getCurrentMapValueSchema() {
        EntryContext currentEntryContext = getCurrentEntryContext();
        return currentEntryContext == null ? null : currentEntryContext.getSchema();
    }

    /**
     * Get the current map context
     * 
     * @return the current context if it is a map context, null otherwise
     */
    private MapContext getCurrentMapContext() {
        StateContext current_ctx = getCurrentContext();
        if (current_ctx == null)
            return null;
        else if (current_ctx instanceof MapContext)
            return (MapContext) current_ctx;
        else
            return null;
    }

    /**
     * Get the current map entry context
     * 
     * @return the current context if it is a map entry context, null otherwise
     */
    private EntryContext getCurrentEntryContext() {
        StateContext current_ctx = getCurrentContext();
        if (current_ctx == null)
            return null;
        else if (current_ctx instanceof EntryContext)
            return (EntryContext) current_ctx;
        else
            return null;
    }

    // ==============================================================================
    // Primitive
    // ==============================================================================

    /**
     * Set the current field value
     * <p>
     * Note: called after the unwrapping process
     * </p>
     * 
     * @param i_schema the selected union alternative schema
     */
    @Override
    public void setCurrentPrimitive(Schema i_schema, SaxWriterState i_returnState) {
        if (i_schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        pushContext(i_schema, new PrimitiveContext(i_schema, i_returnState));
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startPrimitive " + i_schema + toString(parent));
        }
        startPrimitive(i_schema, parent);
    }

    /**
     * Write the value of the current primitive
     * 
     * @param i_chars the characters holding the value
     * @param i_start the start position of the value
     * @param i_length the length of the value
     */
    @Override
    public void writePrimitive(char[] i_chars, int i_start, int i_length) {
        // Unlike the unset methods, this does not roll back contexts that were not started; the
        // top context must already be the primitive.
        StateContext currentContext = getCurrentContext();
        if (currentContext == null || !(currentContext instanceof PrimitiveContext)) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.UnexpectedContext",
                    currentContext, PrimitiveContext.class));
        }
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> writePrimitive " + currentContext.getSchema() + toString(parent));
        }
        writePrimitive(currentContext.getSchema(), i_chars, i_start, i_length, parent);
    }

    /**
     * Unset the last primitive associated to a field
     * <p>
     * The <b>endPrimitive</b> method of the handler implementation is called before the rollback
     * </p>
     * 
     * @return the return state
     */
    @Override
    public SaxWriterState unsetCurrentPrimitive() {
        return unsetCurrentPrimitive(restoreStateContext(PrimitiveContext.class));
    }

    private SaxWriterState unsetCurrentPrimitive(PrimitiveContext i_prim_schema) {
        // call the close
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endPrimitive " + i_prim_schema.getSchema() + toString(parent));
        }
        endPrimitive(i_prim_schema.getSchema(), parent);
        popContext();
        return i_prim_schema.getReturnState();
    }

    // ==============================================================================
    // Dimension
    // ==============================================================================

    /**
     * Set the current array schema
     * 
     * @param i_schema the current schema
     */
    @Override
    public void setCurrentDimension(Schema i_schema, SaxWriterState i_returnState) {
        if (i_schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (i_schema.getType() != Schema.Type.ARRAY) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotAnArraySchema", i_schema));
        }

        pushContext(i_schema, new DimensionContext(i_schema, i_returnState));
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startDimension " + i_schema + toString(parent));
        }
        startDimension(i_schema, parent);
    }

    /**
     * Unset the current array
     * <p>
     * The <b>endDimension</b> method of the handler implementation is called before the rollback
     * </p>
     * 
     * @return the return state
     */
    @Override
    public SaxWriterState unsetCurrentDimension() {
        return unsetCurrentDimension(restoreStateContext(DimensionContext.class));

    }

    private SaxWriterState unsetCurrentDimension(DimensionContext i_arraySchema) {
        // call the close
        ParentInfo parent = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endDimension " + i_arraySchema.getSchema() + toString(parent));
        }
        endDimension(i_arraySchema.getSchema(), parent);
        popContext();
        return i_arraySchema.getReturnState();
    }

    /**
     * Returns the current array schema
     * 
     * @return the current array schema
     */
    @Override
    public Schema getCurrentDimensionSchema() {
        // Assumes the top context is the array; no type check is made, and an empty stack throws
        // NullPointerException.
        return getCurrentContext().getSchema();
    }

    private ParentInfo getCurrentParentInfo() {
        return getParentInfo(getParentContextIndex());
    }

    private ParentInfo getParentInfo(int i_parentContextIndex) {
        // Zero or one context on the stack means the current context is the root, which has no
        // parent and yields null.
        if (i_parentContextIndex < 0) {
            return null;
        } else {
            StateContext parent = _context.get(i_parentContextIndex);
            if (parent instanceof RecordContext) {
                Field field = ((RecordContext) parent).getCurrentField();
                return new ParentRecordInfo(field);
            } else if (parent instanceof UnionContext) {
                // A union is transparent for parent information: the context below it supplies the
                // parent.
                return getParentInfo(i_parentContextIndex - 1);
            } else if (parent instanceof EntryContext) {
                String entryKey = ((EntryContext) parent).getKey();
                return new ParentMapInfo(entryKey, parent.getSchema());
            } else if (parent instanceof MapContext) {
                // A map is never reported as a parent itself: it resolves to the entry context one
                // slot above it. When startMapEntry runs, the parent index points at the map, so
                // the entry's own key and value schema are what get reported, which is why
                // writeKey sets the key first.
                return getParentInfo(i_parentContextIndex + 1);
            } else if (parent instanceof DimensionContext) {
                // An array wraps the parent information of the context below it, so nested arrays
                // give a chain of dimension infos ending at a record field or map entry.
                return new ParentDimensionInfo(getParentInfo(i_parentContextIndex - 1), parent.getSchema());
            } else {
                throw new IllegalArgumentException(Messages.getMessage("SaxWriter.InvalidParentContext",
                        parent));
            }
        }
    }

    // ==============================================================================
    // XML attributes
    // ==============================================================================

    private void writeAttributes(Attributes i_atts) {
        if (i_atts == null || i_atts.getLength() == 0) {
            return;
        } else {

            // Attributes are only written when a record is current; attributes whose name matches
            // no field of that record are ignored.
            Schema rec = getCurrentRecordSchema();
            if (rec == null) {
                return;
            }

            for (int i = 0; i < i_atts.getLength(); i++) {
                String element = toElementName(i_atts.getURI(i), i_atts.getLocalName(i),
                        i_atts.getQName(i));
                Field field = AvroSchemaUtils.getFieldByName(rec, element);
                if (field != null) {
                    String value = i_atts.getValue(i);
                    trace("-> writeAttribute " + field.name() + ", value=" + value);
                    // The value goes to the field's inner schema, as returned by getInnerSchema.
                    writeAttribute(AvroSchemaUtils.getInnerSchema(field.schema()), value, field);
                }
            }
        }
    }

    // ==============================================================================
    // Namespaces
    // ==============================================================================

    private void setSchemaNSPrefixes(Schema i_schema) {
        String prop = i_schema.getProp("talend.xml.namespaces");
        _xmlNsContext.start(prop);
    }

    private void unsetSchemaNSPrefixes() {
        _xmlNsContext.end();
    }

    /**
     * Returns the qualified name associated to an element
     *
     * @param i_url the namespace URI
     * @param i_local the local name
     * @param i_qname the qualified name
     * @return the qualified name associated to the element
     */
    public String toElementName(String i_url, String i_local, String i_qname) {
        // A namespace URI mapped to prefix "ns" with local name "item" gives "ns:item". A URI with
        // no known prefix gives "item". A blank URI or local name falls back to the raw qualified
        // name.
        if (!MiscUtils.isBlank(i_url) && !MiscUtils.isBlank(i_local)) {
            String prefix = _xmlNsContext.getPrefix(i_url);
            return (MiscUtils.isBlank(prefix)) ? i_local : prefix + ":" + i_local;
        } else {
            return i_qname; // skip local name
        }
    }

    // ==============================================================================
    // Error location
    // ==============================================================================

    /**
     * Push a context
     * 
     * @param i_schema the associated avro schema
     * @param i_context the context
     */
    private void pushContext(Schema i_schema, StateContext i_context) {
        // Location first, push second; see startLocation for why the order matters.
        startLocation(i_schema);
        _context.push(i_context);
    }

    /**
     * Pop a context
     */
    private void popContext() {
        // Pop before endLocation so the new top is the parent context, mirroring pushContext.
        _context.pop();
        endLocation();
    }

    /**
     * Create a new location into an avro data structure
     * 
     * @param i_schema the schema associated to the context
     */
    private void startLocation(Schema i_schema) {
        StateContext context = getCurrentContext();
        if (context == null) {
            _locationBuilder.startRoot(i_schema.getName());
        } else if (context instanceof RecordContext) {
            RecordContext c = (RecordContext) context;
            Field field = c.getCurrentField();
            int altIndex = c.getAlternativeIndex();
            if (altIndex > -1) {
                _locationBuilder.startAlternative(altIndex);
            } else {
                _locationBuilder.startField(field.name());
            }
        } else if (context instanceof UnionContext) {
            // Inside a union, the location segment is the chosen alternative's index.
            int altIndex = ((UnionContext) context).getAlternativeIndex();
            _locationBuilder.startAlternative(altIndex);
        }
    }

    /**
     * End a location into an avro data structure
     */
    private void endLocation() {
        StateContext context = getCurrentContext();
        if (context == null) {
            _locationBuilder.endRoot();
        } else if (context instanceof RecordContext) {
            RecordContext c = (RecordContext) context;
            int altIndex = c.getAlternativeIndex();
            if (altIndex > -1) {
                _locationBuilder.endAlternative();
            } else {
                _locationBuilder.endField();
            }
        } else if (context instanceof UnionContext) {
            _locationBuilder.endAlternative();
        }
    }

    // ==============================================================================
    // other methods
    // ==============================================================================

    @Override
    public void startUnion(Schema i_schema, ParentInfo parent) {
    }

    @Override
    public void endUnion(Schema i_schema, ParentInfo parent) {
    }

    @Override
    public void startMapEntry(Schema i_valueSchema, ParentInfo parent) {
    }

    @Override
    public void endMapEntry(Schema i_valueSchema, ParentInfo parent) {
    }

    // ==============================================================================
    // Get/set methods
    // ==============================================================================

    public SaxWriterState getState() {
        return _state;
    }

    @Override
    public Schema getRootSchema() {
        return _rootSchema;
    }

    public XmlNamespaceContext getXmlNamespaceContext() {
        return _xmlNsContext;
    }

    /**
     * Tells if the tracing is activated
     * 
     * @return <b>true</b> if tracing is activated
     */
    public static boolean isTracing() {
        return _isTracing;
    }

    /**
     * Set the error handler to manage errors
     * @param i_errorHandler the inputted error handler
     */
    public void setErrorHandler(SaxWriterErrorHandler i_errorHandler) {
        this._errorHandler = i_errorHandler;
    }

    /**
     * Get the handler in charge of errors
     * @return the handler in charge of errors, <b>null</b> is an error is not declared
     */
    public SaxWriterErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    // ==============================================================================
    // Misc. methods
    // ==============================================================================

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("state").append(": ").append(_state.toString());
        sb.append(", ").append("current context").append(": ").append(getCurrentContext());
        if (!_locationBuilder.isEmpty()) {
            sb.append(", ").append("element").append(": ").append(_locationBuilder);
        }
        return sb.toString();
    }

    /**
     * Arguments are passed to SLF4J as message parameters; this method checks the debug level
     * itself, independently of _isTracing.
     */
    public void trace(String i_msg, Object... i_args) {
        if (_log.isDebugEnabled()) {
            _log.debug(i_msg, i_args);
        }
    }

    private String toString(ParentInfo i_p) {
        return (i_p == null) ? "" : ", " + i_p.toString();
    }

}
