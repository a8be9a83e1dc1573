/*
 * Inverts only the range check, so bytes that BinaryInt.isValid rejects still fail. A valid value
 * matches when it lies below the low bound or above the high bound.
 */
package org.talend.transform.signature.fields;

public class BinaryIntOutRange extends BinaryIntInRange {

    public BinaryIntOutRange(String name, int position, int length, Format format,
            String strLowRange, String strHighRange) {
        super(name, position, length, format, strLowRange, strHighRange);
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
