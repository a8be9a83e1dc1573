// Stand-in for the host's core editor services: runs the Java build provider registered by the studio under com.valtano.transform.javaBuildProvider
package com.valtano.transform;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;

public class JavaBuildProviderManager {

    public static final String EXTENSION_POINT_ID = "com.valtano.transform.javaBuildProvider";

    /**
     * Builds with each registered provider; nothing is built without one.
     */
    public static void build(IProgressMonitor monitor) throws Exception {
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry == null) {
            return;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            try {
                ((JavaBuildProvider) element.createExecutableExtension("class")).build(monitor);
            } catch (CoreException e) {
                // a provider that cannot be created builds nothing
            }
        }
    }
}
