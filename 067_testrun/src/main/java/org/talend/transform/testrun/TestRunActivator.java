/*
 * Plugin activator that keeps a static shared instance and fills the image registry with the
 * test-run icons. The instance is set by the constructor and by start, and cleared by stop, so
 * getDefault is non-null only while the plugin is active. The static getImage and
 * getImageDescriptor methods go through getDefault and getImageRegistry. AbstractUIPlugin builds
 * the registry on first use by calling initializeImageRegistry, which maps each TestRunImages key
 * to a file under images/ in this bundle.
 */
package org.talend.transform.testrun;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TestRunActivator extends AbstractUIPlugin {

    // The shared instance
    private static TestRunActivator plugin;

    /**
     * Bundle id that registerImage passes to ResourceLocator, so image paths resolve inside this
     * plugin's own bundle.
     */
    public static final String PLUGIN_ID = "org.talend.transform.testrun"; //$NON-NLS-1$

    private static final String IMAGES = "images/"; //$NON-NLS-1$

    /**
     * The constructor
     */
    public TestRunActivator() {
        // Assigned here as well as in start, so getDefault returns this instance as soon as the
        // framework constructs the activator.
        plugin = this;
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
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After stop, getDefault returns null.
        plugin = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static TestRunActivator getDefault() {
        return plugin;
    }

    /**
     * Each key is paired with a path relative to the bundle root, e.g. EXECUTE_TEST_RUN resolves
     * to images/maptestrun.png. Enabled and disabled variants are separate files under separate
     * keys.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        registerImage(registry, TestRunImages.OPEN_TEST_RUN_VIEW, IMAGES + "testrun.gif"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.SAMPLE_DATA, IMAGES + "sample_data.png"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.EXECUTE_TEST_RUN, IMAGES + "maptestrun.png"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.EXECUTE_TEST_RUN_DIS, IMAGES + "maptestrundisabled.png"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.EXECUTE_TEST_RUN_TO_FILE, IMAGES + "testrun_to_file.png"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.EXECUTE_TEST_RUN_TO_FILE_DIS, IMAGES + "testrun_to_file_dis.png"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.CLEAR_TEST_RUN, IMAGES + "clear.gif"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.CLEAR_TEST_RUN_DIS, IMAGES + "cleardisabled.gif"); //$NON-NLS-1$
        registerImage(registry, TestRunImages.COPY_KEY, IMAGES + "copy.gif");
        registerImage(registry, TestRunImages.COPY_DIS_KEY, IMAGES + "copydisabled.png");
        registerImage(registry, TestRunImages.WARNING_KEY, IMAGES + "warn.png");
        registerImage(registry, TestRunImages.ERROR_KEY, IMAGES + "error.gif");
    }

    /**
     * The Image is created and owned by the registry, which disposes it. The result is null for a
     * key that was never registered.
     */
    public static Image getImage(String key) {
        TestRunActivator activator = TestRunActivator.getDefault();
        ImageRegistry imageRegistry = activator.getImageRegistry();
        return imageRegistry.get(key);
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        TestRunActivator activator = TestRunActivator.getDefault();
        ImageRegistry imageRegistry = activator.getImageRegistry();
        return imageRegistry.getDescriptor(key);
    }

    /**
     * If the file is absent from the bundle, the Optional is empty and the key is skipped. Later
     * lookups of that key then return null rather than throwing.
     */
    private void registerImage(ImageRegistry imageRegistry, String key, String path) {
        Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path);
        if (imageDescriptor.isPresent()) {
            imageRegistry.put(key, imageDescriptor.get());
        }
    }

}
