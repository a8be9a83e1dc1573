// Stand-in for the host product's internal execution status: the runtime API's status as the host's editors see it
package com.valtano.transform.runtime;

import org.talend.transform.runtime.api.ExecutionStatus;

public interface ExecutionStatusInternal extends ExecutionStatus {

    default boolean isEmpty() {
        return getStatusItems().isEmpty();
    }
}
