package org.talend.transform.signature.fields;

import org.talend.transform.signature.cobol.ZonedDec;

/**
 * Accepts a field whose bytes form well-formed zoned decimal, leaving the check itself to
 * ZonedDec.isValid.
 */
public class ZonedDecIsValid extends AbstractIsValidField {
	
	public ZonedDecIsValid(String name, int position, int length, Format format) {
		super(name, position, length, Type.DECIMAL, format);
	}
	
	@Override
	public boolean isValid(byte[] bytes, int start, int length) {
		return ZonedDec.isValid(bytes, start, length);
	}
}
