/*
 * Builds in-memory Mavro values (records, arrays, choices, maps and converted primitives) from the
 * start, write and end callbacks that AbstractSaxWriter drives from SAX events. Each start
 * callback first runs beforeStart, which opens or closes array containers on the _containers
 * stack. It then attaches the new value to the container on top of that stack, or to the shared
 * result collection when there is no parent info, and container values are pushed. Container end
 * callbacks pop the stack, replacing containers tagged as nil by null in their parent, and
 * afterEnd then drops a lone empty array item. startWriter must run first because it creates the
 * stack. Text is buffered until endElement so it reaches the superclass as one chunk, and an
 * element the superclass rejects is skipped with all its content.
 */
package org.talend.transform.io.mavro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriterEventInfo.AlternativeInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentRecordInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.mavro.MavroArray;
import org.talend.transform.mavro.MavroChoice;
import org.talend.transform.mavro.MavroContainer;
import org.talend.transform.mavro.MavroMap;
import org.talend.transform.mavro.MavroRecord;
import org.talend.transform.mavro.MavroTags;
import org.talend.transform.mavro.MavroUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * IO writer based on SAX API that creates avro records.
 */
public class MavroSaxWriter extends AbstractSaxWriter {

    /**
     * Receives every value added with no parent info; it is the same collection held by the
     * ObjectResult, so the caller sees these values.
     */
    private final Collection<Object> _result;

    /**
     * Open containers, with the one receiving new values on top; exists only between startWriter
     * and endWriter.
     */
    private Stack<MavroContainer> _containers;

    /**
     * Characters gathered since the last startElement, or null when none; handed to
     * super.characters in endElement.
     */
    private char[] _buffer;

    /**
     * While non-null, every SAX event is ignored except the end tag with this qName.
     */
    private String _unkownElement; // name of the unexpected element being skipped

    /**
     * Reuses a collection already held by the ObjectResult, so successive runs append to one list;
     * otherwise installs a new ArrayList. An existing object that is not a Collection fails the
     * cast.
     */
    public MavroSaxWriter(Schema schema, ObjectResult objectResult) {
        super(schema, null);

        if (objectResult.getObject() == null) {
            _result = new ArrayList<>();
            objectResult.setObject(_result);
        } else { // result = list of objects
            _result = (Collection) objectResult.getObject();
        }
    }

    @Override
    public void startWriter() {
        // A fresh stack per run; every other callback depends on it existing.
        _containers = new Stack<>();
    }

    @Override
    public void endWriter() {
        _containers = null;
    }

    @Override
    public void startRecord(Schema schema, ParentInfo parentInfo) {
        beforeStart(parentInfo);

        // A nil record gets tag 1 so that popFromContainers later replaces it by null in its
        // parent.
        MavroRecord record = new MavroRecord(schema); // stack handling

        // specific handling of nil record
        if (isNilElement()) {
            MavroTags.appendTag(record, 1);
        }

        // Attached to the parent while the parent is still on top, then pushed so that child
        // values land in it.
        addValue(parentInfo, record);
        _containers.push(record);

        writeXmlAttributesIfNeeded(); // done after push because attributes can be inside the record

        // specific handling of empty nil record
        if (AvroSchemaUtils.isXmlAttributesWrapper(schema) && isNilElement()) {
            record.put(0, null);
        }
    }

    @Override
    public void endRecord(Schema schema, ParentInfo parentInfo) {
        // Containers left open by sub-elements, such as arrays opened in beforeStart, are popped
        // until the top's class is MavroRecord or a supertype; then the record itself is popped.
        popOutOfScopeContainers(MavroRecord.class);
        popFromContainers();
        afterEnd(parentInfo);
    }

    @Override
    public void startUnion(Schema schema, ParentInfo parentInfo) {
        beforeStart(parentInfo);

        MavroChoice choice = new MavroChoice(schema); // stack handling
        addValue(parentInfo, choice);
        _containers.push(choice);
    }

    @Override
    public void endUnion(Schema schema, ParentInfo parentInfo) {
        popOutOfScopeContainers(MavroChoice.class);
        popFromContainers();
        afterEnd(parentInfo);
    }

    @Override
    public void startMap(Schema schema, ParentInfo parentInfo) {
        beforeStart(parentInfo);

        MavroMap map = new MavroMap(schema); // stack handling
        addValue(parentInfo, map);
        _containers.push(map);
    }

    @Override
    public void endMap(Schema schema, ParentInfo parentInfo) {
        // No out-of-scope popping here, because endMapEntry already does it after each entry,
        // leaving the map on top.
        popFromContainers();
        afterEnd(parentInfo);
    }

    @Override
    public void endMapEntry(Schema schema, ParentInfo parentInfo) {
        // Discards containers opened inside the entry so the map is back on top for the next key.
        popOutOfScopeContainers(MavroMap.class);
    }

    @Override
    public void startDimension(Schema schema, ParentInfo parentInfo) {
        beforeStart(parentInfo);

        MavroArray<Object> dimension = new MavroArray(schema); // stack handling
        addValue(parentInfo, dimension);
        _containers.push(dimension);
    }

    @Override
    public void endDimension(Schema schema, ParentInfo parentInfo) {
        // The array pushed in startDimension is expected on top here.
        popFromContainers();
        afterEnd(parentInfo);
    }

    @Override
    public void startPrimitive(Schema schema, ParentInfo parentInfo) {
        // Primitives are never pushed; only the array handling and the nil null value of
        // beforeStart apply.
        beforeStart(parentInfo);
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len, ParentInfo parentInfo) {
        try {
            // Converts the characters to the value for the schema type; on failure, error 6002 is
            // signalled with the element name and nothing is added.
            Object avroValue = MavroUtils.toMavroValue(schema, chars, start, len);
            addValue(parentInfo, avroValue);
        } catch (Exception e) {
            signalError(6002, Messages.getMessage("MavroSaxWriter.PrimitiveConversionFailed", getCurrentElementName()),
                    e);
        }
    }

    @Override
    public void endPrimitive(Schema schema, ParentInfo parentInfo) {
        // After a primitive record field ends, a field still unset gets an empty value. For
        // example, a STRING field whose element produced no value ends as "" rather than missing.
        if (parentInfo instanceof ParentRecordInfo) {
            MavroContainer parentContainer = _containers.peek();
            if (parentContainer instanceof MavroRecord) {
                setFieldValueIfNeeded((MavroRecord) parentContainer, parentInfo.getField().pos());
            }
        }

        afterEnd(parentInfo);
    }

    private void setFieldValueIfNeeded(MavroRecord record, int fieldPos) {
        // A value already written, including null from a nil element, is kept.
        if (record.hasValue(fieldPos)) {
            return;
        }
        Optional<Object> opt = getOptEmptyValue(record.getFieldSchema(fieldPos));
        if (opt.isPresent()) {
            record.put(fieldPos, opt.get());
        }
    }

    /**
     * Only STRING has an empty value; fields of any other type stay unset.
     */
    private Optional<Object> getOptEmptyValue(Schema schema) {
        switch (schema.getType()) {
        case STRING:
            return Optional.of("");
        default:
            return Optional.empty();
        }
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        // Fields may arrive in any order, because record values are put by field name or position.
        return true;
    }

    @Override
    public boolean acceptsMapAsRoot() {
        return true; // MavroMap implements Map<CharSequence, Object>
    }

    /////////////////////////////////////////////////////////////////////
    // N O N  S T A N D A R D   M E T H O D S

    @Override
    // specific handling for attributes
    public void writeXmlAttributesIfNeeded() {
        try {
            // Nothing to do without attributes.
            if (getXmlAttributes().size() <= 0) {
                return;
            }

            // Only records can hold attributes; other containers ignore them.
            if (!(_containers.peek() instanceof MavroRecord)) {
                return;
            }
            MavroRecord record = (MavroRecord) _containers.peek();

            // search for invisible attributes field, immediately under record
            Field attrsField = record.getSchema().getField("Attributes");
            if (attrsField == null || !AvroSchemaUtils.isInvisible(attrsField)) {
                return;
            }

            // create attributes container and add it as value
            Schema attrsSchema = AvroSchemaUtils.getMandatorySchema(attrsField.schema());
            // All attributes of the element go into one new record built from the field's
            // mandatory schema, which replaces any earlier value of the field.
            MavroRecord attrsRecord = new MavroRecord(attrsSchema);
            getXmlAttributes().forEach((k, v) -> addAttrValue(attrsRecord, k, v));
            record.put(attrsField.pos(), attrsRecord);
            return;
        } catch (RuntimeException e) {
            // Runtime failures, such as a failed value conversion, surface as SaxWriterException.
            throw new SaxWriterException(this, e);
        }

    }

    private void addAttrValue(MavroRecord record, String attrName, String attrValue) {
        // A null attribute value leaves its field unset.
        if (attrValue == null) {
            return;
        }
        // The attribute name is converted with toAvroName before lookup, and a name absent from
        // this record is searched for one level down.
        Field attrField = AvroSchemaUtils.getFieldByName(record.getSchema(), AvroUtils.toAvroName(attrName));
        if (attrField == null) {
            // if attribute is not found here, search in hidden nested fields
            addAttrValueNested(record, attrName, attrValue);
        } else {
            addAttrValue(record, attrField, attrValue);
        }
    }

    private void addAttrValueNested(MavroRecord record, String attrName, String attrValue) {
        // Only invisible fields whose mandatory schema is a record are searched; the first that
        // declares the attribute gets it, and the break ends the search.
        for (Field field : record.getSchema().getFields()) {
            Schema fieldSchema = AvroSchemaUtils.getMandatorySchema(field.schema());
            if (!AvroSchemaUtils.isInvisible(field) || !AvroSchemaUtils.isRecord(fieldSchema)) {
                continue;
            }
            Field attrField = AvroSchemaUtils.getFieldByName(fieldSchema, AvroUtils.toAvroName(attrName));
            if (attrField == null) {
                continue;
            }
            // nested record must exists (only one for attributes)
            MavroRecord nestedRecord = null;
            // An existing nested record is reused, so several attributes of one element share a
            // single nested record.
            if (record.hasValue(field.pos())) {
                nestedRecord = (MavroRecord) record.get(field.pos());
            } else {
                nestedRecord = new MavroRecord(fieldSchema);
                record.put(field.pos(), nestedRecord);
            }
            addAttrValue(nestedRecord, attrField, attrValue);
            break;
        }
    }

    private void addAttrValue(MavroRecord record, Field attrField, String attrValue) {
        // The whole string is converted to the field's type; a conversion exception propagates to
        // the wrapper in writeXmlAttributesIfNeeded.
        Object avroValue = MavroUtils.toMavroValue(attrField.schema(), attrValue.toCharArray(), 0, attrValue.length());
        record.put(attrField.pos(), avroValue);
    }

    /////////////////////////////////////////////////////////////////////
    // H E L P E R   M E T H O D S

    private void beforeStart(ParentInfo parentInfo) {
        // A root element has no parent container, so there is no array to open or close.
        if (parentInfo == null) {
            return;
        }
        // opens or closes array containers according to the primary and alternative schemas;
        // a nil element adds a null value in the parent container
        MavroContainer parentContainer = _containers.peek();
        // Effective schemas of the primary and, for alternatives only, the alternative branch;
        // containers are matched to them by reference (!=, ==). Case A example: for repeated
        // items, the first item under a record pushes the array, later items find that same array
        // on top and add nothing, and an item of another array pops the old one and pushes its
        // own.
        Schema schema = AvroSchemaUtils.getEffectiveSchema(parentInfo.getSchema());
        Schema altSchema = parentInfo.isAlternative() ? AvroSchemaUtils.getEffectiveSchema(parentInfo.getAltSchema()) : null;
        if (AvroSchemaUtils.isArray(schema)) {
            if (altSchema == null) { // case A === no union, primary: array need start, but not altenative because null schema
                if (parentContainer instanceof MavroArray) { // should we check index ??
                    if (parentContainer.getSchema() != schema) { // contained in sibling array
                        popFromContainers();
                        startArrayContainer(parentInfo, schema);
                    }
                } else {
                    startArrayContainer(parentInfo, schema);
                }
            } else if (AvroSchemaUtils.isArray(altSchema)) { // case B
                // both alternative and primary arrays
                // alternative first
                if (parentContainer instanceof MavroArray) {
                    // Case B: if the primary array is already on top, only the alternative array
                    // is opened inside it. Under a choice, only the alternative is opened. Under
                    // any other container, both are opened, primary first, so the alternative
                    // array nests inside the primary one.
                    if (parentContainer.getSchema() == schema) { // contained in primary
                        startArrayContainer(parentInfo, altSchema);
                    } else if (parentContainer.getSchema() != altSchema) { // contained in sibling array
                        // should we check index ??
                        popFromContainers();
                        startArrayContainer(parentInfo, altSchema);
                    }
                } else if (parentContainer instanceof MavroChoice) {
                    startArrayContainer(parentInfo, altSchema);
                } else {
                    startArrayContainer(parentInfo, schema);
                    startArrayContainer(parentInfo, altSchema);
                }
            } else {
                // Primary is an array and the alternative is not: same as case A, except that
                // under a choice nothing is opened.
                if (parentContainer instanceof MavroArray) { // array no union
                    if (parentContainer.getSchema() != schema) { // contained in sibling array
                        popFromContainers();
                        startArrayContainer(parentInfo, schema);
                    }
                } else {
                    if (!(parentContainer instanceof MavroChoice)) { // not already startedn by pridmary
                        startArrayContainer(parentInfo, schema);
                    }
                }
            }
        } else {
            // The primary is not an array, so an array still on top belongs to a previous sibling
            // and is closed.
            if (altSchema == null) { // no union, primary is not an array: close current array
                if (parentContainer instanceof MavroArray) { // should we check index ??
                    popFromContainers();
                }
            } else if (AvroSchemaUtils.isArray(altSchema)) {
                // Only the alternative is an array: it is handled like case A, using the
                // alternative schema.
                if (parentContainer instanceof MavroArray) { // array no union
                    if (parentContainer.getSchema() != altSchema) { // contained in sibling array
                        popFromContainers();
                        startArrayContainer(parentInfo, altSchema);
                    }
                } else {
                    startArrayContainer(parentInfo, altSchema);
                }
            } else {
                if (parentContainer instanceof MavroArray) { // array no union
                    popFromContainers();
                }
            }
        }

        // Null is added to the parent after the array handling, so it lands in the right array;
        // for an alternative it is wrapped in a choice.
        if (isNilElement()) {
            addValue(parentInfo, null);
        }
    }

    private void afterEnd(ParentInfo parentInfo) {
        if (parentInfo == null) {
            return;
        }
        MavroContainer parentContainer = _containers.peek();

        // check nil, empty or null array element
        if (isEmptyArrayElement()) {
            if ((parentContainer instanceof MavroArray<?>) //
                    && ((MavroArray<?>) parentContainer).size() == 1) {
                Object item = ((MavroArray<?>) parentContainer).get(0);
                if ((item instanceof MavroContainer) //
                        && ((MavroContainer) item).isEmpty()) {
                    ((MavroArray<?>) parentContainer).remove(0); // remove empty item
                }
            }
            clearEmptyArrayElement();
        }
    }

    /**
     * Creates a container for array value (array or array item), adds it to the current container and pushes it.
     */
    private void startArrayContainer(ParentInfo parentInfo, Schema arraySchema) {
        MavroArray<?> arrayContainer = new MavroArray(arraySchema);

        // special handling for null or empty array nil element
        if (isNilElement() && !isNullFirstArrayItem()) { // wait for first item to set null tag
            // A tagged array is replaced by null in its parent when popped.
            MavroTags.appendTag(arrayContainer, 1);
        }

        // Added without choice wrapping, then pushed so items go into it.
        addValueToCurrentContainer(parentInfo, arrayContainer); // stack handling
        _containers.push(arrayContainer);
    }

    private void addValue(ParentInfo parentInfo, Object value) {
        // Alternatives become choices first, unless they are explicit unions.
        addValueToCurrentContainer(parentInfo, wrapAsChoiceIfNeeded(parentInfo, value));
    }

    private void addValueToCurrentContainer(ParentInfo parentInfo, Object value) {
        // Top-level values go straight to the result.
        if (parentInfo == null) {
            _result.add(value);
            return;
        }

        MavroContainer container = _containers.peek();
        if (container instanceof MavroRecord) {
            // Record values are placed by field name, array values appended, choice values set at
            // the current alternative index, and map values put under the parent key.
            String fieldName = parentInfo.getField().name();
            ((MavroRecord) container).put(fieldName, value);
        } else if (container instanceof MavroArray) {
            ((MavroArray) container).add(value); // gen type not carrying
        } else if (container instanceof MavroChoice) {
            MavroChoice choice = (MavroChoice) container;
            // The top of the alternatives stack is the innermost union being filled.
            AlternativeInfo altInfo = parentInfo.getAlternativesStack().peek();
            choice.setAlternative(altInfo.getAltIndex(), value);
        } else if (container instanceof MavroMap) {
            ((MavroMap) container).put(parentInfo.getKey(), value);
        }
    }

    /**
     * Wraps only implicit alternatives. For example, a value for alternative 2 of union U becomes
     * MavroChoice(U) holding the value at index 2. A choice already built for U is returned as is,
     * while a choice of another union gets wrapped.
     */
    private Object wrapAsChoiceIfNeeded(ParentInfo parentInfo, Object value) {
        if (parentInfo == null) {
            return value;
        }
        if (!parentInfo.isAlternative()) {
            return value;
        }
        AlternativeInfo altInfo = parentInfo.getAlternativesStack().peek();
        if (altInfo.isExplicitUnion()) {
            return value;
        }
        Schema unionSchema = altInfo.getUnionSchema();
        if (value instanceof MavroChoice) { // nested
            if (unionSchema.equals(((MavroChoice) value).getSchema())) {
                return value; // choice already built, should it be the same instance !
            } // else build union container around nested union (wrapper)
        }

        MavroChoice choice = new MavroChoice(unionSchema);
        choice.setAlternative(altInfo.getAltIndex(), value);
        return choice;
    }

    /**
     * Sub elements of nil element can generate extra containers. These containers must be discarded.
     */
    private void popOutOfScopeContainers(Class<?> clazz) {
        // The loop stops at the first container whose class is clazz or a supertype of it; every
        // container above it is popped through popFromContainers, so nil tags are still honoured.
        while (!_containers.peek().getClass().isAssignableFrom(clazz)) { // isAssignableFrom ??
            popFromContainers();
        }
    }

    /** Pop current container. Substitute nil or xsi:nil container by null object in parent container. */
    private void popFromContainers() {
        // A tagged container is replaced in its parent only when a parent is on the stack; a root
        // container is left as is.
        MavroContainer container = _containers.pop();
        if (MavroTags.hasTag(container, 1) && !_containers.isEmpty()) {
            MavroContainer parentContainer = _containers.peek();
            // Replacement happens after the pop, so the parent is on top.
            resetNullContainer(parentContainer, container);
        }
    }

    /**
     * A record or map slot holding this exact container is set to null; in an array the container
     * is removed, so [a, nil, b] becomes [a, b].
     */
    private void resetNullContainer(MavroContainer parentContainer, MavroContainer nullContainer) {
        if (parentContainer instanceof MavroRecord) {
            MavroRecord record = (MavroRecord) parentContainer;
            int index = -1;
            for (int i = 0; i < record.size(); i++) {
                // Only set positions are compared, by identity, against the nil container.
                if (record.hasValue(i)) { // index != 1 ?
                    Object value = record.get(i);
                    if (value == nullContainer) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                // Removes, then sets null at the same index, so the field stays present with a
                // null value.
                record.remove(index);
                record.put(index, null);
            }
        } else if (parentContainer instanceof MavroMap) {
            MavroMap map = (MavroMap) parentContainer;
            String key = null;
            for (Map.Entry<CharSequence, Object> entry : map.entrySet()) {
                if (entry.getValue() == nullContainer) {
                    // The key is kept as a String for the remove and put that follow.
                    key = entry.getKey().toString();
                    break;
                }
            }
            if (key != null) {
                map.remove(key);
                map.put(key, null);
            }
        } else if (parentContainer instanceof MavroArray<?>) {
            MavroArray<?> array = (MavroArray<?>) parentContainer;
            int nullContIndex = array.indexOf(nullContainer);
            if (nullContIndex >= 0) {
                array.remove(nullContainer);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Starts inside a skipped element are ignored, so its children build nothing.
        if (_unkownElement != null) {
            return;
        }

        // Text buffered before a child starts, such as whitespace between tags, is dropped,
        // because only text ending right at an end tag is forwarded.
        _buffer = null;

        try {
            super.startElement(uri, localName, qName, atts);
        } catch (SaxWriterException e) {
            // An element rejected by the superclass turns on skip mode under its qName.
            _unkownElement = qName;
        }

    }

    @Override
    public void characters(char[] chars, int start, int len) throws SAXException {
        // Characters of a skipped element are dropped.
        if (_unkownElement != null) {
            return;
        }

        // buffer chars for coalescing
        int pos = 0;
        if (_buffer == null) {
            _buffer = new char[len];
        } else {
            pos = _buffer.length;
            char[] newBuffer = new char[pos + len];
            System.arraycopy(_buffer, 0, newBuffer, 0, pos);
            _buffer = newBuffer;
        }

        System.arraycopy(chars, start, _buffer, pos, len);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The matching end tag ends skip mode without reaching the superclass; other end tags
        // while skipping are ignored.
        if (qName.equals(_unkownElement)) { // unexpected element found
            // reset 'skipping' state
            _unkownElement = null;
        } else if (_unkownElement == null) {
            if (_buffer != null) {
                // The coalesced text is handed over just before the end event, so the superclass
                // sees the element's text as one chunk.
                super.characters(_buffer, 0, _buffer.length);
                _buffer = null;
            }

            super.endElement(uri, localName, qName);
        }
    }

}
