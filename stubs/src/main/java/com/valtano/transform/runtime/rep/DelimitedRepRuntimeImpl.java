// Stand-in for the host's representation runtimes: the flat (delimited or positional) representation
package com.valtano.transform.runtime.rep;

import com.valtano.base.BaseTypeNode;

public class DelimitedRepRuntimeImpl extends RepRuntimeBase {

    private int _numRowsSkip;

    public DelimitedRepRuntimeImpl(BaseTypeNode repType) {
        super(repType);
    }

    /**
     * The number of header lines skipped before the first row.
     */
    public int getNumRowsSkip() {
        return _numRowsSkip;
    }

    public void setNumRowsSkip(int numRowsSkip) {
        _numRowsSkip = numRowsSkip;
    }
}
