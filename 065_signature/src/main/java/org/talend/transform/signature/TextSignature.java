/*
 * Supplies the comparisons that the inherited byte-at-a-time matcher calls, checking each incoming
 * byte against the value's character at the same index.
 */
package org.talend.transform.signature;

public class TextSignature extends AbstractSignature {

	private final String _value;

	public TextSignature(String value) {
		super(value.length());
		_value = value;
	}

	@Override
	public boolean match(byte[] buffer, int position) {
		if (position >= _value.length())
			return false;
		return _value.charAt(position) == buffer[position];
	}

	@Override
	public boolean matchFromStart(byte[] buffer, int length) {

		// A prefix longer than the value cannot match; with value "ab", length 3 returns false.
		if (length > _value.length())
			return false;
		for (int i =0; i < length; i++) {
			if (buffer[i] != _value.charAt(i))
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return _value;
	}
}
