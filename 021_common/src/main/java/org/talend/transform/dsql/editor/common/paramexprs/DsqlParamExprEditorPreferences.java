/*
 * Preference keys and defaults for the parameterized-expression view, together with accessors for
 * its layout orientation, pane weights and sort flag. By default the layout is horizontal, the
 * list and definition panes are weighted 1:1, and expressions are not sorted.
 */
package org.talend.transform.dsql.editor.common.paramexprs;

import org.eclipse.swt.SWT;

public interface DsqlParamExprEditorPreferences {
    
    public static final String PARAM_EXPR_VIEW_LAYOUT_KEY = 
        "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.layout";
    /**
     * An SWT orientation constant, which is why the layout accessors use int.
     */
    public static final int PARAM_EXPR_VIEW_DEFAULT_LAYOUT = SWT.HORIZONTAL;
    
    public static final String PARAM_EXPR_VIEW_LIST_WEIGHT_KEY = 
        "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.list.weight";
    /**
     * With both default weights at 1, the list and definition panes split the space evenly.
     */
    public static final int PARAM_EXPR_VIEW_LIST_DEFAULT_WEIGHT = 1;
    
    public static final String PARAM_EXPR_VIEW_DEF_WEIGHT_KEY = 
        "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.def.weight";
    public static final int PARAM_EXPR_VIEW_DEF_DEFAULT_WEIGHT = 1;
   
    public static final String PARAM_EXPR_VIEW_SORT_KEY = 
            "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.sort";
    public static final boolean PARAM_EXPR_VIEW_DEFAULT_SORT = false;

    
    int getParamExprEditorLayout();
    
    void setParamExprEditorLayout(int layout);
    

    int[] getParamExprEditorWeights();
    
    void setParamExprEditorWeights(int[] weights);
    

    boolean areParamExprSorted();
    
    void setParamExprsSorted(boolean sorted);
    
}
