/*
 * Contract for the parameter-expression editor hosted in a DSQL map editor: attaching and querying
 * that host, and exposing the layout, weight and sort preferences.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorPreferences;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;

public interface DsqlMapParamExprEditorApi extends DsqlParamExprEditorApi{
	
	public boolean hasDsqlMapEditorApi();
	
	public void setDsqlMapEditorApi(DsqlMapEditorApi dsqlMapEditor);
	
	public DsqlMapEditorApi getDsqlMapEditorApi();
	
	public DsqlParamExprEditorPreferences getPreferences();
}
