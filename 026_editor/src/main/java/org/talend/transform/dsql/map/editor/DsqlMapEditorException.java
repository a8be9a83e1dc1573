package org.talend.transform.dsql.map.editor;

/**
 * A runtime exception to handle unsepoected exceptions occured within DSQL Map
 * editor
 * 
 * 
 */
public class DsqlMapEditorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it; this form leaves message and cause null.
     */
    public DsqlMapEditorException() {

    }

    public DsqlMapEditorException(String message, Throwable cause) {
        super(message, cause);

    }

    public DsqlMapEditorException(String message) {
        super(message);

    }

    public DsqlMapEditorException(Throwable cause) {
        super(cause);

    }

}
