/*
 * Defines the contract that every field test meets, the JSON key names used when fields are
 * written out, and the enums for a field's data type and binary format.
 */
package org.talend.transform.signature.fields;

public interface OperationField {

    String FIELD_NAME = "name";

    String FIELD_POSITION = "position";

    String FIELD_LENGTH = "length";

    String FIELD_TYPE = "type";

    String FIELD_FORMAT = "format";

    String FIELD_OPERATION = "operation";

    // operand structures

    String FIELD_OPERAND1 = "operand1";

    String FIELD_OPERAND2 = "operand2";

    String FIELD_DECIMAL_POSITIONS = "decimalPositions";

    String FIELD_ENCODING = "encoding";

    // Fields list

    String FIELD_FIELDS = "fields";

    public enum Type {
        INTEGER, DECIMAL, ALPHANUM;
    }

    public enum Format {
        PACKED_DEC_SIGNED, PACKED_DEC_UNSIGNED, ZONED_DEC_SIGNED, ZONED_DEC_UNSIGNED, BINARY_INT_SIGNED, BINARY_INT_UNSIGNED;
    }

    public String getName();

    public int getPosition();

    public int getLength();

    public Operation getOperation();

    /**
     * Takes the slot as a start and a length within bytes and returns whether the test holds.
     */
    public boolean match(byte[] bytes, int start, int length);

}
