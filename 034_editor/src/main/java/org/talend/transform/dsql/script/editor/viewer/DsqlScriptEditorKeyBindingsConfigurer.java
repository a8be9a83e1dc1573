/*
 * Maps the shared DSQL viewer key binding hooks onto a script editor. Auto-completion goes to the
 * editor's content assist proposals. Line deletion and commenting go to its map operations,
 * applied to the map element being edited. Subclasses can override getEditor to find the editor
 * somewhere else.
 */
package org.talend.transform.dsql.script.editor.viewer;

import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.services.utils.DsqlViewerKeyBindingsConfigurer;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;

public class DsqlScriptEditorKeyBindingsConfigurer extends DsqlViewerKeyBindingsConfigurer {

    /**
     * Can be swapped through setEditor, but every hook reads the editor through getEditor, so an
     * override of that method bypasses this field.
     */
    protected DsqlScriptEditor editor;

    public DsqlScriptEditorKeyBindingsConfigurer(DsqlScriptEditor editor, DocViewer viewer) {
        super(viewer);
        this.editor = editor;
    }

    public void setEditor(DsqlScriptEditor editor) {
        this.editor = editor;
    }

    protected DsqlScriptEditor getEditor() {
        return this.editor;
    }

    @Override
    protected boolean canDoAutoCompletion() {
        return getEditor().getContentAssistProposals().canDoContentAssist();
    }

    @Override
    protected void doAutoCompletion() {
        getEditor().getContentAssistProposals().doContentAssist();
    }

    @Override
    protected boolean canDoDeleteLines() {
        // Deleting and commenting are always offered, and the line range is passed straight to the
        // map operations.
        return true;
    }

    @Override
    protected void doDeleteLines(int fromLineIndex, int toLineIndex) {
        getEditor().getDsqlMapOperations().deleteLines(getEditor().getEditedMapElem(), fromLineIndex, toLineIndex);
    }

    @Override
    protected boolean canDoCommentLines() {
        return true;
    }

    @Override
    protected void doCommentLines(int fromLineIndex, int toLineIndex) {
        getEditor().getDsqlMapOperations().commentLines(getEditor().getEditedMapElem(), fromLineIndex, toLineIndex);
    }

}
