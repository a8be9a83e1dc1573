package org.talend.transform.signature.fields;

/**
 * Reverses the zoned-decimal equality test, keeping its zone-nibble sign rules, and reports
 * NOTEQUALS as its operation.
 */
public class ZonedDecNotEquals extends ZonedDecEquals {
	
	public ZonedDecNotEquals(String name, int position, int length, Format format, String strValue) {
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
