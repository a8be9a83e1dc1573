// Stand-in for the host studio's LoginException (org.talend.commons.exception).
package org.talend.commons.exception;

public class LoginException {
}
