// Stand-in for the host studio's ExceptionHandler (org.talend.commons.exception).
package org.talend.commons.exception;

public class ExceptionHandler {
}
