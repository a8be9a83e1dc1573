// Stand-in for the host product's internal map execution context: the runtime API's context with what code generation leaves in it
package com.valtano.transform.runtime;

import java.util.List;
import java.util.Set;

import org.talend.transform.runtime.api.MapExecutionContext;

public interface MapExecutionContextInternal extends MapExecutionContext {

    ExecutionStatusInternal getExecutionStatusInternal();

    /**
     * The sets of values that the map's generated code looks values up in.
     */
    List<Set<String>> getValueSets();

    void setMapRuntime(MapOrStructRuntimeInternal mapRuntime);
}
