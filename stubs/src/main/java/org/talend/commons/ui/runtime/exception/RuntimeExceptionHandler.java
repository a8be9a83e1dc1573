// Stand-in for the host studio's RuntimeExceptionHandler (org.talend.commons.ui.runtime.exception).
package org.talend.commons.ui.runtime.exception;

public class RuntimeExceptionHandler {
}
