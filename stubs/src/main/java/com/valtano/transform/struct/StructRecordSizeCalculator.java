// Stand-in for the host's structure model: the smallest and largest length of a record of a fixed-format structure (sums of the primitives' sizes)
package com.valtano.transform.struct;

import com.valtano.base.BaseNode;

public class StructRecordSizeCalculator {

    private final long _min;

    private final long _max;

    public StructRecordSizeCalculator(StructNode struct) {
        long[] size = struct.getRootElem() == null ? new long[2] : size(struct.getRootElem());
        _min = size[0];
        _max = size[1];
    }

    /**
     * -1 as the largest size when an element repeats without bound.
     */
    private static long[] size(ElemNode elem) {
        long min = 0;
        long max = 0;
        if (elem.isPrimitive() && elem.getChildCount() == 0) {
            min = elem.getMinSize();
            max = elem.getMaxSize();
        }
        for (BaseNode child : elem.getChildren()) {
            if (child instanceof ElemNode) {
                ElemNode c = (ElemNode) child;
                long[] s = size(c);
                min += s[0] * c.getOccurMinTimes();
                max = max < 0 || s[1] < 0 || c.getOccurMaxTimes() < 0 ? -1 : max + s[1] * c.getOccurMaxTimes();
            }
        }
        return new long[] { min, max };
    }

    public long getMin() {
        return _min;
    }

    public long getMax() {
        return _max;
    }
}
