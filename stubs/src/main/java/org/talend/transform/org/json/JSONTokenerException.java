// Stands in for the syntax error of the re-packaged org.json tokener.
package org.talend.transform.org.json;

/**
 * A syntax error found by {@link JSONTokener}; the message tells where.
 */
public class JSONTokenerException extends JSONException {

    private static final long serialVersionUID = 1L;

    public JSONTokenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
