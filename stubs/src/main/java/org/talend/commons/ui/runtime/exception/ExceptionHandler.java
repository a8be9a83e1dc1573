// Stand-in for the host studio's ExceptionHandler (org.talend.commons.ui.runtime.exception).
package org.talend.commons.ui.runtime.exception;

public class ExceptionHandler {
}
