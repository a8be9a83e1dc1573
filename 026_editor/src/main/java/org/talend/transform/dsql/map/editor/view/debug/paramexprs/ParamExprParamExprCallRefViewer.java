/*
 * Read-only multi-line text panel that lists, one per line, the call references recorded for a
 * parameterized expression definition. createControl must run first to create the text widget, and
 * setEditor must be called before any non-null input, since the lookup goes through the editor's
 * parameterized expressions.
 */
package org.talend.transform.dsql.map.editor.view.debug.paramexprs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.dsql.map.dsqlgen.DsqlParamExprCallRef;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class ParamExprParamExprCallRefViewer {

	private DsqlMapEditorApi editor;
	private Text paramExprCallRefText;

	public void setEditor(DsqlMapEditorApi editor) {
		this.editor = editor;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		paramExprCallRefText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		paramExprCallRefText.setLayoutData(layoutData);
	}

	public void setInput(DSQLParamExprDefinition paramExprDef) {
		if (paramExprDef == null) {
			paramExprCallRefText.setText("");
		} else {
			// References are looked up by the definition's name rather than by the object, so two
			// definitions with the same name show the same list.
			List<DsqlParamExprCallRef> paramExprCallRefs = editor.getDsqlParameterizedExpressions().getParamExprCallRefs(paramExprDef.getName());
			// A null list clears the text just as a null definition does; otherwise references are
			// joined with newlines, e.g. two references x and y give "x\ny".
			if (paramExprCallRefs != null) {
				StringBuilder buf = new StringBuilder();
				boolean first = true;
				for (DsqlParamExprCallRef paramExprCallRef : paramExprCallRefs) {
					if (!first) {
						buf.append("\n") ;
					}
					buf.append(paramExprCallRef) ;
					first = false;
				}
				paramExprCallRefText.setText(buf.toString());
			} else {
				paramExprCallRefText.setText("");
			}
		}
	}
}
