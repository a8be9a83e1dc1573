// Stand-in for the host's representations: collects the problems met while structures are written
package com.valtano.transform.rep;

import java.util.ArrayList;
import java.util.List;

public class StructWriterErrorReportImpl {

    private final Object _executionStatus;

    private final List<String> _errors = new ArrayList<>();

    /**
     * The execution status is the engine's, kept as given.
     */
    public StructWriterErrorReportImpl(Object executionStatus) {
        _executionStatus = executionStatus;
    }

    public Object getExecutionStatus() {
        return _executionStatus;
    }

    public void error(String message) {
        _errors.add(message);
    }

    public List<String> getErrors() {
        return _errors;
    }
}
