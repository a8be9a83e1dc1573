// Stand-in for the host's core editor: the base of the wizards that create a transform map from an input structure and a new output structure
package com.valtano.transform.editor;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.exporting.ExporterAvroFactory;
import com.valtano.transform.struct.StructNode;

public abstract class NewTransformMapWizard extends NewMapWizard implements IPageChangingListener {

    /**
     * The action making the new map node: its project and its path in the project ("Maps/sub/name").
     */
    public static class NewNodeAction extends TreeAction {

        private final IProject _project;

        private final IPath _path;

        private final BaseTypeNode _type;

        public NewNodeAction(String name, BaseTypeNode type, IProject project, IPath path) {
            super(name);
            _type = type;
            _project = project;
            _path = path;
        }

        public IProject getProject() {
            return _project;
        }

        public IPath getPath() {
            return _path;
        }

        @Override
        protected BaseNode createNode() {
            return _type.createMainNode(_project, _path, null, false);
        }
    }

    /**
     * The pages of the wizard, in their order.
     */
    protected final List<IWizardPage> pages = new ArrayList<>();

    protected TreeActionComposite _cAction;

    protected NewNodeAction _action;

    protected BaseMainNode _createdNode;

    private NodePage _selectStructPage;

    private NewNodePage _outputStructPage;

    public NewTransformMapWizard(Editor editor) {
        super(editor, null);
    }

    @Override
    public void addPage(IWizardPage page) {
        super.addPage(page);
        pages.add(page);
    }

    public NodePage getSelectStructPage() {
        return _selectStructPage;
    }

    /**
     * The page naming the new output structure and its folder.
     */
    public NewNodePage getOutputStructPage() {
        return _outputStructPage;
    }

    protected void addInputStructPage(String title, String description) {
        _selectStructPage = new NodePage(_editor.getRuntime().getType(StructNode.TYPE), 0, StructuredSelection.EMPTY);
        _selectStructPage.setTitle(title);
        _selectStructPage.setDescription(description);
        _selectStructPage.setFilterReposType("Structures", false);
        addPage(_selectStructPage);
    }

    protected void addOutputStructPage(String title, String description) {
        _outputStructPage = new NewNodePage(_selection);
        _outputStructPage.setTitle(title);
        _outputStructPage.setDescription(description);
        addPage(_outputStructPage);
    }

    public StructNode getInputStructure() {
        return _selectStructPage == null ? null : (StructNode) _selectStructPage.getSelectedNode();
    }

    /**
     * The Avro schema of the structure, its root element as the record.
     */
    protected Schema getSchema(StructNode struct) {
        return ExporterAvroFactory.create(struct.getEffectiveRepRuntime()).exportStructure(struct);
    }

    /**
     * The folder of a structure below the project's Structures folder: "/project/Structures/sub"
     * gives "/sub", "/project/Structures" gives "".
     */
    protected String getOutputFolderPath(String folder, String projectName) {
        String path = folder.startsWith("/") ? folder.substring(1) : folder;
        if (path.startsWith(projectName)) {
            path = path.substring(projectName.length());
        }
        path = path.startsWith("/") ? path.substring(1) : path;
        return path.startsWith("Structures") ? path.substring("Structures".length()) : path;
    }

    @Override
    public void handlePageChanging(PageChangingEvent event) {
    }

    /**
     * Makes the map node named on the first page, then lets the wizard fill it.
     */
    @Override
    public boolean performFinish() {
        IPath folder = _newNodePage.getContainerFullPath();
        IProject project = _editorApi.getRuntime().getWorkspaceRoot().getProject(folder.segment(0));
        _cAction = new TreeActionComposite(getWindowTitle(), _editor);
        _action = new NewNodeAction(getWindowTitle(), getMapTypeNode(), project,
                folder.removeFirstSegments(1).append(_newNodePage.getResource()));
        _cAction.add(_action);
        _cAction.doAction();
        _createdNode = (BaseMainNode) _action.getNewNode();
        return performFinishSubclass() || onPerformFinishNok();
    }

    /**
     * The work of the wizard once the map node is made; false when it fails.
     */
    protected boolean performFinishSubclass() {
        return true;
    }

    /**
     * Called when the finish fails: the map node made is dropped; false keeps the wizard open.
     */
    protected boolean onPerformFinishNok() {
        if (_createdNode != null) {
            _editor.getRuntime().forgetMainNode(_createdNode);
        }
        return false;
    }
}
