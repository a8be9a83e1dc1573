// Stand-in for the host product's internal map or structure runtime: the runtime API's one, as the engine hands it to an execution context
package com.valtano.transform.runtime;

import org.talend.transform.runtime.api.MapOrStructRuntime;

public interface MapOrStructRuntimeInternal extends MapOrStructRuntime {
}
