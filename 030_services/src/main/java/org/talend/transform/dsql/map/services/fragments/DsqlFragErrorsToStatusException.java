/*
 * Job exception that carries, next to the message and cause, the map element whose fragment errors
 * were being turned into a status.
 */
package org.talend.transform.dsql.map.services.fragments;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;

public class DsqlFragErrorsToStatusException extends DsqlJobException {

    private static final long serialVersionUID = 1L;

    private DSQLMapElem mapElem;

    public DsqlFragErrorsToStatusException(final DSQLMapElem mapElem, final String message, final Throwable cause) {
        super(message, cause);
        this.mapElem = mapElem;
    }

    public DSQLMapElem getMapElem() {
        return mapElem;
    }

}
