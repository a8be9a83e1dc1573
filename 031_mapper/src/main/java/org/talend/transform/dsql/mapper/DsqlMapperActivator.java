/*
 * Controls the plug-in life cycle and keeps a static reference to the running instance, so static
 * helpers can reach its image registry. The constructor and start both set that reference, and
 * stop clears it. The image registry is built on first access by calling initializeImageRegistry,
 * which loads bundle images under the keys from DsqlMapperImages. getImage and getImageDescriptor
 * then look those images up by key through getDefault.
 */
package org.talend.transform.dsql.mapper;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DsqlMapperActivator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.transform.dsql.mapper"; //$NON-NLS-1$
    
    /**
     * Prefix for image paths, resolved relative to this bundle's root.
     */
    private static final String IMAGES_FOLDER = "images/"; //$NON-NLS-1$

    // The shared instance
    private static DsqlMapperActivator plugin;
    
    /**
     * The constructor
     */
    public DsqlMapperActivator() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // From here on getDefault returns null, so getImage and getImageDescriptor would throw a
        // NullPointerException if called after stop.
        plugin = null;
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static DsqlMapperActivator getDefault() {
        return plugin;
    }

    /**
     * Called by AbstractUIPlugin the first time getImageRegistry is used, not at start.
     */
    protected void initializeImageRegistry(ImageRegistry registry) {
        registerImage(registry, DsqlMapperImages.ERROR_1_KEY, IMAGES_FOLDER + "error1.gif"); //$NON-NLS-1$
        registerImage(registry, DsqlMapperImages.WARN_KEY, IMAGES_FOLDER + "warn.png"); //$NON-NLS-1$
        registerImage(registry, DsqlMapperImages.EXPAND_KEY, IMAGES_FOLDER + "expandall.gif"); //$NON-NLS-1$
        registerImage(registry, DsqlMapperImages.COLLAPSE_KEY, IMAGES_FOLDER + "collapseall.gif"); //$NON-NLS-1$
    }
    
    /**
     * Returns an image from the specified key
     * @param key
     * @return
     */
    public static Image getImage(String key) {
        // For a key that was never registered, the registry returns null rather than throwing.
        return getDefault().getImageRegistry().get(key);
    }
    
    public static ImageDescriptor getImageDescriptor(String key) {
        return getDefault().getImageRegistry().getDescriptor(key);
    }
    
    private void registerImage(ImageRegistry imageRegistry, String key, String path) {
    	Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(DsqlMapperActivator.PLUGIN_ID, path);
    	// If the file is absent from the bundle, the key is skipped silently, so later lookups for
    	// it give null.
    	if (imageDescriptor.isPresent()) {
    		imageRegistry.put(key, imageDescriptor.get());
    	}
    }
    
}
