/*
 * Plug-in activator that keeps one static reference to its instance: set in the constructor and in
 * start, cleared in stop. The static helpers getImage and getImageDescriptor go through that
 * reference, so they work only while the bundle is active and the field is non-null. The image
 * registry is filled lazily with fixed string keys, each mapped to a file under the bundle's
 * images folder. Dialog settings sections are created the first time they are asked for.
 */
package org.talend.transform.unflattener.editor;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UnflattenerEditorPlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.talend.transform.unflattener.editor"; //$NON-NLS-1$

    /**
     * Relative folder inside this bundle, joined directly with each image file name, e.g.
     * "images/elem.gif".
     */
    private static final String IMAGES = "images/"; //$NON-NLS-1$

    // The shared instance
    private static UnflattenerEditorPlugin plugin;

    /**
     * The constructor
     */
    public UnflattenerEditorPlugin() {
        // Also set here so that getDefault returns the instance even before start has been called.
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
        // After stop, getDefault returns null, and the static image lookups would fail with a
        // NullPointerException.
        plugin = null;
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static UnflattenerEditorPlugin getDefault() {
        return plugin;
    }

    /**
     * AbstractUIPlugin calls this once, the first time getImageRegistry is used. The keys
     * registered here are the exact strings callers must pass to getImage or getImageDescriptor.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        registerImage(registry, "org.talend.transform.unflattener.editor.images.elem", IMAGES + "elem.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.elemGrey", IMAGES + "elem_grey.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.arrayElem", IMAGES + "array_elem.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.groupByElem", IMAGES + "group_by_elem.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.undo", IMAGES + "undo_edit.png"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.undo.disabled", IMAGES + "undo_edit_disabled.png"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.redo", IMAGES + "redo_edit.png"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.redo.disabled", IMAGES + "redo_edit_disabled.png"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.buildOutputSchema", IMAGES + "build_output_schema.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.buildOutputStructure",
                IMAGES + "build_output_struct.png"); //$NON-NLS-1$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.buildOutputQuery", IMAGES + "build_output_query.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.buildOutputMap", //$NON-NLS-1$
                IMAGES + "build_output_map.png"); //$NON-NLS-1$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.cut", IMAGES + "cut_edit.png"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.copy", IMAGES + "copy_edit.png"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.paste", IMAGES + "paste_edit.png"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.expandAll", IMAGES + "expandall.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.collapseAll", IMAGES + "collapseall.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        registerImage(registry, "org.talend.transform.unflattener.editor.images.rootRecord", IMAGES + "root_record.png"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Get-or-create: the first call with a name adds an empty section, and later calls return that
     * same section from the plug-in's dialog settings.
     */
    public IDialogSettings getDialogSettingsSection(String name) {
        final IDialogSettings dialogSettings = getDialogSettings();
        IDialogSettings section = dialogSettings.getSection(name);
        if (section == null) {
            section = dialogSettings.addNewSection(name);
        }
        return section;
    }

    /**
     * ImageRegistry returns null for an unknown key and owns the images it creates, so callers
     * must not dispose the result.
     */
    public static Image getImage(String key) {
        return getDefault().getImageRegistry().get(key);
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        return getDefault().getImageRegistry().getDescriptor(key);
    }

    /**
     * Only a descriptor is stored here; the registry creates the actual Image on the first get for
     * this key.
     */
    private void registerImage(ImageRegistry imageRegistry, String key, String path) {
        imageRegistry.put(key, AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path));
    }
}
