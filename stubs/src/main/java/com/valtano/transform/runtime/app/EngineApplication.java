// Stand-in for the host's runtime engine application (com.valtano.transform.runtime.engine): RuntimeFactory.createRuntime() runs it in the framework and takes its result, the host's runtime engine
package com.valtano.transform.runtime.app;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import com.valtano.transform.runtime.RuntimeFactoryInternal;

/**
 * Returns the engine at once: the framework goes on running after the application has returned, and the caller
 * uses the engine until it shuts the framework down.
 */
public class EngineApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) {
        return RuntimeFactoryInternal.createRuntime();
    }

    @Override
    public void stop() {
    }
}
