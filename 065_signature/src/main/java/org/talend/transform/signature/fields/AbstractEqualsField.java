/*
 * Base for fields that match when the bytes in a field's slot equal a fixed byte value, which the
 * subclass supplies through getBytesValue. match checks the length first and only then compares
 * byte by byte. The operand text is kept as given for the JSON output of toOperationString.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.json.JsonWriter;

public abstract class AbstractEqualsField extends AbstractOperationField {

    private final String _strValue;

    public AbstractEqualsField(String name, int position, int length, Type type, 
    		Format format, String strValue) {
        super(name, position, length, type, format);
        _strValue = strValue;
    }

    public abstract byte[] getBytesValue();

    @Override
    public boolean match(byte[] bytes, int start, int length) {
        byte[] bytesValue = getBytesValue();
        // A length mismatch ends the test before any byte is read, so a 3-byte value never matches
        // a 4-byte slot.
        if (length != bytesValue.length) {
            return false;
        }
        return equals(bytes, start, length, bytesValue);
    }

    protected boolean equals(byte[] bytes, int start, int length,
            byte[] bytesValue) {
        for (int i = start; i < start + length; i++) {
            if (bytes[i] != bytesValue[i - start]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void toOperationString(StringBuilder sb) {
        JsonWriter.appendNameValue(sb, FIELD_OPERATION, getOperation().name());
        sb.append(",");
        JsonWriter.appendNameValue(sb, FIELD_OPERAND1, _strValue);
    }

    @Override
    public Operation getOperation() {
        return Operation.EQUALS;
    }
    
    public String getStrValue() {
    	return _strValue;
    }

}
