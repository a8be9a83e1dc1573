/*
 * Base for fields that match only when every byte in the slot is one of the digit bytes returned
 * by getDigits, so the subclass decides how the digits are encoded.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.json.JsonWriter;

public abstract class AbstractIsAllDigitsField extends AbstractOperationField {

    public AbstractIsAllDigitsField(String name, int position, int length, Type type,
            Format format) {
        super(name, position, length, type, format);
    }

    @Override
    public boolean match(byte[] bytes, int start, int length) {
        for (int i = start; i < start + length; i++) {
            if (!isDigit(bytes[i])) {
                return false;
            }
        }
        // Every byte was a digit, but an empty slot still fails, so a zero length never counts as
        // all digits.
        return length != 0;
    }
    
    public boolean isDigit(byte b) {
    	byte[] digits = getDigits();
    	for (int i = 0; i < digits.length; i++) {
    		if (b == digits[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public abstract byte[] getDigits();

    @Override
    public void toOperationString(StringBuilder sb) {
        JsonWriter.appendNameValue(sb, FIELD_OPERATION, getOperation().name());
    }

    @Override
    public Operation getOperation() {
        return Operation.ISALLDIGITS;
    }

}
