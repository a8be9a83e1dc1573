/*
 * Unchecked exception for builder misuse, such as a wrong current element type, that can carry a
 * source Range. No constructor sets the range; callers attach it with setRange, and hasRange
 * reports whether a non-null one was given.
 */
package org.talend.transform.dsql.map.editor.utils;

import org.talend.maplang.el.parser.Range;

/**
 * Exception thrown when an error occurs with {@link InternalDsqlMapElemBuilder}.
 * 
 * 
 */
public class InternalDsqlMapElemBuilderException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private Range range;

    public InternalDsqlMapElemBuilderException() {
    }

    public InternalDsqlMapElemBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalDsqlMapElemBuilderException(String message) {
        super(message);
    }

    public InternalDsqlMapElemBuilderException(Throwable cause) {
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
