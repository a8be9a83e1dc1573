/*
 * Signals a failure in building a Studio schema; build wraps repository PersistenceException in
 * it. Each constructor passes its arguments on to the matching ExtraFlattenerProcessException
 * constructor, and the no-argument one calls the superclass's no-argument constructor.
 */
package org.talend.transform.views.flattener;

import org.talend.transform.flattener.editor.ExtraFlattenerProcessException;

public class StudioSchemaBuilderException extends ExtraFlattenerProcessException {

    private static final long serialVersionUID = 1L;

    public StudioSchemaBuilderException() {
    }

    public StudioSchemaBuilderException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public StudioSchemaBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public StudioSchemaBuilderException(String message) {
        super(message);
    }

    public StudioSchemaBuilderException(Throwable cause) {
        super(cause);
    }

}
