package org.talend.transform.io.config;

import java.io.IOException;

/**
 * A map or structure uses a representation that was deleted, so no configuration can be made for
 * it.
 */
public class DeletedRepException extends IOException {

    private static final long serialVersionUID = 1L;

    public DeletedRepException(String message) {
        super(message);
    }
}
