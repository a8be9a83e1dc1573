/*
 * Eclipse UI plug-in activator that keeps the running instance in a static field and registers the
 * bundle's test-run images. The constructor and start set the field, and stop clears it. The
 * static getImage and getImageDescriptor lookups go through that instance's image registry.
 * AbstractUIPlugin fills the registry through initializeImageRegistry when it is first requested.
 */
package org.talend.transform.dsql.map.editor.testrun;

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
public class DsqlTestRunActivator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.transform.dsql.map.editor.testrun"; //$NON-NLS-1$

    /**
     * Folder prefix relative to the bundle root, joined with each image file name.
     */
    private static final String IMAGES = "images/";

    private static DsqlTestRunActivator plugin;

    public DsqlTestRunActivator() {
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
        // From here on getDefault returns null, so the static image lookups must not be used after
        // the bundle stops.
        plugin = null;
    }

    public static DsqlTestRunActivator getDefault() {
        return plugin;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        // These keys are the strings callers pass to getImage and getImageDescriptor.
        registerImage(registry, "org.talend.transform.dsql.map.editor.images.testrun.open", IMAGES + "testrun.gif");
        registerImage(registry, "org.talend.transform.dsql.map.editor.images.testrun.execute", IMAGES + "maptestrun.png");
        registerImage(registry, "org.talend.transform.dsql.map.editor.images.testrun.executedisabled", IMAGES + "maptestrundisabled.png");
        registerImage(registry, "org.talend.transform.dsql.map.editor.images.testrun.closeAll", IMAGES + "removeall.gif");
        registerImage(registry, "org.talend.transform.dsql.map.editor.images.testrun.closeAlldisabled", IMAGES + "removealldisabled.gif");
        registerImage(registry, "org.talend.transform.dsql.map.editor.images.testrun.dsqlMap", IMAGES + "dsql_map_16.png");
    }

    public static Image getImage(String key) {
        // ImageRegistry returns null for a key that was never registered.
        return getDefault().getImageRegistry().get(key);
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        return getDefault().getImageRegistry().getDescriptor(key);
    }

    private void registerImage(ImageRegistry imageRegistry, String key, String path) {
        Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path);
        // A file that cannot be found in the bundle is skipped, so its key stays unregistered and
        // lookups for it return null.
        if (imageDescriptor.isPresent()) {
            imageRegistry.put(key, imageDescriptor.get());
        }
    }

}
