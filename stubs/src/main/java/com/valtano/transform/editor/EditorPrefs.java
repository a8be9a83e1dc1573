// Stand-in for the host's core editor: the preferences of the host editor that the DSQL editors read
package com.valtano.transform.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class EditorPrefs {

    public static final String ALLOW_DSQL_MAP_JAVA_CALL = "allowDsqlMapJavaCall";

    public static final String MAX_EXECUTION_STATUS_SIZE = "maxExecutionStatusSize";

    public static final String COMPLETION_AUTO_ACTIVATION = "dsqlMapCompletionProposalsAutoActivation";

    public static final String COMPLETION_CASE_SENSITIVE = "dsqlMapCompletionProposalsCaseSensitive";

    public static final String SHOW_DESCRIPTION = "dsqlMapShowDescription";

    public static final String SCRIPT_EDITOR_WEIGHTS = "dsqlScriptEditorWeights";

    public static final String PARAM_EXPR_EDITOR_VISIBLE = "paramExprEditorVisible";

    /** The largest input sample (bytes) that a test run reads; negative: no limit. */
    public static final String MAX_AUTO_INPUT_SIZE = "com.valtano.transform.maxAutoInputSize";

    /** The mapping lines that the mappers draw: 0 none, 1 those of the selection, 2 all. */
    public static final String MAP_LINES = "com.valtano.transform.mapLines";

    private final IPreferenceStore _store = new PreferenceStore();

    public EditorPrefs() {
        _store.setDefault(MAX_EXECUTION_STATUS_SIZE, 100);
        _store.setDefault(MAX_AUTO_INPUT_SIZE, 10L * 1024 * 1024);
        _store.setDefault(MAP_LINES, 2);
        _store.setDefault(COMPLETION_AUTO_ACTIVATION, true);
        _store.setDefault(SHOW_DESCRIPTION, true);
        _store.setDefault(SCRIPT_EDITOR_WEIGHTS, "70,30");
    }

    public IPreferenceStore getPreferenceStore() {
        return _store;
    }

    public boolean isAllowDsqlMapJavaCall() {
        return _store.getBoolean(ALLOW_DSQL_MAP_JAVA_CALL);
    }

    public int getMaxExecutionStatusSize() {
        return _store.getInt(MAX_EXECUTION_STATUS_SIZE);
    }

    public boolean isDsqlMapCompletionProposalsAutoActivationEnabled() {
        return _store.getBoolean(COMPLETION_AUTO_ACTIVATION);
    }

    public boolean isDsqlMapCompletionProposalsCaseSensitive() {
        return _store.getBoolean(COMPLETION_CASE_SENSITIVE);
    }

    public boolean isDsqlMapShowDescription() {
        return _store.getBoolean(SHOW_DESCRIPTION);
    }

    public int[] getDsqlScriptEditorWeights() {
        String[] parts = _store.getString(SCRIPT_EDITOR_WEIGHTS).split(",");
        int[] weights = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            weights[i] = Integer.parseInt(parts[i].trim());
        }
        return weights;
    }

    public void setDsqlScriptEditorWeights(int[] weights) {
        StringBuilder sb = new StringBuilder();
        for (int w : weights) {
            sb.append(sb.length() == 0 ? "" : ",").append(w);
        }
        _store.setValue(SCRIPT_EDITOR_WEIGHTS, sb.toString());
    }

    public boolean isParamExprEditorVisible() {
        return _store.getBoolean(PARAM_EXPR_EDITOR_VISIBLE);
    }

    public void setParamExprEditorVisible(boolean visible) {
        _store.setValue(PARAM_EXPR_EDITOR_VISIBLE, visible);
    }
}
