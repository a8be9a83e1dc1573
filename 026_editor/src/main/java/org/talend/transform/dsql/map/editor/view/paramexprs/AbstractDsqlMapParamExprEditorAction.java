/*
 * Narrows the editor that parameter-expression actions work on to DsqlMapParamExprEditorApi, so
 * subclasses can call the map-specific editor methods without casting it themselves.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.talend.transform.dsql.editor.common.paramexprs.action.AbstractParamExprEditorAction;

public abstract class AbstractDsqlMapParamExprEditorAction extends AbstractParamExprEditorAction {

	protected AbstractDsqlMapParamExprEditorAction(DsqlMapParamExprEditorApi paramExprEditor, String text,
			int style) {
		super(paramExprEditor, text, style);
	}

	@Override
	protected DsqlMapParamExprEditorApi getParamExprEditor() {
		return (DsqlMapParamExprEditorApi)super.getParamExprEditor();
	}
}
