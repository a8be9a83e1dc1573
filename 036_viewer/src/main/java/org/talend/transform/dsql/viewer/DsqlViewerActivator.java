/*
 * Runs the plug-in's life cycle and owns its image registry. A static field holds the running
 * instance: the constructor and start set it, and stop clears it. getImage and getImageDescriptor
 * reach the registry through that instance, so they work only while the plug-in is active. The
 * registry is filled once through initializeImageRegistry, which JFace calls the first time
 * getImageRegistry is used.
 */
package org.talend.transform.dsql.viewer;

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
public class DsqlViewerActivator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.talend.transform.dsql.viewer"; //$NON-NLS-1$

	// The shared instance
	private static DsqlViewerActivator plugin;

	/**
	 * Folder inside the bundle that holds the image files; it is joined to each file name in
	 * initializeImageRegistry.
	 */
	private static final String IMAGES = "images/"; //$NON-NLS-1$

	/**
	 * The constructor
	 */
	public DsqlViewerActivator() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After this, getDefault returns null, and getImage or getImageDescriptor throw
		// NullPointerException.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DsqlViewerActivator getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
	    // Each key from DsqlViewerImages is tied to one file under images/; registerImage skips a
	    // file it cannot find.
	    registerImage(registry, DsqlViewerImages.ERROR_1_KEY, IMAGES + "error1.gif"); //$NON-NLS-1$
	    registerImage(registry, DsqlViewerImages.ERROR_2_KEY, IMAGES + "error2.gif"); //$NON-NLS-1$
	    registerImage(registry, DsqlViewerImages.ERROR_OVERLAY_KEY, IMAGES + "error_ov.gif"); //$NON-NLS-1$
	    registerImage(registry, DsqlViewerImages.WARN_KEY, IMAGES + "warn.png"); //$NON-NLS-1$
	}

    /**
     * Returns null for a key whose file was not registered.
     */
    public static Image getImage(String key) {
        return getDefault().getImageRegistry().get(key);
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        return getDefault().getImageRegistry().getDescriptor(key);
    }

    /**
     * Registers the key only when the bundle yields a descriptor for the path, so a missing file
     * leaves that key unset in the registry.
     */
    private void registerImage(ImageRegistry imageRegistry, String key, String path) {
        Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path);
        if (imageDescriptor.isPresent()) {
            imageRegistry.put(key, imageDescriptor.get());
        }
    }

}
