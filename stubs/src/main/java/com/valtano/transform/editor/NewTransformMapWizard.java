// Stand-in for the host's core editor: the base of the wizards that create a transform map from an input and an output structure
package com.valtano.transform.editor;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.viewers.StructuredSelection;

import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.struct.StructNode;

public abstract class NewTransformMapWizard extends NewMapWizard implements IPageChangingListener {

    private NodePage _selectStructPage;

    private NodePage _selectOutputStructPage;

    public NewTransformMapWizard(Editor editor) {
        super(editor, null);
    }

    public NodePage getSelectStructPage() {
        return _selectStructPage;
    }

    public NodePage getSelectOutputStructPage() {
        return _selectOutputStructPage;
    }

    protected void addInputStructPage(String title, String description) {
        _selectStructPage = structPage(title, description);
        addPage(_selectStructPage);
    }

    protected void addOutputStructPage(String title, String description) {
        _selectOutputStructPage = structPage(title, description);
        addPage(_selectOutputStructPage);
    }

    private NodePage structPage(String title, String description) {
        NodePage page = new NodePage(_editor.getRuntime().getType(StructNode.TYPE), 0, StructuredSelection.EMPTY);
        page.setTitle(title);
        page.setDescription(description);
        page.setFilterReposType("Structures", false);
        return page;
    }

    public StructNode getInputStructure() {
        return _selectStructPage == null ? null : (StructNode) _selectStructPage.getSelectedNode();
    }

    public StructNode getOutputStructure() {
        return _selectOutputStructPage == null ? null : (StructNode) _selectOutputStructPage.getSelectedNode();
    }

    @Override
    public void handlePageChanging(PageChangingEvent event) {
    }

    /**
     * The map is made by the wizards that extend this one; the base makes none.
     */
    @Override
    public boolean performFinish() {
        return true;
    }

    /**
     * Called when the finish fails; true keeps the wizard open.
     */
    protected boolean onPerformFinishNok() {
        return true;
    }
}
