/*
 * Equality test on a binary integer slot. The operand text is turned into bytes once by
 * BinaryInt.encode, with the field length passed to it.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.cobol.BinaryInt;

public class BinaryIntEquals extends AbstractEqualsField {

    private final byte[] _bytesValue;

    public BinaryIntEquals(String name, int position, int length, Format format, String strValue) {
        super(name, position, length, Type.INTEGER, format, strValue);
        _bytesValue = BinaryInt.encode(strValue, length);
    }

    @Override
    public byte[] getBytesValue() {
        return _bytesValue;
    }

}
