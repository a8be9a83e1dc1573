/*
 * Unchecked exception raised when evaluating a fragment node into a map element fails, optionally
 * carrying the source Range involved.
 */
package org.talend.transform.dsql.map.services.utils;

import org.talend.maplang.el.parser.Range;

public class FragmentNodeToDsqlMapElemEvalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * None of the constructors set this, so hasRange stays false until setRange is called with a
     * non-null value.
     */
    private Range range;

    public FragmentNodeToDsqlMapElemEvalException() {
        super();
    }

    public FragmentNodeToDsqlMapElemEvalException(String message, Throwable cause) {
        super(message, cause);
    }

    public FragmentNodeToDsqlMapElemEvalException(String message) {
        super(message);
    }

    public FragmentNodeToDsqlMapElemEvalException(Throwable cause) {
        super(cause);
    }

    public boolean hasRange() {
        if (range != null) {
            return true;
        }
        return false;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

}
