// Stand-in for the host studio's ExceptionHandler (org.talend.commons.exception): logs problems.
package org.talend.commons.exception;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static void process(Throwable ex) {
        CommonExceptionHandler.process(ex);
    }

    public static void log(String message) {
        CommonExceptionHandler.log(message);
    }
}
