/*
 * Unchecked exception for a problem in a parameterized expression's content, carrying an optional
 * annotation type and an optional source range that are set after construction. getBeginLocation
 * returns null until a range is set, and isError returns true only when the type is ERROR.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;

public class ParamExprContentException extends RuntimeException {

    /**
     * serial id for serialization
     */
    private static final long serialVersionUID = 1L;

    private DsqlExprAnnotationType type;

    private Range range;

    public ParamExprContentException() {
        super();
    }

    public ParamExprContentException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParamExprContentException(String message) {
        super(message);
    }

    public ParamExprContentException(Throwable cause) {
        super(cause);
    }

    /**
     * @return the beginLocation
     */
    public Location getBeginLocation() {
        // Returns null when no range has been set, so callers do not need to check the range
        // first.
        return range != null ? range.getBeginLocation() : null;
    }

    /**
     * @return the range
     */
    public Range getRange() {
        return range;
    }

    /**
     * @param range
     *            the range to set
     */
    public void setRange(Range range) {
        this.range = range;
    }

    /**
     * @return the type
     */
    public DsqlExprAnnotationType getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(DsqlExprAnnotationType type) {
        this.type = type;
    }

    /**
     * @return true if is error
     */
    public boolean isError() {
        // A null type or any type other than ERROR gives false.
        if (type == DsqlExprAnnotationType.ERROR) {
            return true;
        }
        return false;
    }

}
