/*
 * Base for fields whose only test is whether the slot holds a well-formed value, as judged by the
 * subclass's isValid. It adds no operands to the JSON, only the operation name.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.json.JsonWriter;

public abstract class AbstractIsValidField extends AbstractOperationField {

    public AbstractIsValidField(String name, int position, int length, Type type, Format format) {
        super(name, position, length, type, format);
    }

    @Override
    public boolean match(byte[] bytes, int start, int length) {
        return isValid(bytes, start, length);
    }

    public abstract boolean isValid(byte[] bytes, int start, int length);

    @Override
    public void toOperationString(StringBuilder sb) {
        JsonWriter.appendNameValue(sb, FIELD_OPERATION, getOperation().name());
    }

    @Override
    public Operation getOperation() {
        return Operation.ISVALID;
    }

}
