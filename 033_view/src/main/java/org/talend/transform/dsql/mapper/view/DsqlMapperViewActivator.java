/*
 * Keeps a static reference to the running plug-in and fills its image registry with the toolbar
 * icons. The reference is set in the constructor and in start, and cleared in stop. This means
 * getImage and getImageDescriptor work only while the plug-in is active. AbstractUIPlugin calls
 * initializeImageRegistry the first time the registry is requested.
 */
package org.talend.transform.dsql.mapper.view;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin life cycle
 */
public class DsqlMapperViewActivator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.transform.dsql.mapper.view"; //$NON-NLS-1$

    /**
     * Folder inside the bundle that holds the icon files; each image path is built by appending a
     * file name to it.
     */
    private static final String IMAGES_FOLDER = "images/";

    // The shared instance
    private static DsqlMapperViewActivator plugin;
    
    /**
     * The constructor
     */
    public DsqlMapperViewActivator() {
        plugin = this;
    }

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        plugin = this; 
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        super.stop(context);
        // After stop, getDefault returns null, so the static image lookups must not be called
        // then.
        plugin = null;
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static DsqlMapperViewActivator getDefault() {
        return plugin;
    }

    @Override
    protected void initializeImageRegistry(final ImageRegistry reg) {
        // Each undo and redo icon has a separate disabled variant registered under its own key.
        registerImage(reg, DsqlMapperViewImages.UNDO_KEY, IMAGES_FOLDER + "undo_edit.png");
        registerImage(reg, DsqlMapperViewImages.UNDO_DISABLED_KEY, IMAGES_FOLDER + "undo_edit_disabled.png");

        registerImage(reg, DsqlMapperViewImages.REDO_KEY, IMAGES_FOLDER + "redo_edit.png");
        registerImage(reg, DsqlMapperViewImages.REDO_DISABLED_KEY, IMAGES_FOLDER + "redo_edit_disabled.png");

        registerImage(reg, DsqlMapperViewImages.CLEAR_KEY, IMAGES_FOLDER + "clear.gif");
        registerImage(reg, DsqlMapperViewImages.IMPORT_KEY, IMAGES_FOLDER + "import.gif");
        registerImage(reg, DsqlMapperViewImages.EXPORT_KEY, IMAGES_FOLDER + "export.gif");
    }

    public static Image getImage(final String key) {
        // ImageRegistry returns null for a key that was never registered, for instance when its
        // file was missing.
        return getDefault().getImageRegistry().get(key);
    }

    public static ImageDescriptor getImageDescriptor(final String key) {
        return getDefault().getImageRegistry().getDescriptor(key);
    }

    /**
     * An icon that cannot be found in the bundle is skipped, which leaves its key unregistered.
     */
    private void registerImage(final ImageRegistry imageRegistry, final String imageKey, final String imagePath) {
        Optional<ImageDescriptor> descriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, imagePath);
        if (descriptor.isPresent()) {
            imageRegistry.put(imageKey, descriptor.get());
        }
    }


}
