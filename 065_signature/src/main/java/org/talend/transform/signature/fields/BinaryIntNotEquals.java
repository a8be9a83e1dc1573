/*
 * Negates the binary-integer equality test, so any slot whose bytes or length differ from the
 * encoded operand matches.
 */
package org.talend.transform.signature.fields;

public class BinaryIntNotEquals extends BinaryIntEquals {

	public BinaryIntNotEquals(String name, int position, int length, Format format, String strValue) {
		super(name, position, length, format, strValue);
	}
	
	@Override
    public boolean match(byte[] bytes, int start, int length) {
		return !super.match(bytes, start, length);
	}
	
	@Override
    public Operation getOperation() {
        return Operation.NOTEQUALS;
    }

}
