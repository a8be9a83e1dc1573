// Stands in for the re-packaged org.json JSONException: an org.json:json JSONException.
package org.talend.transform.org.json;

public class JSONException extends org.json.JSONException {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
