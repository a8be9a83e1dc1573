/*
 * Declares a SAX content handler that also takes typed callbacks while an Avro schema is walked: a
 * writer start, paired start and end calls for records, maps, dimensions and primitives, primitive
 * text and attribute writes, then a writer end. Each structural call carries a ParentInfo that
 * tells how the value sits in its parent: as a record field, a map entry or an array item.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;
import org.xml.sax.ContentHandler;

public interface SaxWriter extends ContentHandler {

    /**
     * Immutable description of a value's place in its parent. The constructor is private, so only
     * the nested subclasses below create one, and each fills only its own slots and leaves the
     * rest null.
     */
    class ParentInfo {

        private ParentInfo(Schema.Field field, String key, Schema valueSchema, Schema arraySchema) {
            this._field = field;
            this._key = key;
            this._valueSchema = valueSchema;
            this._arraySchema = arraySchema;
        }

        final public Schema.Field _field;

        final public String _key;

        final public Schema _valueSchema;

        final public Schema _arraySchema;

        public Schema.Field getField() {
            return _field;
        }

        public Schema getArraySchema() {
            return _arraySchema;
        }

        public String getKey() {
            return _key;
        }

        public Schema getValueSchema() {
            return _valueSchema;
        }

    }

    class ParentRecordInfo extends ParentInfo {

        public ParentRecordInfo(Schema.Field field) {
            super(field, null, null, null);
        }

    }

    /**
     * Sets the entry key and the map's value schema; the field and array schema stay null.
     */
    class ParentMapInfo extends ParentInfo {

        public ParentMapInfo(String key, Schema valueSchema) {
            super(null, key, valueSchema, null);
        }

    }

    /**
     * Sets only the array schema; field, key and value schema stay null.
     */
    class ParentDimensionInfo extends ParentInfo {

        public ParentDimensionInfo(Schema arraySchema) {
            super(null, null, null, arraySchema);
        }

    }

    void startWriter();

    void startRecord(Schema recordSchema, ParentInfo parentInfo);

    void endRecord(Schema recordSchema, ParentInfo parentInfo);

    void startMap(Schema mapSchema, ParentInfo parentInfo);

    void endMap(Schema mapSchema, ParentInfo parentInfo);

    void startPrimitive(Schema primitiveSchema, ParentInfo parentInfo);

    void endPrimitive(Schema primitiveSchema, ParentInfo parentInfo);

    void writePrimitive(Schema primitiveSchema, char[] ch, int start, int length, ParentInfo parentInfo);

    /**
     * Unlike the other callbacks, this one takes the owning field and not a ParentInfo.
     */
    void writeAttribute(Schema parentSchema, String attributeName, Schema.Field field);

    void startDimension(Schema arraySchema, ParentInfo parentInfo);

    void endDimension(Schema arraySchema, ParentInfo parentInfo);

    void endWriter();

}
