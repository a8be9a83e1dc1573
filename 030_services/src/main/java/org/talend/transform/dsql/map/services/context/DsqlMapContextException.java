/*
 * Unchecked error raised while generating map contexts. It can carry the failing map element and
 * the expression range. No constructor sets either one, so a thrower attaches them afterwards with
 * the setters. The has-methods and getBeginLocation treat an unset value as absent.
 */
package org.talend.transform.dsql.map.services.context;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMapContextException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private DSQLMapElem mapElem;

    private Range range;

    public DsqlMapContextException() {
        super();
    }

    public DsqlMapContextException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsqlMapContextException(String message) {
        super(message);
    }

    public DsqlMapContextException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns null rather than failing when no range has been attached.
     */
    public Location getBeginLocation() {
        return range != null ? range.getBeginLocation() : null;
    }

    public Range getRange() {
        return range;
    }

    public boolean hasRange() {
        if (range != null) {
            return true;
        }
        return false;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public DSQLMapElem getMapElem() {
        return mapElem;
    }

    public boolean hasMapElem() {
        if (mapElem != null) {
            return true;
        }
        return false;
    }

    public void setMapElem(DSQLMapElem mapElem) {
        this.mapElem = mapElem;
    }
}
