/*
 * Eclipse UI plugin activator that keeps the running instance and a ComponentMapProvider in static
 * fields, set in start and cleared in stop, so the static getters return non-null values only
 * while the bundle is active. It also holds the extension point ids and element names used to look
 * up IO config providers and UI controllers.
 */
package org.talend.transform.components;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ComponentPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.talend.transform.components"; //$NON-NLS-1$

    /**
     * Constant to identify the extension point for the IO config providers.
     */
    public static final String IO_CONFIG_PROVIDER_EXTENSION_POINT = PLUGIN_ID + ".ioConfigProviderExtension";

    public static final String IO_CONFIG_PROVIDER_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "ioConfigProvider";

    public static final String UI_CONTROLLER_EXTENSION_POINT = PLUGIN_ID + ".controllerUIExtension";

    public static final String UI_CONTROLLER_EXTENSION_POINT_CONFIGURABLE_ELEMENT = "controllerUI";

    public static final String ATTRIBUTE_CLASS = "class";

    private static ComponentPlugin plugin;

    private static ComponentMapProvider componentMapProvider;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set after super.start so getDefault hands out an already started plugin.
        plugin = this;
        componentMapProvider = new ComponentMapProvider();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        // Dispose the provider before dropping the reference, and call super.stop last so the
        // bundle stays active during cleanup.
        componentMapProvider.dispose();
        componentMapProvider = null;
        super.stop(context);
    }

    public static ComponentPlugin getDefault() {
        return plugin;
    }

    /**
     * The provider made at start; null before start and after stop.
     */
    public static ComponentMapProvider getComponentMapProvider() {
        return componentMapProvider;
    }
    
    
}
