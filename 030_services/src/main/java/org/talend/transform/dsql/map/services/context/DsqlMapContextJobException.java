/*
 * Wraps a context generation failure as a job exception together with the map element it concerns.
 * getDsqlMapContextException casts the cause, so it throws ClassCastException when the cause has
 * another type and returns null when there is no cause.
 */
package org.talend.transform.dsql.map.services.context;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;

public class DsqlMapContextJobException extends DsqlJobException {

    private static final long serialVersionUID = 1L;

    private DSQLMapElem mapElem;

    public DsqlMapContextJobException(DSQLMapElem mapElem, String message, Throwable cause) {
        super(message, cause);
        this.mapElem = mapElem;
    }

    public DSQLMapElem getMapElem() {
        return mapElem;
    }

    public DsqlMapContextException getDsqlMapContextException() {
        return (DsqlMapContextException) getCause();
    }

}
