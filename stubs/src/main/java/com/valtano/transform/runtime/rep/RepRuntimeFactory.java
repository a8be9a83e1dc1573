// Stand-in for the host's representation runtimes: makes the runtime of a representation from its name
package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;

public class RepRuntimeFactory {

    /**
     * Null when the name is no representation of the runtime (of the default runtime when null).
     */
    public static RepRuntime createRepRuntime(String repName, RuntimeEngineInternal runtime) {
        RuntimeEngineInternal rt = runtime == null ? AppRuntimeImpl.getDefault() : runtime;
        BaseTypeNode type = rt.getNodeTypeForRepType(repName);
        if (type == null) {
            return null;
        }
        switch (type.getTypeNumber()) {
        case 179:
            return new AvroRepRuntimeImpl(type);
        case 173:
        case 183:
            return new DelimitedRepRuntimeImpl(type);
        default:
            return new RepRuntimeBase(type);
        }
    }
}
