/*
 * Declares how the param expr editor visibility flag and a pair of editor weights are read and
 * stored.
 */
package org.talend.transform.dsql.script.editor.preferences;

public interface DsqlScriptEditorPreferences {

	boolean isParamExprEditorVisible();

	void setParamExprEditorVisible(boolean paramExprEditorVisible);
	
	int[] getDsqlScriptEditorWeights();
	
	void setDsqlScriptEditorWeights(int[] weights);
}
