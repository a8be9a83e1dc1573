/*
 * Defines the string keys under which the editor's icons are stored in the plugin's image
 * registry. Most keys are PLUGIN_ID plus an ".images." suffix.
 * TransformFlattenerPlugin.initializeImageRegistry binds each key declared here to an image file.
 * Actions then look images up by the same key through TransformFlattenerPlugin.getImageDescriptor
 * or getImage.
 */
package org.talend.transform.flattener.editor;

import static org.talend.transform.flattener.editor.TransformFlattenerPlugin.PLUGIN_ID;

public class TransformFlattenerImages {

  /**
   * Keys are only lookup names; the file behind each one is chosen in
   * TransformFlattenerPlugin.initializeImageRegistry, so a new key needs a matching registerImage
   * call there or the registry returns null for it.
   */
  public static final String FAVORITE_FUNC_KEY = PLUGIN_ID + ".images.func"; //$NON-NLS-1$
  public static final String ELEM_KEY = PLUGIN_ID + ".images.elem"; //$NON-NLS-1$
  public static final String ELEM_IN_PIVOT_KEY = PLUGIN_ID + ".images.elem.pivot"; //$NON-NLS-1$
  /**
   * Unlike its neighbours this key is a fixed literal not built from PLUGIN_ID, so changing the
   * plugin id leaves it unchanged; lookups only need it to match the key used at registration.
   */
  public static final String ELEM_ATTRIBUTE = "com.valtano.transform.images.elem.attribute";
  public static final String REPEAT_ELEM_KEY = PLUGIN_ID + ".images.repeatElem"; //$NON-NLS-1$
  public static final String REPEAT_ELEM_IN_PIVOT_KEY = PLUGIN_ID + ".images.repeatElem.pivot"; //$NON-NLS-1$
  public static final String UNDO_KEY = PLUGIN_ID + ".images.undo"; //$NON-NLS-1$
  /**
   * Derived from UNDO_KEY, so it reads PLUGIN_ID + ".images.undo.disabled"; REDO_DISABLED_KEY is
   * built from REDO_KEY the same way, and RedoAction uses that pair for its enabled and disabled
   * icons.
   */
  public static final String UNDO_DISABLED_KEY = UNDO_KEY + ".disabled"; //$NON-NLS-1$
  public static final String REDO_KEY = PLUGIN_ID + ".images.redo"; //$NON-NLS-1$
  public static final String REDO_DISABLED_KEY = REDO_KEY + ".disabled"; //$NON-NLS-1$
  public static final String SELECT_PIVOT_KEY = PLUGIN_ID + ".images.pivot.select"; //$NON-NLS-1$
  public static final String CLEAR_ALL_KEY = PLUGIN_ID + ".images.clearAll"; //$NON-NLS-1$
  public static final String SET_MAX_OCCURS_ALL_KEY = PLUGIN_ID + ".images.setMaxOccursAll"; //$NON-NLS-1$
  public static final String FILTER_PRIMITIVE = PLUGIN_ID + ".images.filter.primitive"; //$NON-NLS-1$
  public static final String COMPUTE_GENERATED_COLUMNS_KEY = PLUGIN_ID + ".images.flattener.computeColumns";
  public static final String FLATTEN_KEY = PLUGIN_ID + ".images.flattener.flatten";
  public static final String SYNC_KEY = PLUGIN_ID + ".images.flattener.sync";
  public static final String NEW_FLAT_STRUCT_KEY = PLUGIN_ID + ".images.flattener.newFlatStruct";
  public static final String NEW_FLAT_MAP_KEY = PLUGIN_ID + ".images.flattener.newFlatMap";
  public static final String TEST_MONITORING_KEY = PLUGIN_ID + ".images.flattener.test.monitor";
  public static final String CHECKED = PLUGIN_ID + ".images.flattener.checked";
  public static final String UNCHECKED = PLUGIN_ID + ".images.flattener.unchecked";
  
  public static final String BUILD_MULTI_OUTPUT_MODEL = PLUGIN_ID + ".images.flattener.buildMultiOutputModel";
  
  public static final String SASH_FORM_LEFT_LAYOUT = PLUGIN_ID + ".images.flattener.sashFormLeftLayout";
  public static final String SASH_FORM_CENTER_LAYOUT = PLUGIN_ID + ".images.flattener.sashFormCenterLayout";
  public static final String SASH_FORM_RIGHT_LAYOUT = PLUGIN_ID + ".images.flattener.sashFormRightLayout";
  
  public static final String NEW_JOB_SCRIPT = PLUGIN_ID + ".images.flattener.newJobScript";
  public static final String CONFIG_JOB_SCRIPT = PLUGIN_ID + ".images.flattener.configJobScript";
  
  public static final String EXPAND_ALL_KEY = PLUGIN_ID + ".images.expandAll"; //$NON-NLS-1$
  public static final String COLLAPSE_ALL_KEY = PLUGIN_ID + ".images.collapseAll"; //$NON-NLS-1$
  
  public static final String BACK_KEY = PLUGIN_ID + ".images.back"; //$NON-NLS-1$
  public static final String FORWARD_KEY = PLUGIN_ID + ".images.forward"; //$NON-NLS-1$
  
  public static final String COPY = PLUGIN_ID + ".images.copy"; //$NON-NLS-1$
  public static final String PASTE = PLUGIN_ID + ".images.paste"; //$NON-NLS-1$
  public static final String MULTI_PASTE = PLUGIN_ID + ".images.multiPaste"; //$NON-NLS-1$
}
