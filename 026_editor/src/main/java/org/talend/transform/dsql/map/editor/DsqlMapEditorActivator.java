/*
 * Eclipse UI plug-in activator that keeps a static reference to the running instance and fills the
 * plug-in's image registry from the bundle's image files. The reference is set on construction and
 * on start and cleared on stop. As a result, getImage and getImageDescriptor, which go through
 * getDefault, only work while the plug-in is active. AbstractUIPlugin calls
 * initializeImageRegistry when the registry is first requested. Every key is PLUGIN_ID followed by
 * a dotted suffix, and callers must pass that full string.
 */
package org.talend.transform.dsql.map.editor;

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
public class DsqlMapEditorActivator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.transform.dsql.map.editor";

    // The shared instance
    private static DsqlMapEditorActivator plugin;

    // Folder of the image resources
    private static final String IMAGES = "images/";

    /**
     * The constructor
     */
    public DsqlMapEditorActivator() {
        // Setting the reference here makes getDefault usable even before the framework calls
        // start.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Reassigned after super.start, so the shared reference points to this started instance.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After stop, getDefault returns null, and the static image getters would fail when
        // dereferencing it.
        plugin = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static DsqlMapEditorActivator getDefault() {
        return plugin;
    }

    /**
     * Some files are registered under several keys, such as delete.gif for both delete keys and
     * dsql_script.gif for script.open and completion.clause. Each key gets its own registry entry.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        registerImage(registry,
                PLUGIN_ID + ".images.map",
                IMAGES + "dsql_map_16.png");
        registerImage(registry,
                PLUGIN_ID + ".images.error1",
                IMAGES + "error1.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.error2",
                IMAGES + "error2.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.script.open",
                IMAGES + "dsql_script.gif");
        registerImage(registry, PLUGIN_ID + ".images.func", IMAGES + "func.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.func.category",
                IMAGES + "func_category.png");
        registerImage(registry,
                PLUGIN_ID + ".images.func.favorite",
                IMAGES + "favorite_func.png");
        registerImage(registry,
                PLUGIN_ID + ".images.func.favorite.add",
                IMAGES + "add_favorite.png");
        registerImage(registry,
                PLUGIN_ID + ".images.func.favorite.remove",
                IMAGES + "remove_favorite.png");
        registerImage(registry, PLUGIN_ID + ".images.expand", IMAGES + "expandall.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.collapse",
                IMAGES + "collapseall.gif");
        registerImage(registry, PLUGIN_ID + ".images.copy", IMAGES + "copy.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.copydisabled",
                IMAGES + "copydisabled.png");
        registerImage(registry, PLUGIN_ID + ".images.refresh", IMAGES + "refresh.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.refreshdisabled",
                IMAGES + "refreshdisabled.gif");
        registerImage(registry, PLUGIN_ID + ".images.delete", IMAGES + "delete.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.move.up",
                IMAGES + "pageup.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.move.down",
                IMAGES + "pagedown.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.completion.clause",
                IMAGES + "dsql_script.gif");
        registerImage(registry, PLUGIN_ID + ".images.ok", IMAGES + "ok.png");
        registerImage(registry, PLUGIN_ID + ".images.warn", IMAGES + "warn.png");
        registerImage(registry, PLUGIN_ID + ".images.sync", IMAGES + "sync.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.filterRef",
                IMAGES + "filter_ref.png");
        registerImage(registry, PLUGIN_ID + ".images.clear", IMAGES + "clear.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.cleardisabled",
                IMAGES + "cleardisabled.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.parameterizedExpression",
                IMAGES + "param_expr.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.addParamExpr",
                IMAGES + "add.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.deleteParamExpr",
                IMAGES + "delete.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.deleteDisabledParamExpr",
                IMAGES + "delete_dis.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.overlay.error",
                IMAGES + "error_ov.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.sortParamExpr",
                IMAGES + "alpha_sort.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.debug.test.record",
                IMAGES + "test_record.png");
        registerImage(registry,
                PLUGIN_ID + ".images.debug.test.check.fragments",
                IMAGES + "check_frags.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.debug.test.check.virtual.fragments",
                IMAGES + "check_virtual_frags.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.debug.test.check.errors",
                IMAGES + "check_errors.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.debug.test.check.mppings",
                IMAGES + "check_mapping.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.debug.test.gen.check.script",
                IMAGES + "gen_check_dsql_script.gif");
        registerImage(registry,
                PLUGIN_ID + ".images.paste",
                IMAGES + "paste_edit.png");
    }

    /**
     * Get image by key
     * 
     * @param key
     * @return {@link Image}
     */
    public static Image getImage(String key) {
        // Returns null for a key that was never registered, including one whose file could not be
        // found in the bundle.
        return getDefault().getImageRegistry().get(key);
    }

    /**
     * Get image desctiptor by key
     * 
     * @param key
     * @return {@link ImageDescriptor}
     */
    public static ImageDescriptor getImageDescriptor(String key) {
        // Returns the descriptor rather than a created image, for callers such as actions that
        // create images themselves.
        return getDefault().getImageRegistry().getDescriptor(key);
    }

    /**
     * The path is resolved relative to this plug-in's bundle, so it has the form
     * "images/name.ext".
     */
    private void registerImage(ImageRegistry imageRegistry, String key,
            String path) {
        Optional<ImageDescriptor> imageDescriptor =
                ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path);
        // A missing file is skipped silently. No error is raised; a later lookup under that key
        // simply finds nothing.
        if (imageDescriptor.isPresent()) {
            imageRegistry.put(key, imageDescriptor.get());
        }
    }

}
