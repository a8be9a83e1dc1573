/*
 * Passes the slot unchanged to BinaryInt.isValid, so the field matches whenever that call accepts
 * the bytes as a binary integer.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.cobol.BinaryInt;

public class BinaryIntIsValid extends AbstractIsValidField {

    public BinaryIntIsValid(String name, int position, int length, Format format) {
        super(name, position, length, Type.INTEGER, format);
    }

    @Override
    public boolean isValid(byte[] bytes, int start, int length) {
        return BinaryInt.isValid(bytes, start, length);
    }

}
