/*
 * Lifecycle activator for the Spark components plug-in. On start it records the running instance
 * and builds one shared SparkComponentMapProvider; on stop it disposes that provider and clears
 * both static references. It also registers two check-state images under the CHECKED_IMG and
 * UNCHECKED_IMG keys when the plug-in's image registry is first initialized.
 */
package org.talend.transform.components.spark;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.transform.components.spark";

    /**
     * Registry key for icons/checked.png; UNCHECKED_IMG maps to icons/not_checked.png.
     */
    public static final String CHECKED_IMG = "checked";

    public static final String UNCHECKED_IMG = "unchecked";

    // The shared instance
    private static Activator plugin;

    private static SparkComponentMapProvider componentMapProvider;

    public static final String MAX_SIGNATURE_FIELDS_NUMBER = "max_signature_fields_number";

    /**
     * The constructor
     */
    public Activator() {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        componentMapProvider = new SparkComponentMapProvider();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // The provider is disposed before its reference is cleared, and the superclass stops last,
        // reversing the order used in start.
        componentMapProvider.dispose();
        componentMapProvider = null;
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns null before start and after stop, so callers outside the plug-in's active period
     * must check the result.
     */
    public static SparkComponentMapProvider getComponentMapProvider() {
        return componentMapProvider;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        // Icons are looked up inside this plug-in's own bundle by paths relative to the bundle
        // root.
        Bundle bundle = Platform.getBundle(PLUGIN_ID);
        ImageDescriptor myImage = ImageDescriptor.createFromURL(
                FileLocator.find(bundle, new Path("icons/checked.png"), null));
        reg.put(CHECKED_IMG, myImage);
        myImage = ImageDescriptor.createFromURL(
                FileLocator.find(bundle, new Path("icons/not_checked.png"), null));
        reg.put(UNCHECKED_IMG, myImage);

    }

}
