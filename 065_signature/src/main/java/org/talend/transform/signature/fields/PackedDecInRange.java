package org.talend.transform.signature.fields;

import java.math.BigDecimal;

import org.talend.transform.signature.cobol.PackedDec;

/**
 * Checks whether a packed-decimal field decodes to a number between two bounds, both inclusive.
 */
public class PackedDecInRange extends AbstractInRangeField {
	private final BigDecimal _decLowRange;
	private final BigDecimal _decHighRange;
	private final int _scale;
	
	public PackedDecInRange(String name, int position, int length, Format format, int scale, String strLowRange, String strHighRange) {
		super(name, position, length, Type.DECIMAL, format, strLowRange, strHighRange);
		// new BigDecimal throws NumberFormatException here for a bound that is not numeric, so bad
		// bounds fail when the field is built.
		this._decLowRange = new BigDecimal(strLowRange);
		this._decHighRange = new BigDecimal(strHighRange);
		_scale = scale;
	}

	@Override
	public boolean isValid(byte[] bytes, int start, int length) {
		return PackedDec.isValid(bytes, start, length);
	}

	@Override
	public boolean isInRange(byte[] bytes, int start, int length) {
		// _scale places the decimal point; for example, stored digits 12345 with scale 2 decode to
		// 123.45.
		BigDecimal value  = PackedDec.decode(bytes, _scale, start, length);

		// compareTo ignores scale, so a value of 5.00 counts as in range when the high bound is
		// "5".
		return ((value.compareTo(_decLowRange) >= 0) && (value.compareTo(_decHighRange) <= 0));
	}
	
}
