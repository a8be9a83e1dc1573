package org.talend.transform.io;

import org.apache.avro.Schema;
import org.xml.sax.ContentHandler;

/**
 * SAX writer supports consuming (serializing) and processing data.
 */
public interface SaxWriter extends ContentHandler, SaxWriterEventInfo {
    
    ////
    // Document handling
    ////
   
    /**
     * Implement to define behavior of writer on a beginning of a document.
     */
    default void startWriter() {
    }

    /**
     * Implement to define behavior of writer on end of a document.
     */
    default void endWriter() {
    }

    ////
    // Record handling
    ////
    
    /**
     * Implement to define behavior of writer on a beginning of a record. A record can point to nested
     * {@link org.apache.avro.Schema.Type.RECORD}.
     * 
     * @param record
     */
    default void startRecord(Schema record, ParentInfo parentInfo) {
    }

    /**
     * Implement to define behavior of writer on end of a record. A record can point to nested
     * {@link org.apache.avro.Schema.Type.RECORD}.
     * 
     * @param record
     */
    default void endRecord(Schema record, ParentInfo parentInfo) {
    }

    ////
    // Map handling
    ////

    /**
     * Implement to define behavior of writer on a beginning of a map.
     * 
     * @param mapSchema
     */
    default void startMap(Schema mapSchema, ParentInfo parentInfo) {
    }

    /**
     * Implement to define behavior of writer on end of a map.
     * 
     * @param mapSchema
     */
    default void endMap(Schema mapSchema, ParentInfo parentInfo) {
    }
    
    /**
     * Implement to define behavior of writer on a beginning of a map entry (as a key, value).
     * 
     * @param schema
     * @param parentInfo
     */
    default void startMapEntry(Schema schema, ParentInfo parentInfo) {
    }

    /**
     * Implement to define behavior of writer on end of a map entry (as a key, value).
     * 
     * @param schema
     * @param parentInfo
     */
    default void endMapEntry(Schema schema, ParentInfo parentInfo) {
    }

    ////
    // Primitive handling
    ////

    /**
     * Implement to define behavior of writer on a beginning of a primitive type.
     * 
     * @param primitive
     */
    default void startPrimitive(Schema primitive, ParentInfo parentInfo) {
    }

    /**
     * Implement to define behavior of writer on end of a primitive type.
     * 
     * @param primitive
     */
    default void endPrimitive(Schema primitive, ParentInfo parentInfo) {
    }

    /**
     * Implement to allow writing a primitive type.
     * 
     * @param primitive
     * @param chars buffer of the characters to write
     * @param offset offset in the buffer to which the written data starts
     * @param len the length of data (in chars) to write
     */
    default void writePrimitive(Schema primitive, char[] chars, int offset, int len, ParentInfo parentInfo) {
    }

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
    default void writeAttribute(Schema attrSchema, String attributeValue, Schema.Field attrField) {
    }
    
    /**
     * Implement to define behavior of writer on a beginning of a {@link org.apache.avro.Schema.Type.ARRAY}, which
     * represents next dimension of nested arrays.
     * 
     * @param arraySchema
     */
    default void startDimension(Schema arraySchema, ParentInfo parentInfo) {
    }

    /**
     * Implement to define behavior of writer on end of a {@link org.apache.avro.Schema.Type.ARRAY}, which
     * represents next dimension of nested arrays.
     * 
     * @param arraySchema
     */
    default void endDimension(Schema arraySchema, ParentInfo parentInfo) {
    }
    
    /**
     * Implement to define behavior of writer on a beginning of a union type.
     * 
     * @param parentInfo
     */
    default void startUnion(Schema unionSchema, ParentInfo parentInfo) {
    }

    /**
     * Implement to define behavior of writer on end of a union type.
     * 
     * @param parentInfo
     */
    default void endUnion(Schema unionSchema, ParentInfo parentInfo) {
    }

    ////
    // Error handling and settings
    ////

    /**
     * Sets the handler that receives the problems met on the data written.
     */
    void setErrorHandler(SaxWriterErrorHandler errorHandler);

    SaxWriterErrorHandler getErrorHandler();

    /**
     * @return the settings of the representation written, or null
     */
    default RepConfiguration getRepConfiguration() {
        return null;
    }

    /**
     * @return whether the fields of a record may come in another order than the schema's
     */
    /**
     * Whether the root of the written data may be a map (as well as a record).
     */
    default boolean acceptsMapAsRoot() {
        return false;
    }

    default boolean acceptsOutOfOrderFields() {
        return true;
    }
}
