/*
 * Unchecked exception for mapping problems that can carry a severity Type and the Range of source
 * text it concerns, so callers can both locate and classify the problem.
 */
package org.talend.transform.dsql.map.editor.mapping;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.editor.fragments.FragmentErrors.Type;

public class DsqlMappingException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * Defaults to ERROR, so an exception built without a call to setType counts as an error.
     */
    private Type type = Type.ERROR;
    private Range range;
    
    public DsqlMappingException() {
        super();
    }

    public DsqlMappingException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsqlMappingException(String message) {
        super(message);
    }

    public DsqlMappingException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Returns null until setRange is called with a range, since none of the constructors set one.
     */
    public Location getBeginLocation() {
        return range != null ? range.getBeginLocation() : null;
    }
    
    public Range getRange() {
        return range;
    }

    public void setRange(final Range range) {
        this.range = range;
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    public boolean isError() {
        if (this.type == Type.ERROR) {
            return true;
        }
        return false;
    }
    
}
