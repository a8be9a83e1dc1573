// Stand-in for the host studio's CommonExceptionHandler (org.talend.commons.exception).
package org.talend.commons.exception;

public class CommonExceptionHandler {
}
