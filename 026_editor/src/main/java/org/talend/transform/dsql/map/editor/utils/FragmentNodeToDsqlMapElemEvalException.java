/*
 * Unchecked error raised while evaluating a fragment node into a map element. It can carry an
 * optional parser range, set after construction through setRange, and hasRange reports whether one
 * was set.
 */
package org.talend.transform.dsql.map.editor.utils;

import org.talend.maplang.el.parser.Range;

public class FragmentNodeToDsqlMapElemEvalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private Range range;

    public FragmentNodeToDsqlMapElemEvalException() {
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
        return this.range != null ? true : false;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }
}
