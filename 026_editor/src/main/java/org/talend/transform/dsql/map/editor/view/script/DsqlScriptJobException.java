/*
 * Checked job failure for script generation; DsqlScriptGenExecutor throws it, keeping the
 * generator's message and cause.
 */
package org.talend.transform.dsql.map.editor.view.script;

import org.talend.transform.dsql.map.services.jobs.DsqlJobException;

public class DsqlScriptJobException extends DsqlJobException {

    private static final long serialVersionUID = 1L;

    public DsqlScriptJobException(String message, Throwable cause) {
        super(message, cause);
    }
}
