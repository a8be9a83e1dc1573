package org.talend.transform.treemapper;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TreeMapperActivator extends AbstractUIPlugin {

    // The shared instance.
    private static TreeMapperActivator plugin;

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.transform.treemapper"; //$NON-NLS-1$

    /**
     * Bundle-relative folder prefixed to every image path below, e.g. images/sync.gif.
     */
    private static final String IMAGES = "images/"; //$NON-NLS-1$

    /**
     * The constructor.
     */
    public TreeMapperActivator() {
        // Also set here, not only in start(), so getDefault() already works between construction
        // and start.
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
        // After stop, getDefault() returns null and the static image getters throw
        // NullPointerException.
        plugin = null;
    }

    public static TreeMapperActivator getDefault() {
        return plugin;
    }


    /**
     * Registers icons in the ImageRegistery.
     * <p>
     * Override to add some more Icons.
     *
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry imageRegistry) {

        // Toolbar
        registerImage(imageRegistry, TreeMapperImages.SYNC_KEY, IMAGES + "sync.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.EXPAND_ALL_KEY, IMAGES + "expandall.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.COLLAPSE_ALL_KEY, IMAGES + "collapseall.gif"); //$NON-NLS-1$

        // Undo/Redo selection
        registerImage(imageRegistry, TreeMapperImages.FORWARD_KEY, IMAGES + "forward.gif"); //$NON-NLS-1$
        // Each _DIS key is the disabled-state image for the enabled key registered just before it.
        registerImage(imageRegistry, TreeMapperImages.FORWARD_KEY_DIS, IMAGES + "forwarddis.png"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.BACKWARD_KEY, IMAGES + "back.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.BACKWARD_KEY_DIS, IMAGES + "backdisabled.png"); //$NON-NLS-1$

        // Clear/Search float toolbar
        registerImage(imageRegistry, TreeMapperImages.CLEAR_KEY, IMAGES + "clear.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.CLEAR_KEY_DIS, IMAGES + "cleardisabled.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.SEARCH_KEY, IMAGES + "search_src.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.SEARCH_KEY_DIS, IMAGES + "searchdis.png"); //$NON-NLS-1$

        // Up/Down float toolbar
        registerImage(imageRegistry, TreeMapperImages.UP_KEY, IMAGES + "pageup.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.UP_KEY_DIS, IMAGES + "pageupdisabled.png"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.DOWN_KEY, IMAGES + "pagedown.gif"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.DOWN_KEY_DIS, IMAGES + "pagedowndis.png"); //$NON-NLS-1$

        // Mapping Renderer actions
        registerImage(imageRegistry, TreeMapperImages.SHOW_ALL_MAPPING_KEY, IMAGES + "show_all_mapping.png"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.SHOW_SELECTED_MAPPING_KEY, IMAGES + "show_one_mapping.png"); //$NON-NLS-1$
        registerImage(imageRegistry, TreeMapperImages.SHOW_NO_MAPPING_KEY, IMAGES + "show_no_mapping.png"); //$NON-NLS-1$

    }


    /**
     * Returns the image for the given key.
     *
     * @param key
     * @return the image for the given key
     */
    public static Image getImage(String key) {
        // Returns null for a key that was never registered, for example because its file is absent
        // from the bundle.
        return getDefault().getImageRegistry().get(key);
    }

    /**
     * Returns the image descriptor for the given key.
     *
     * @param key
     * @return the image descriptor for the given key
     */
    public static ImageDescriptor getImageDescriptor(String key) {
        return getDefault().getImageRegistry().getDescriptor(key);
    }

    private void registerImage(ImageRegistry ir, String key, String imgPath) {
        // An empty Optional means the file was not found; that key is then silently left out of
        // the registry.
        Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, imgPath);
        if (imageDescriptor.isPresent()) {
            ir.put(key, imageDescriptor.get());
        }
    }
}
