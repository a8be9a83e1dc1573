/*
 * Read-only, wrapping, multi-line text panel that shows the parameterized expression call
 * references recorded for one map element, one per line. createControl must run before setInput
 * because it creates the text widget. setEditor must supply the editor before any non-null input,
 * because the references are fetched through it.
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
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class MapElemParamExprCallRefViewer {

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
	
	/**
	 * A null element or a null reference list clears the text, and an empty list also ends as
	 * empty text; otherwise each reference's toString is joined with newlines, with none at the
	 * end, so three references a, b, c give "a\nb\nc".
	 */
	public void setInput(DSQLMapElem mapElem) {
		if (mapElem == null) {
			paramExprCallRefText.setText("");
		} else {
			List<DsqlParamExprCallRef> paramExprCallRefs = editor.getDsqlParameterizedExpressions().getParamExprCallRefs(mapElem);
			if (paramExprCallRefs != null) {
				StringBuilder buf = new StringBuilder();
				boolean first = true;
				for (DsqlParamExprCallRef paramExprCallRef : paramExprCallRefs) {
					// The first flag puts a separator before every reference except the first.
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
