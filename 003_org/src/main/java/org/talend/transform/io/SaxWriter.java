package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.xml.sax.ContentHandler;

/**
 * SAX writer supports consuming (serializing) and processing data.
 */
public interface SaxWriter extends ContentHandler {
    
    ////
    // Document handling
    ////
   
    /**
     * Implement to define behavior of writer on a beginning of a document.
     */
    void startWriter();

    /**
     * Implement to define behavior of writer on end of a document.
     */
    void endWriter();

    ////
    // Record handling
    ////
    
    /**
     * Implement to define behavior of writer on a beginning of a record. A record can point to nested
     * {@link org.apache.avro.Schema.Type.RECORD}.
     * 
     * @param record
     */
    void startRecord(Schema record, ParentInfo parentInfo);

    /**
     * Implement to define behavior of writer on end of a record. A record can point to nested
     * {@link org.apache.avro.Schema.Type.RECORD}.
     * 
     * @param record
     */
    void endRecord(Schema record, ParentInfo parentInfo);

    ////
    // Map handling
    ////

    /**
     * Implement to define behavior of writer on a beginning of a map.
     * 
     * @param mapSchema
     */
    void startMap(Schema mapSchema, ParentInfo parentInfo);

    /**
     * Implement to define behavior of writer on end of a map.
     * 
     * @param mapSchema
     */
    void endMap(Schema mapSchema, ParentInfo parentInfo);
    
    /**
     * Implement to define behavior of writer on a beginning of a map entry (as a key, value).
     * 
     * @param schema
     * @param parentInfo
     */
    void startMapEntry(Schema schema, ParentInfo parentInfo);

    /**
     * Implement to define behavior of writer on end of a map entry (as a key, value).
     * 
     * @param schema
     * @param parentInfo
     */
    void endMapEntry(Schema schema, ParentInfo parentInfo);

    ////
    // Primitive handling
    ////

    /**
     * Implement to define behavior of writer on a beginning of a primitive type.
     * 
     * @param primitive
     */
    void startPrimitive(Schema primitive, ParentInfo parentInfo);

    /**
     * Implement to define behavior of writer on end of a primitive type.
     * 
     * @param primitive
     */
    void endPrimitive(Schema primitive, ParentInfo parentInfo);

    /**
     * Implement to allow writing a primitive type.
     * 
     * @param primitive
     * @param chars buffer of the characters to write
     * @param offset offset in the buffer to which the written data starts
     * @param len the length of data (in chars) to write
     */
    void writePrimitive(Schema primitive, char[] chars, int offset, int len, ParentInfo parentInfo);

    ////
    // Other handling
    ////

    /**
     * Implement to allow writing attribute values.
     * 
     * @param attrSchema
     * @param attributeValue
     * @param attrField
     */
    void writeAttribute(Schema attrSchema, String attributeValue, Schema.Field attrField);
    
    /**
     * Implement to define behavior of writer on a beginning of a {@link org.apache.avro.Schema.Type.ARRAY}, which
     * represents next dimension of nested arrays.
     * 
     * @param arraySchema
     */
    void startDimension(Schema arraySchema, ParentInfo parentInfo);

    /**
     * Implement to define behavior of writer on end of a {@link org.apache.avro.Schema.Type.ARRAY}, which
     * represents next dimension of nested arrays.
     * 
     * @param arraySchema
     */
    void endDimension(Schema arraySchema, ParentInfo parentInfo);
    
    /**
     * Implement to define behavior of writer on a beginning of a union type.
     * 
     * @param parentInfo
     */
    void startUnion(Schema unionSchema, ParentInfo parentInfo);

    /**
     * Implement to define behavior of writer on end of a union type.
     * 
     * @param parentInfo
     */
    void endUnion(Schema unionSchema, ParentInfo parentInfo);

    /**
     * Used to recreate stateful parsing during write for deeply nested.
     */
    abstract class ParentInfo {
        
        /**
         * Each subclass fills only its own fields and leaves the rest null. Record info sets
         * _field, map info sets _key and _valueSchema, and dimension info sets _arraySchema.
         */
        public final Schema.Field _field;
        public final String _key;
        public final Schema _valueSchema;
        public final Schema _arraySchema;
        
        /**
         * A private constructor limits subclasses to the classes nested in this interface.
         */
        private ParentInfo(Schema.Field field, String key, Schema valueSchema, Schema arraySchema) {
            _field = field;
            _key = key;
            _valueSchema = valueSchema;
            _arraySchema = arraySchema;
        }
        
        /**
         * @return schema of this parent
         */
        public abstract Schema getSchema();

        /**
         * @return field in the parent record
         */
        public Schema.Field getField() {
            return _field;
        }

        /**
         * @return field level array schema or array schema derived from ParentDimensionInfo
         */
        public Schema getArraySchema() {
            return _arraySchema;
        }

        /**
         * @return map key
         */
        public String getKey() {
            return _key;
        }

        /**
         * @return map value schema
         */
        public Schema getValueSchema() {
            return _valueSchema;
        }
        
        /**
         * @return whether the schema is a union or array of unions
         */
        public abstract boolean isChoice();
    }

    /**
     * Class holding information about field in parent record.
     */
    class ParentRecordInfo extends ParentInfo {
        
        public ParentRecordInfo(Schema.Field field) {
            super(field, null, null, null);
        }

        @Override
        public Schema getSchema() {
            // The schema comes from the parent record's field, so _field must not be null.
            return _field.schema();
        }

        @Override
        public boolean isChoice() {
            // True for a union or an array of unions.
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("field=");
            sb.append(_field);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Class holding information about map's key in parent record.
     */
    class ParentMapInfo extends ParentInfo {

        public ParentMapInfo(String key, Schema valueSchema) {
            super(null, key, valueSchema, null);
        }

        @Override
        public Schema getSchema() {
            // For a map entry the relevant schema is the map's value schema, not the map itself.
            return _valueSchema;
        }

        @Override
        public boolean isChoice() {
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("key=");
            sb.append(_key);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Class holding information about an array dimension and its grand parent.
     */
    class ParentDimensionInfo extends ParentInfo {

        private final ParentInfo _grandParentInfo;

        public ParentDimensionInfo(ParentInfo grandParentInfo, Schema arraySchema) {
            // The grandparent lets a writer walk back up through nested arrays. For a field
            // holding an array of arrays, the inner dimension's grandparent is the outer
            // dimension, whose grandparent is the record field info.
            super(null, null, null, arraySchema);
            _grandParentInfo = grandParentInfo;
        }

        @Override
        public Schema getSchema() {
            return _arraySchema;
        }

        @Override
        public boolean isChoice() {
            // Tests the array schema itself, so an array of unions counts as a choice.
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        public ParentInfo getGrandParentInfo() {
            return _grandParentInfo;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("arraySchema=");
            sb.append(_arraySchema);
            sb.append(" ");
            sb.append("grandParentInfo=");
            // Expects a non-null grandparent; a null one makes toString throw
            // NullPointerException.
            sb.append(_grandParentInfo.toString());
            sb.append("]");
            return sb.toString();
        }
    }
}
