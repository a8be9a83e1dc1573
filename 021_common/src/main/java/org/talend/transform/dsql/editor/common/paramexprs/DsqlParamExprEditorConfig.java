package org.talend.transform.dsql.editor.common.paramexprs;

/**
 * What the parameterized expression editor shows: the toolbar of its list, the name and description
 * fields, and margins. All are shown by default; an editor embedded in another one turns them off.
 */
public class DsqlParamExprEditorConfig {

    private boolean withParamExprListToolbar = true;

    private boolean withNameTextEditor = true;

    private boolean withDescriptionTextEditor = true;

    private boolean withMargin = true;

    public boolean isWithParamExprListToolbar() {
        return withParamExprListToolbar;
    }

    public void setWithParamExprListToolbar(boolean withParamExprListToolbar) {
        this.withParamExprListToolbar = withParamExprListToolbar;
    }

    public boolean isWithNameTextEditor() {
        return withNameTextEditor;
    }

    public void setWithNameTextEditor(boolean withNameTextEditor) {
        this.withNameTextEditor = withNameTextEditor;
    }

    public boolean isWithDescriptionTextEditor() {
        return withDescriptionTextEditor;
    }

    public void setWithDescriptionTextEditor(boolean withDescriptionTextEditor) {
        this.withDescriptionTextEditor = withDescriptionTextEditor;
    }

    public boolean isWithMargin() {
        return withMargin;
    }

    public void setWithMargin(boolean withMargin) {
        this.withMargin = withMargin;
    }
}
