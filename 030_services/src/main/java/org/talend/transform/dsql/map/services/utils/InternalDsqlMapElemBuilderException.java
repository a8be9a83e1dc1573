package org.talend.transform.dsql.map.services.utils;

import org.talend.maplang.el.parser.Range;

/**
 * Exception used to indicate potential error in {@link InternalDsqlMapElemBuilder}.
 *
 */
public class InternalDsqlMapElemBuilderException extends RuntimeException {

    /**
     * RuntimeException is Serializable, so the version id is fixed here.
     */
    private static final long serialVersionUID = 1L;

    // EL Expression range
    private Range range;

    /**
     * Creates a new {@link InternalDsqlMapElemBuilderException}.
     */
    public InternalDsqlMapElemBuilderException() {
        // None of the constructors sets a range; it stays null, and hasRange stays false, until
        // setRange is called.
        super();
    }

    /**
     * Creates a new {@link InternalDsqlMapElemBuilderException} with a specific message and cause.
     * 
     * @param message
     *            The message of the exception
     * @param cause
     *            the cause of the exception
     */
    public InternalDsqlMapElemBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new {@link InternalDsqlMapElemBuilderException} with a specific message.
     * 
     * @param message
     *            The message of the exception
     */
    public InternalDsqlMapElemBuilderException(String message) {
        super(message);
    }

    /**
     * Creates a new {@link InternalDsqlMapElemBuilderException} with a specific cause.
     * 
     * @param cause
     *            the cause of the exception
     */
    public InternalDsqlMapElemBuilderException(Throwable cause) {
        super(cause);
    }

    /**
     * Check whether this exception is associated with a range
     * 
     * @return <code>true</code> if the exception has a range, otherwise <code>false</code> is returned
     */
    public boolean hasRange() {
        if (range != null) {
            return true;
        }
        return false;
    }

    /**
     * Return the range of this exception (if any)
     * 
     * @return the range if available, otherwise <code>null</code> is returned
     */
    public Range getRange() {
        return range;
    }

    /**
     * Sets the range of this exception
     * 
     * @param range the range
     */
    public void setRange(Range range) {
        // Null is accepted and clears the range.
        this.range = range;

    }

}
