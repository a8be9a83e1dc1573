/*
 * Registers a new MapExecutorImpl with MapExecutorFactory when the OSGi bundle starts; on stop it
 * unregisters that executor and shuts the runtime factory down.
 */
package org.talend.transform.runtime.api;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.talend.transform.runtime.common.MapExecutorFactory;

public class Activator
    implements BundleActivator
{
    private MapExecutorImpl _mapExecutor;

    @Override
    public void start( BundleContext context )
        throws Exception
    {
        _mapExecutor = new MapExecutorImpl();
        MapExecutorFactory.register( _mapExecutor );
    }

    @Override
    public void stop( BundleContext context )
        throws Exception
    {
        if( _mapExecutor != null )
        {
            MapExecutorFactory.unRegister( _mapExecutor );
        }
        // Runs even when start failed before an executor was registered.
        RuntimeFactory.bundleShutdown();
    }
}
