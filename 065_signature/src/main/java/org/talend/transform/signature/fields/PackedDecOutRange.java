package org.talend.transform.signature.fields;

/**
 * Reverses the inclusive range test, so it passes only when the decoded value is below the low
 * bound or above the high bound. It reports OUTRANGE.
 */
public class PackedDecOutRange extends PackedDecInRange {
	
	public PackedDecOutRange(String name, int position, int length, Format format, int scale, String strLowRange, String strHighRange) {
		super(name, position, length, format, scale, strLowRange, strHighRange);
	}

	@Override
	public boolean isInRange(byte[] bytes, int start, int length) {
		return !super.isInRange(bytes, start, length);
	}
	
	@Override
	public Operation getOperation() {
		return Operation.OUTRANGE;
	}
}
