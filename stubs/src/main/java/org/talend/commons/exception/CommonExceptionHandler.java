// Stand-in for the host studio's CommonExceptionHandler (org.talend.commons.exception): logs problems.
package org.talend.commons.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger("studio"); //$NON-NLS-1$

    private CommonExceptionHandler() {
    }

    public static void process(Throwable ex) {
        LOG.error(ex == null ? "null" : String.valueOf(ex.getMessage()), ex); //$NON-NLS-1$
    }

    public static void log(String message) {
        LOG.info(message);
    }
}
