/*
 * An exception for transform failures that can carry the ExecutionStatus of the failed run.
 */
package org.talend.transform.camel;

import org.talend.transform.runtime.api.ExecutionStatus;

/**
 * When a problem occurs when a map is executing
 */
@SuppressWarnings("serial")
public class TdmException extends Exception {

    protected ExecutionStatus _executionStatus;
    
    TdmException(String message) {
        super(message);
    }

    TdmException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Uses the status text as the message; only this constructor sets the status that the getter
     * returns.
     */
    TdmException(ExecutionStatus es) {
        super(es.toString());
        _executionStatus = es;
    }
    
    public ExecutionStatus getExecutionStatus() {
        return _executionStatus;
    }
    
    
}
