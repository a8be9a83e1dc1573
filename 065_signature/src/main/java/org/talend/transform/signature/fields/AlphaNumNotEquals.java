/*
 * Matches exactly when the equality test fails, including when the slot length differs from the
 * encoded literal's length.
 */
package org.talend.transform.signature.fields;

public class AlphaNumNotEquals extends AlphaNumEquals {

	public AlphaNumNotEquals(String name, int position, int length, String strValue, String encoding) {
		super(name, position, length, strValue, encoding);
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
