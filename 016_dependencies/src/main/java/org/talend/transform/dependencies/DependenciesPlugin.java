/*
 * OSGi plugin activator that owns the single DependenciesManager: start creates it and stop clears
 * it, so the static getter returns null outside that window.
 */
package org.talend.transform.dependencies;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class DependenciesPlugin extends Plugin {
    
    private static DependenciesManager DEPENDENCIES_MANAGER;
    
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        DEPENDENCIES_MANAGER = new DependenciesManager();
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        DEPENDENCIES_MANAGER = null;
        super.stop(context);
    }
    
    public static DependenciesManager getDependenciesManager() {
        return DEPENDENCIES_MANAGER;
    }
    
}
