/*
 * Base for range-checked fields: match first asks the subclass whether the bytes form a valid
 * value at all, and only then whether that value lies within the range. The low and high bounds
 * are kept as their original strings and written out as operand1 and operand2 after the operation
 * name.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.json.JsonWriter;

public abstract class AbstractInRangeField extends AbstractOperationField {

    private final String _strLowRange;

    private final String _strHighRange;

    public AbstractInRangeField(String name, int position, int length, Type type, Format format,
            String strLowRange, String strHighRange) {
        super(name, position, length, type, format);
        _strLowRange = strLowRange;
        _strHighRange = strHighRange;
    }

    @Override
    public boolean match(byte[] bytes, int start, int length) {
        // Bytes that fail isValid never reach isInRange, so subclasses can decode there without
        // checking again.
        if (!isValid(bytes, start, length)) {
            return false;
        }
        return isInRange(bytes, start, length);
    }

    public abstract boolean isValid(byte[] bytes, int start, int length);

    public abstract boolean isInRange(byte[] bytes, int start, int length);

    @Override
    public void toOperationString(StringBuilder sb) {
        JsonWriter.appendNameValue(sb, FIELD_OPERATION, getOperation().name());
        sb.append(",");
        JsonWriter.appendNameValue(sb, FIELD_OPERAND1, getStrLowRange());
        sb.append(",");
        JsonWriter.appendNameValue(sb, FIELD_OPERAND2, getStrHighRange());
    }

    @Override
    public Operation getOperation() {
        return Operation.INRANGE;
    }
    
    public String getStrLowRange() {
    	return _strLowRange;
    }
    
    public String getStrHighRange() {
    	return _strHighRange;
    }

}
