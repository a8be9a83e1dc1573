/*
 * Registers defaults for the four parameter-expression editor preferences, so the getters return
 * these values until other values are stored.
 */
package org.talend.transform.dsql.script.editor.paramexprs;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorActivator;

public class DsqlScriptParamExprPreferencesInitializer extends AbstractPreferenceInitializer {

  /**
   * The Eclipse preference framework calls this. setDefault only defines the default and leaves
   * any stored value in place. The values come from the preference class constants, so each
   * default is defined in one place.
   */
  public void initializeDefaultPreferences() {
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_LAYOUT_KEY, 
        DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_DEFAULT_LAYOUT);
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_LIST_WEIGHT_KEY, 
        DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_LIST_DEFAULT_WEIGHT);
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_DEF_WEIGHT_KEY, 
        DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_DEF_DEFAULT_WEIGHT);
    DsqlScriptEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_SORT_KEY, 
        DsqlScriptParamExprEditorPreferences.PARAM_EXPR_EDITOR_DEFAULT_SORT);
  }
  
}
