package org.talend.transform.dsql.map.services.mapping;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;

/**
 * Unchecked, so callers are not forced to catch it. It carries an annotation type and an optional
 * source range.
 */
public class DsqlMappingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to ERROR, so isError returns true unless setType changes the type.
     */
    private DsqlExprAnnotationType type = DsqlExprAnnotationType.ERROR;

    private Range range;

    /**
     * DsqlMappingException constructor comment.
     */
    public DsqlMappingException() {
    }

    /**
     * DsqlMappingException constructor comment.
     * 
     * @param message
     *            String
     * @param cause
     *            Throwable
     */
    public DsqlMappingException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * DsqlMappingException constructor comment.
     * 
     * @param message
     *            String
     */
    public DsqlMappingException(String message) {
        super(message);
    }

    /**
     * DsqlMappingException constructor comment.
     * 
     * @param cause
     *            Throwable
     */
    public DsqlMappingException(Throwable cause) {
        super(cause);
    }

    /**
     * Getter for beginLocation.
     * 
     * @return the beginLocation
     */
    public Location getBeginLocation() {
        // Null when no range was set; no constructor sets one, only setRange does.
        return this.range != null ? this.range.getBeginLocation() : null;
    }

    /**
     * Getter for range.
     * 
     * @return the range
     */
    public Range getRange() {
        return this.range;
    }

    /**
     * Sets the range.
     * 
     * @param range
     *            the range to set
     */
    public void setRange(Range range) {
        this.range = range;
    }

    public DsqlExprAnnotationType getType() {
        return this.type;
    }

    public void setType(DsqlExprAnnotationType type) {
        this.type = type;
    }

    public boolean isError() {
        if (this.type == DsqlExprAnnotationType.ERROR) {
            return true;
        }
        return false;
    }

}
