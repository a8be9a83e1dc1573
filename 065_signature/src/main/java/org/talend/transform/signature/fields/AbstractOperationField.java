/*
 * Holds the name, position, length, type and format that every operation field shares. toString
 * renders them as one JSON object, and each subclass writes its own operation pairs into that
 * object through toOperationString.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.json.JsonWriter;

public abstract class AbstractOperationField implements OperationField {

    private final String _name;

    private final int _position;

    private final int _length;

    private final Type _type;

    private final Format _format;

    public AbstractOperationField(String name, int position, int length, Type type, Format format) {
        super();
        _name = name;
        _position = position;
        _length = length;
        _type = type;
        _format = format;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public int getPosition() {
        return _position;
    }

    @Override
    public int getLength() {
        return _length;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        JsonWriter.appendNameValue(sb, FIELD_NAME, _name);
        sb.append(",");
        JsonWriter.appendNameValue(sb, FIELD_POSITION, _position);
        sb.append(",");
        JsonWriter.appendNameValue(sb, FIELD_LENGTH, _length);
        sb.append(",");
        JsonWriter.appendNameValue(sb, FIELD_TYPE, getType().name());
        sb.append(",");
        // Format is optional, and alphanumeric fields pass null, so its pair and the comma after
        // it appear only when it is set.
        if (getFormat() != null) {
            JsonWriter.appendNameValue(sb, FIELD_FORMAT, getFormat().name());
            sb.append(",");
        }
        // The subclass appends its operation pairs last and adds no trailing comma, giving name,
        // position, length, type, then operation and any operands in that order.
        toOperationString(sb);
        sb.append("}");
        return sb.toString();
    }

    public abstract void toOperationString(StringBuilder sb);
    
    public Type getType() {
    	return _type;
    }
    
    public Format getFormat() {
    	return _format;
    }

    

}
