// Stand-in for the host's core editor: the base of the wizards that create a map (a page naming the map in a project folder)
package com.valtano.transform.editor;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;

public abstract class NewMapWizard extends Wizard implements INewWizard {

    /**
     * The page naming the new map: getResource gives the name typed, getContainerFullPath the
     * folder ("/project/Maps/...").
     */
    public static class NewNodePage extends WizardNewFileCreationPage {

        public NewNodePage(IStructuredSelection selection) {
            super("newNode", selection);
            setTitle("New map");
        }

        public String getResource() {
            return getFileName();
        }

        public void setNodeName(String name) {
            setFileName(name);
        }

        private IPath _containerFullPath;

        @Override
        public void setContainerFullPath(IPath path) {
            _containerFullPath = path;
            super.setContainerFullPath(path);
        }

        /**
         * The folder set, until the page has its controls.
         */
        @Override
        public IPath getContainerFullPath() {
            return getControl() == null ? _containerFullPath : super.getContainerFullPath();
        }
    }

    protected final Editor _editor;

    protected final EditorApi _editorApi;

    protected final BaseTypeNode _nodeType;

    protected IStructuredSelection _selection;

    protected NewNodePage _newNodePage;

    public NewMapWizard(Editor editor, IStructuredSelection selection) {
        _editor = editor;
        _editorApi = editor.getEditorApi();
        _nodeType = editor.getRuntime().getType(MapNode.TYPE);
        _selection = selection == null ? StructuredSelection.EMPTY : selection;
        setNeedsProgressMonitor(true);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        _selection = selection;
    }

    @Override
    public void addPages() {
        _newNodePage = new NewNodePage(_selection);
        addPage(_newNodePage);
    }

    protected BaseTypeNode getMapTypeNode() {
        return _nodeType;
    }

    protected IFolder getMapFolder(IProject project) {
        return project.getFolder(_nodeType.getRepositoryType());
    }

    /**
     * The folder path of a resource path below the folder named, with a leading "/": "Maps/sub/m"
     * gives "/sub", "Maps/m" gives "".
     */
    protected String getResourceFolderPath(String resourcePath, String folderName) {
        String p = resourcePath.startsWith(folderName + "/") ? resourcePath.substring(folderName.length()) : "/" + resourcePath;
        int last = p.lastIndexOf('/');
        return last <= 0 ? "" : p.substring(0, last);
    }
}
