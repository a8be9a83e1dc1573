/*
 * Acts as the Eclipse UI plugin activator for the flattener editor: it keeps a static reference to
 * the running instance, fills the image registry with the icons keyed by TransformFlattenerImages,
 * and hands out named dialog-settings sections. The static getImage and getImageDescriptor go
 * through getDefault, so they work only while that reference is set, between construction or start
 * and stop. AbstractUIPlugin builds the registry lazily and calls initializeImageRegistry on the
 * first getImageRegistry call, so icons are registered at first lookup rather than at start.
 */
package org.talend.transform.flattener.editor;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TransformFlattenerPlugin extends AbstractUIPlugin {

  // The shared instance.
  private static TransformFlattenerPlugin plugin;

  // The plugin registry ID.
  public static final String PLUGIN_ID = "org.talend.transform.flattener.editor"; //$NON-NLS-1$

  /**
   * Folder prefix inside the bundle; file names passed to registerImage are resolved from the
   * bundle root, so IMAGES + "undo_edit.png" gives images/undo_edit.png.
   */
  private static final String IMAGES = "images/"; //$NON-NLS-1$

  /**
   * Sets the static instance as soon as the framework instantiates the activator, so getDefault
   * answers even before start runs.
   */
  public TransformFlattenerPlugin() {
    plugin = this;
  }

  /**
   * Calls super.start first so the base plugin is initialised before the instance is published
   * again.
   */
  public void start(final BundleContext context) throws java.lang.Exception {
    super.start(context);
    plugin = this;
  }

  /**
   * Clears the static instance after the base class has stopped; from then on getDefault returns
   * null, and getImage or getImageDescriptor throw NullPointerException.
   */
  public void stop(final BundleContext context) throws java.lang.Exception {
    super.stop(context);
    plugin = null;
  }

  /**
   * Returns the shared instance.
   * 
   * @return the shared instance, or null when the plugin is stopped.
   */
  public static TransformFlattenerPlugin getDefault() {
    return plugin;
  }

  /**
   * Called by AbstractUIPlugin when the registry is first requested; these calls store only
   * descriptors, and the registry creates each Image on the first get for its key.
   */
  protected void initializeImageRegistry(final ImageRegistry reg) {
    registerImage(reg, TransformFlattenerImages.FAVORITE_FUNC_KEY, IMAGES + "favorite_func.png"); //$NON-NLS-1$

    registerImage(reg, TransformFlattenerImages.EXPAND_ALL_KEY, IMAGES + "expandall.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.COLLAPSE_ALL_KEY, IMAGES + "collapseall.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.BACK_KEY, IMAGES + "back.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.FORWARD_KEY, IMAGES + "forward.gif"); //$NON-NLS-1$
    
    registerImage(reg, TransformFlattenerImages.COPY, IMAGES + "copy.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.PASTE, IMAGES + "paste.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.MULTI_PASTE, IMAGES + "multi_paste.gif"); //$NON-NLS-1$

    registerImage(reg, TransformFlattenerImages.ELEM_KEY, IMAGES + "elem.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.REPEAT_ELEM_KEY, IMAGES
        + "repeatable_elem.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.ELEM_IN_PIVOT_KEY, IMAGES
        + "elem_in_pivot.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.ELEM_ATTRIBUTE, IMAGES
        + "elem_attr.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.REPEAT_ELEM_IN_PIVOT_KEY, IMAGES
        + "repeatable_elem_in_pivot.gif"); //$NON-NLS-1$

    registerImage(reg, TransformFlattenerImages.UNDO_KEY, IMAGES + "undo_edit.png"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.UNDO_DISABLED_KEY, IMAGES
        + "undo_edit_disabled.png"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.REDO_KEY, IMAGES + "redo_edit.png"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.REDO_DISABLED_KEY, IMAGES
        + "redo_edit_disabled.png"); //$NON-NLS-1$

    registerImage(reg, TransformFlattenerImages.SELECT_PIVOT_KEY, IMAGES
        + "select_pivot.png"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.CLEAR_ALL_KEY, IMAGES
        + "clear.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.SET_MAX_OCCURS_ALL_KEY, IMAGES
        + "set_max_occurs_all.gif"); //$NON-NLS-1$
    registerImage(reg, TransformFlattenerImages.FILTER_PRIMITIVE, IMAGES
        + "filter_primitive.png"); //$NON-NLS-1$

    // COMPUTE_GENERATED_COLUMNS_KEY and BUILD_MULTI_OUTPUT_MODEL both point to func.gif, but they
    // are separate registry entries, so each key needs its own registration.
    registerImage(reg, TransformFlattenerImages.COMPUTE_GENERATED_COLUMNS_KEY,
        IMAGES + "func.gif");
    registerImage(reg, TransformFlattenerImages.FLATTEN_KEY, IMAGES
        + "testrun.gif");
    registerImage(reg, TransformFlattenerImages.SYNC_KEY, IMAGES
        + "sync.gif");
    registerImage(reg, TransformFlattenerImages.TEST_MONITORING_KEY, IMAGES
        + "testcase.png");

    registerImage(reg, TransformFlattenerImages.NEW_FLAT_STRUCT_KEY,
        IMAGES + "new_flat_struct.png");
    registerImage(reg, TransformFlattenerImages.NEW_FLAT_MAP_KEY, 
        IMAGES + "new_flat_map.png");

    registerImage(reg, TransformFlattenerImages.CHECKED, IMAGES + "checked.png");
    registerImage(reg, TransformFlattenerImages.UNCHECKED, IMAGES + "unchecked.png");
    registerImage(reg, TransformFlattenerImages.BUILD_MULTI_OUTPUT_MODEL, 
            IMAGES + "func.gif");

    registerImage(reg, TransformFlattenerImages.SASH_FORM_LEFT_LAYOUT, 
            IMAGES + "sashFormLeftLayout.png");
    registerImage(reg, TransformFlattenerImages.SASH_FORM_CENTER_LAYOUT, 
            IMAGES + "sashFormCenterLayout.png");
    registerImage(reg, TransformFlattenerImages.SASH_FORM_RIGHT_LAYOUT, 
            IMAGES + "sashFormRightLayout.png");
    
    registerImage(reg, TransformFlattenerImages.NEW_JOB_SCRIPT, 
      IMAGES + "new_jobscript.gif");
    registerImage(reg, TransformFlattenerImages.CONFIG_JOB_SCRIPT, 
      IMAGES + "jobscript_conf.gif");
    
  }

  /**
   * Returns the named section of the plugin's dialog settings, creating it on first request so
   * callers never get null; later calls with the same name return the stored section.
   */
  public IDialogSettings getDialogSettingsSection(final String name) {
    IDialogSettings dialogSettings = getDialogSettings();

    IDialogSettings section = dialogSettings.getSection(name);
    if (section == null) {
      section = dialogSettings.addNewSection(name);
    }
    return section;
  }

  /**
   * Returns the shared Image for the key, or null for a key never registered; the registry owns
   * the image, so callers must not dispose it.
   */
  public static Image getImage(final String key) {
    return getDefault().getImageRegistry().get(key);
  }

  /**
   * Actions use this to supply their icons; like getImage it relies on getDefault not being null.
   */
  public static ImageDescriptor getImageDescriptor(final String key) {
    return getDefault().getImageRegistry().getDescriptor(key);
  }

  /**
   * Resolves the file inside this plugin's own bundle by PLUGIN_ID; ImageRegistry.put throws
   * IllegalArgumentException for a key that is already present, so each key may be registered only
   * once.
   */
  private void registerImage(final ImageRegistry reg, final String key, final String fileName) {
    reg.put(key, imageDescriptorFromPlugin(PLUGIN_ID, fileName));
  }
}
