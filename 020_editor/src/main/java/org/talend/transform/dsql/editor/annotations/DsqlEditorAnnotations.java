/*
 * Links the expression annotations to a DsqlEditor: the document content is fetched from the
 * editor's script on each call instead of being stored here.
 */
package org.talend.transform.dsql.editor.annotations;

import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.editor.DsqlEditor;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotations;

public class DsqlEditorAnnotations extends DsqlExprAnnotations {

    private DsqlEditor editor;

    public DsqlEditorAnnotations(DsqlEditor editor) {
        this.editor = editor;
    }

    @Override
    protected DocContent getDocContent() {
        return this.editor.getDsqlScript();
    }

}
