/*
 * Wraps failures of a map run while keeping the execution status reachable. The status is set only
 * by the two constructors that take a MapExecutionStatus, whose text then becomes the message;
 * otherwise getExecutionStatus returns null.
 */
package org.talend.transform.camel;

import org.talend.transform.runtime.common.MapExecutionStatus;

/**
 * A processing exception thrown by the TdmProcessor.
 */
public class TdmException extends Exception {
	protected MapExecutionStatus _executionStatus;
	
	TdmException(Throwable e) {
		super(e);
	}
	
	TdmException(String message) {
		super(message);
	}

	TdmException(String message, Throwable cause) {
	    super(message, cause);
    }
	
	TdmException(MapExecutionStatus status) {
		super(status.toString());
		_executionStatus = status;
	}

    TdmException(MapExecutionStatus status, Throwable cause) {
        super(status.toString(), cause);
        _executionStatus = status;
    }

	public MapExecutionStatus getExecutionStatus() {
		return _executionStatus;
	}

}
