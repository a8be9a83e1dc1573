package org.talend.transform.signature.fields;

import org.talend.transform.signature.cobol.PackedDec;

/**
 * Accepts a field whose bytes form well-formed packed decimal, leaving the check itself to
 * PackedDec.isValid.
 */
public class PackedDecIsValid extends AbstractIsValidField {
	
	public PackedDecIsValid(String name, int position, int length, Format format) {
		super(name, position, length, Type.DECIMAL, format);
	}
	
	@Override
	public boolean isValid(byte[] bytes, int start, int length) {
		return PackedDec.isValid(bytes, start, length);
	}
}
