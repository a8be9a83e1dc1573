package org.talend.transform.dsql.map.services.mapping;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;

/**
 * A DsqlMappingJobException.
 * <p>
 * Mapping job exception that keeps the DSQLMapElem it relates to.
 * </p>
 */
public class DsqlMappingJobException extends DsqlJobException {

    private static final long serialVersionUID = 1L;
    
    private DSQLMapElem mapElem;
    
    public DsqlMappingJobException(DSQLMapElem mapElem, String message, Throwable cause) {
        super(message, cause);
        // mapElem is kept as given so failure handlers can tell which element's mapping job
        // failed.
        this.mapElem = mapElem;
    }
    
    public DSQLMapElem getMapElem() {
        return mapElem;
    }
    
}
