/*
 * Range test on binary integer slots. The constructor picks a comparator by field length; it
 * parses both bounds once into a Java type wide enough for that length and later decodes the slot
 * into the same type. The base class's match reaches it only after BinaryInt.isValid accepts the
 * bytes.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.cobol.BinaryInt;

public class BinaryIntInRange extends AbstractInRangeField {

    private final Comparator _comparator;

    public BinaryIntInRange(String name, int position, int length, Format format,
            String strLowRange, String strHighRange) {
        super(name, position, length, Type.INTEGER, format, strLowRange, strHighRange);
        // Lengths 1 and 2 both use Short, so a bound that does not parse as a short, such as
        // 40000, throws NumberFormatException here.
        if ((length == 1) || (length == 2)) {
            _comparator = new Comparator() {
                Short _intLowRange = Short.valueOf(strLowRange);

                Short _intHighRange = Short.valueOf(strHighRange);

                public boolean compare(byte[] bytes, int start, int length) {
                    Short value = BinaryInt.decode(bytes, start, length, Short.class);
                    // Both bounds are inclusive: with bounds 10 and 20, the values 10 and 20 match
                    // and 21 does not.
                    return (_intLowRange.compareTo(value) <= 0)
                            && (_intHighRange.compareTo(value) >= 0);
                }
            };
        } else if (length == 4) {
            _comparator = new Comparator() {
                Integer _intLowRange = Integer.valueOf(strLowRange);

                Integer _intHighRange = Integer.valueOf(strHighRange);

                public boolean compare(byte[] bytes, int start, int length) {
                    Integer value = BinaryInt.decode(bytes, start, length, Integer.class);
                    return (_intLowRange.compareTo(value) <= 0)
                            && (_intHighRange.compareTo(value) >= 0);
                }
            };
        } else {
            // Only 8 remains accepted here, so lengths such as 3 or 6 are rejected when the field
            // is built.
            if (length != 8) {
                throw new IllegalArgumentException("Length " + length + " is unsupported");
            }
            _comparator = new Comparator() {
                Long _intLowRange = Long.valueOf(strLowRange);

                Long _intHighRange = Long.valueOf(strHighRange);

                public boolean compare(byte[] bytes, int start, int length) {
                    Long value = BinaryInt.decode(bytes, start, length, Long.class);
                    return (_intLowRange.compareTo(value) <= 0)
                            && (_intHighRange.compareTo(value) >= 0);
                }
            };
        }
    }

    @Override
    public boolean isValid(byte[] bytes, int start, int length) {
        return BinaryInt.isValid(bytes, start, length);
    }

    @Override
    public boolean isInRange(byte[] bytes, int start, int length) {
        return _comparator.compare(bytes, start, length);
    }

    /**
     * One compare per width lets isInRange call a single method without checking the length again.
     */
    private interface Comparator {
        public boolean compare(byte[] bytes, int start, int length);
    }

}
