// Stand-in for the host studio's LoginException (org.talend.commons.exception): the user's session cannot do this.
package org.talend.commons.exception;

public class LoginException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoginException(String message) {
        super(message);
    }
}
