// Stand-in for the host studio's RuntimeExceptionHandler (org.talend.commons.ui.runtime.exception): logs problems.
package org.talend.commons.ui.runtime.exception;

import org.talend.commons.exception.CommonExceptionHandler;

public final class RuntimeExceptionHandler {

    private RuntimeExceptionHandler() {
    }

    public static void process(Throwable ex) {
        CommonExceptionHandler.process(ex);
    }
}
