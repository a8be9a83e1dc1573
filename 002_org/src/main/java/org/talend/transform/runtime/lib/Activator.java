/*
 * Creates one MapExecutorImpl when the bundle starts and registers it with MapExecutorFactory. The
 * instance is kept so that stop unregisters that same object.
 */
package org.talend.transform.runtime.lib;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.talend.transform.runtime.common.MapExecutorFactory;

/**
 * OSGI Activator
 */
public class Activator implements BundleActivator {

	/**
	 * Assigned only in start; it stays null if start never ran, which stop checks before
	 * unregistering.
	 */
	private MapExecutorImpl _mapExecutor;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		_mapExecutor = new MapExecutorImpl();
		MapExecutorFactory.register(_mapExecutor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		if (_mapExecutor != null) {
			MapExecutorFactory.unRegister(_mapExecutor);
		}
	}

}
