// Stand-in for the host studio's ui ExceptionHandler (org.talend.commons.ui.runtime.exception): logs problems.
package org.talend.commons.ui.runtime.exception;

import org.talend.commons.exception.CommonExceptionHandler;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static void process(Throwable ex) {
        CommonExceptionHandler.process(ex);
    }
}
