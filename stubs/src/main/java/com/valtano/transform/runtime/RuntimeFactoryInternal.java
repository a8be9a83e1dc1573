// Stand-in for the host product's in-process runtime engine factory: RuntimeFactory finds it on the class path; its engine hands maps on to the project's XQuery map executor.
package com.valtano.transform.runtime;

import org.talend.transform.runtime.api.RuntimeEngine;

/**
 * Creates the runtime engine that {@code RuntimeFactory.createRuntime()} returns when this class is
 * on the class path.
 */
public class RuntimeFactoryInternal {

    private RuntimeFactoryInternal() {
    }

    public static RuntimeEngine createRuntime() {
        return new StandInRuntimeEngine();
    }
}
