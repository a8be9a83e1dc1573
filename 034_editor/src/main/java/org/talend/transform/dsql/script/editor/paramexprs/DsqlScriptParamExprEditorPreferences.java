/*
 * Stores the parameter-expression editor's layout, pane weights and sort choice in the script
 * editor plugin's preference store, each under its own key. Every getter and setter goes straight
 * to the store, so nothing is cached. Default values are registered by the preferences
 * initializer.
 */
package org.talend.transform.dsql.script.editor.paramexprs;

import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorPreferences;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorActivator;

public class DsqlScriptParamExprEditorPreferences implements DsqlParamExprEditorPreferences {

  public static final String PARAM_EXPR_EDITOR_LAYOUT_KEY = "org.talend.transform.dsql.script.editor.preferences.paramexprs.layout"; //$NON-NLS-1$
  /**
   * This is the default layout value that the initializer registers for the layout key.
   */
  public static final int PARAM_EXPR_EDITOR_DEFAULT_LAYOUT = 256;
  
  public static final String PARAM_EXPR_EDITOR_LIST_WEIGHT_KEY = "org.talend.transform.dsql.script.editor.preferences.paramexprs.list.weight"; //$NON-NLS-1$
  /**
   * The list pane and the definition pane both default to weight 1.
   */
  public static final int PARAM_EXPR_EDITOR_LIST_DEFAULT_WEIGHT = 1; 
  
  public static final String PARAM_EXPR_EDITOR_DEF_WEIGHT_KEY = "org.talend.transform.dsql.script.editor.preferences.paramexprs.def.weight"; //$NON-NLS-1$
  public static final int PARAM_EXPR_EDITOR_DEF_DEFAULT_WEIGHT = 1; 

  public static final String PARAM_EXPR_EDITOR_SORT_KEY = "org.talend.transform.dsql.script.editor.preferences.paramexprs.sort";
  public static final boolean PARAM_EXPR_EDITOR_DEFAULT_SORT = false;

  public int getParamExprEditorLayout() {
    return DsqlScriptEditorActivator.getDefault().getPreferenceStore().getInt(PARAM_EXPR_EDITOR_LAYOUT_KEY);
  }
  
  public void setParamExprEditorLayout(int layout) {
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_EDITOR_LAYOUT_KEY, layout);
  }
  
  /**
   * Returns the list weight first, then the definition weight. This order must match
   * setParamExprEditorWeights.
   */
  public int[] getParamExprEditorWeights() {
    return new int[] {
        DsqlScriptEditorActivator.getDefault().getPreferenceStore().getInt(PARAM_EXPR_EDITOR_LIST_WEIGHT_KEY), 
        DsqlScriptEditorActivator.getDefault().getPreferenceStore().getInt(PARAM_EXPR_EDITOR_DEF_WEIGHT_KEY)};
  }
  
  /**
   * The array needs at least two entries: index 0 is the list weight and index 1 the definition
   * weight. A shorter array throws ArrayIndexOutOfBoundsException, and extra entries are ignored.
   */
  public void setParamExprEditorWeights(int[] weights) {
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_EDITOR_LIST_WEIGHT_KEY, weights[0]);
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_EDITOR_DEF_WEIGHT_KEY, weights[1]);
  }
  
  public boolean areParamExprSorted() {
    // Until a value is stored, this returns the registered default, false.
    return DsqlScriptEditorActivator.getDefault().getPreferenceStore().getBoolean(PARAM_EXPR_EDITOR_SORT_KEY);
  }
  
  public void setParamExprsSorted(boolean sorted) {
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_EDITOR_SORT_KEY, sorted);
  }
  
}
