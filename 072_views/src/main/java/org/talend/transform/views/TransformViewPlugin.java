/*
 * Bundle activator for the transform views plug-in. On start it stores itself as the shared
 * instance and then starts ListenerInstaller; on stop it clears the instance and stops the
 * installer before the base class shuts down. Image descriptors are registered under string keys
 * in initializeImageRegistry. getImage and getImageDescriptor look those keys up through the
 * shared instance, so they work only while the bundle is started. It also exposes the plug-in id
 * and two parameter-name constants.
 */
package org.talend.transform.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Main PlugIn class
 */
public class TransformViewPlugin extends AbstractUIPlugin {
    /**
     * Used as the bundle id when resolving icon files in addImage, and as the theme-service
     * namespace by the structure preview.
     */
    public static final String PLUGIN_ID = "org.talend.transform.views"; //$NON-NLS-1$
    
    private static final String ICONS_PATH = "icons/"; //$NON-NLS-1$

    public static final String STRUCTURE_PATH_PARAM_NAME = "TDM_STRUCTURE";
    public static final String MAP_PATH_PARAM_NAME = "MAP";

    /**
     * Null before start and after stop, so getDefault returns null outside that window.
     */
    private static TransformViewPlugin plugin;

    public TransformViewPlugin() {
        super();
    }
    
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set before ListenerInstaller.start so anything the installer triggers can already reach
        // getDefault.
        plugin = this;
        ListenerInstaller.start();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Stop runs start's steps in reverse order: instance cleared, installer stopped, and the
        // base class shut down last.
        plugin = null;
        ListenerInstaller.stop();
        super.stop(context);
    }

    public static TransformViewPlugin getDefault() {
        return plugin;
    }

    /**
     * The argument is a registry key such as "element", not a file path; an unknown key yields
     * null, and a stopped bundle makes getDefault null so this throws NullPointerException.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return getDefault().getImageRegistry().getDescriptor(path);
    }

    /**
     * AbstractUIPlugin calls this once, when getImageRegistry is first used; the keys put here are
     * the only ids getImage and getImageDescriptor can resolve.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {

        // Only this entry builds its path from ICONS_PATH; the others spell out the same "icons/"
        // prefix inline.
        addImage(reg, "element", ICONS_PATH + "elem.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        addImage(reg, "org.talend.transform.views.images.dsqlmap", "icons/dsql_map_16.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.banner.input", "icons/banner_input.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.banner.output", "icons/banner_output.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.banner.mapping", "icons/banner_mapping.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.banner.mapTypeChoice", "icons/banner_mapTypeChoice.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.banner.mapper", "icons/banner_mapper.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.banner.structure", "icons/banner_structure.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.structure", "icons/struct.gif"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.map", "icons/map.gif"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.namespace", "icons/namespaceContainer.gif"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.database", "icons/database.gif"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.copy", "icons/copy.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.export", "icons/export.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.clear", "icons/clear.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.overlay.error", "icons/error_ovr.png"); //$NON-NLS-1$
        addImage(reg, "org.talend.transform.views.images.overlay.warning", "icons/warning_ovr.png"); //$NON-NLS-1$
    }

    private void addImage(ImageRegistry reg, String id, String name) {
        // The icon name is resolved relative to the root of the bundle identified by PLUGIN_ID.
        reg.put(id, AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, name));
    }
    
    /**
     * The registry creates the Image on first request, caches it and disposes it with the
     * registry, so callers must not dispose it.
     */
    public static Image getImage(String id){
        return getDefault().getImageRegistry().get(id);
    }
    
}
