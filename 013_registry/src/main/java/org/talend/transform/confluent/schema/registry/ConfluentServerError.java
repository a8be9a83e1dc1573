/*
 * Holds the error code and message from a registry error body, as parsed by
 * ConfluentServerHttp.getError for building failure messages.
 */
package org.talend.transform.confluent.schema.registry;

import org.talend.transform.org.json.JSONObject;

public class ConfluentServerError {

    private final String _error_code;
    private final String _message;

    public ConfluentServerError(JSONObject json) {
        // String.valueOf accepts the code whether the JSON holds it as a number or as a string.
        _error_code = String.valueOf(json.get("error_code"));
        _message = json.getString("message");
    }

    public ConfluentServerError(String error_code, String message) {
        _error_code = error_code;
        _message = message;
    }

    public String getErrorCode() {
        return _error_code;
    }
    
    public String getMessage() {
        return _message;
    }
}
