// Stand-in for the host studio's BusinessException (org.talend.commons.exception).
package org.talend.commons.exception;

public class BusinessException {
}
