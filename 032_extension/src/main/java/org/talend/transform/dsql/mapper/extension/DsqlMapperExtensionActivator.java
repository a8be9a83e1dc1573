package org.talend.transform.dsql.mapper.extension;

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
public class DsqlMapperExtensionActivator extends AbstractUIPlugin {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "org.talend.transform.dsql.mapper.extension"; //$NON-NLS-1$

	/**
	 * Folder containing the bundle images
	 */
    private static final String IMAGES_FOLDER = "images/";

	/**
	 * The shared instance
	 */
	private static DsqlMapperExtensionActivator plugin;
	
	/**
	 * The constructor
	 */
	public DsqlMapperExtensionActivator() {
		// The shared instance is set as soon as the framework builds the activator, so getDefault
		// works even before start runs.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set again after super.start, so getDefault returns this instance once the bundle is
		// started.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault returns null, and getImage and getImageDescriptor then fail with
		// a NullPointerException.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DsqlMapperExtensionActivator getDefault() {
		return plugin;
	}

    /**
     * Paths are relative to the bundle root. Each key must match a constant in
     * DsqlMapperExtensionImages.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        registerImage(registry, DsqlMapperExtensionImages.CLEAR_KEY, IMAGES_FOLDER + "clear.gif");
        registerImage(registry, DsqlMapperExtensionImages.IMPORT_KEY, IMAGES_FOLDER + "import.gif");
        registerImage(registry, DsqlMapperExtensionImages.EXPORT_KEY, IMAGES_FOLDER + "export.gif");
        registerImage(registry, DsqlMapperExtensionImages.UNDO_KEY, IMAGES_FOLDER + "undo_edit.png");
        registerImage(registry, DsqlMapperExtensionImages.UNDO_DISABLED_KEY, IMAGES_FOLDER + "undo_edit_disabled.png");
        registerImage(registry, DsqlMapperExtensionImages.REDO_KEY, IMAGES_FOLDER + "redo_edit.png");
        registerImage(registry, DsqlMapperExtensionImages.REDO_DISABLED_KEY, IMAGES_FOLDER + "redo_edit_disabled.png");
        registerImage(registry, DsqlMapperExtensionImages.EXECUTE_OPERATIONS_KEY, IMAGES_FOLDER + "testrun.gif");
        registerImage(registry, DsqlMapperExtensionImages.DSQL_SCRIPT_KEY, IMAGES_FOLDER + "dsql_script.gif");
    }
    
	/**
	 * Return the image associated to the given ID in the image registry
	 * @param imageId Image ID
	 * @return Associated image
	 */
    public static Image getImage(String imageId){
        // AbstractUIPlugin fills the registry through initializeImageRegistry on the first call.
        // An unknown key gives null.
        return getDefault()
                .getImageRegistry()
                .get(imageId);
    }

	/**
	 * Return the image descriptor associated to the given ID in the image registry
	 * @param imageDescriptorId Image descriptor ID
	 * @return Associated image descriptor
	 */
    public static ImageDescriptor getImageDescriptor(String imageDescriptorId){
        return getDefault()
                .getImageRegistry()
                .getDescriptor(imageDescriptorId);
    }

	/**
	 * Register image in image registry
	 * @param imageRegistry Image registry in which to add the image
	 * @param key ID of the image to add
	 * @param imagePath Path of the image to load
	 */
    private void registerImage(ImageRegistry imageRegistry, String key, String imagePath){
        Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, imagePath);
        // A missing image file leaves its key unregistered instead of failing, so lookups for that
        // key return null.
        if(imageDescriptor.isPresent()) imageRegistry.put(key, imageDescriptor.get());
    }
    
}
