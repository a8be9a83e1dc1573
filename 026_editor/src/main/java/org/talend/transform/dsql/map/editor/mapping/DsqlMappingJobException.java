package org.talend.transform.dsql.map.editor.mapping;

import org.talend.transform.dsql.map.editor.jobs.DsqlJobException;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Signals that a DSQL mapping job exception has occurred.
 * 
 */
public class DsqlMappingJobException extends DsqlJobException {

    private static final long serialVersionUID = 1L;

    private DSQLMapElem mapElem;

    /**
     * mapElem identifies the output element whose mapping job failed or did not complete.
     */
    public DsqlMappingJobException(DSQLMapElem mapElem, String message, Throwable cause) {
        super(message, cause);
        this.mapElem = mapElem;
    }

    /**
     * @return the output DSQL Map Elem for which the job did not complete or failed.
     */
    public DSQLMapElem getMapElem() {
        return this.mapElem;
    }
}
