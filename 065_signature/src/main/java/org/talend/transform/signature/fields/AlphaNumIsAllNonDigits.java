/*
 * Inverts the per-byte test of the all-digits field: the slot matches only if it is non-empty and
 * none of its bytes is one of the charset's digit bytes.
 */
package org.talend.transform.signature.fields;

public class AlphaNumIsAllNonDigits extends AlphaNumIsAllDigits {

	public AlphaNumIsAllNonDigits(String name, int position, int length, String encoding) {
		super(name, position, length, encoding);
	}

	 @Override
	 public boolean match(byte[] bytes, int start, int length) {
		 for (int i = start; i < start + length; i++) {
			 if (isDigit(bytes[i])) {
				 return false;
			 }
		 }
		 return length != 0;
	 }
	 
	 @Override
	 public Operation getOperation() {
	 	return Operation.ISALLNONDIGITS;
	 }
	
}
