/*
 * Content handler that also takes Avro-level events for records, maps, primitives, attributes,
 * dimensions and unions, in paired start and end calls. Each call carries the schema and a
 * ParentInfo for where the value sits. ParentInfo and its three subclasses describe that parent as
 * a record field, a map entry or an array dimension.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;
import org.xml.sax.ContentHandler;

public interface SaxWriter extends ContentHandler {
    void startWriter();

    void startRecord(Schema recordSchema, ParentInfo parentRecord);

    void endRecord(Schema recordSchema, ParentInfo parentRecord);

    void startMap(Schema mapSchema, ParentInfo parentRecord);

    void endMap(Schema mapSchema, ParentInfo parentRecord);

    void startPrimitive(Schema schema, ParentInfo parentRecord);

    void endPrimitive(Schema schema, ParentInfo parentRecord);

    void writePrimitive(Schema schema, char[] ch, int start, int length, ParentInfo parentRecord);

    void writeAttribute(Schema attrSchema, String value, Schema.Field field);

    void startDimension(Schema dimensionSchema, ParentInfo parentRecord);

    void endDimension(Schema dimensionSchema, ParentInfo parentRecord);

    void startUnion(Schema unionSchema, ParentInfo parentRecord);

    void endUnion(Schema unionSchema, ParentInfo parentRecord);

    void endWriter();

    /**
     * Its private constructor is reachable only from classes nested in SaxWriter, so the three
     * subclasses below are the only kinds of parent.
     */
    abstract class ParentInfo {
        public final Schema.Field _field;
        public final String _key;
        public final Schema _valueSchema;
        public final Schema _arraySchema;

        /**
         * Each subclass sets either the field, or the key with its value schema, or the array
         * schema, and passes null for the rest, so getters for the other kinds return null.
         */
        private ParentInfo(Schema.Field field, String key, Schema valueSchema, Schema arraySchema) {
            _field = field;
            _key = key;
            _valueSchema = valueSchema;
            _arraySchema = arraySchema;
        }

        public abstract Schema getSchema();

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

        @Override
        public Schema getSchema() {
            // The parent schema of a record field is the field's own schema.
            return _field.schema();
        }
    }

    class ParentMapInfo extends ParentInfo {
        public ParentMapInfo(String key, Schema valueSchema) {
            super(null, key, valueSchema, null);
        }

        @Override
        public Schema getSchema() {
            return _valueSchema;
        }
    }

    class ParentDimensionInfo extends ParentInfo {
        public ParentDimensionInfo(Schema arraySchema) {
            super(null, null, null, arraySchema);
        }

        @Override
        public Schema getSchema() {
            return _arraySchema;
        }
    }
}
