// Stand-in for the host studio's MessageBoxExceptionHandler (org.talend.commons.ui.runtime.exception).
package org.talend.commons.ui.runtime.exception;

public class MessageBoxExceptionHandler {
}
