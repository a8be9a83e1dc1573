/*
 * Opens the workspace file behind a repository node, rebuilding the file's path from the node's
 * property. The file opens in the transform editor when the runtime knows its type, and in the
 * default Eclipse editor otherwise. init always disables the action, and getClassForDoubleClick
 * reports this class.
 */
package org.talend.transform.views.actions;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.editor.Editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.utils.URIHelper;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public class ReadTDMItemAction extends AContextualAction {

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        this.setEnabled(false);
    }

    @Override
    protected void doRun() {
        ISelection selection = this.getSelection();
        // The first selected element is assumed to be a RepositoryNode.
        if (selection != null && ((IStructuredSelection) selection).getFirstElement() != null) {
            RepositoryNode repNode = (RepositoryNode) ((IStructuredSelection) selection).getFirstElement();
            // get the property from the repository node
            Property property = repNode.getObject().getProperty();
            // get the IPath from the property URI
            URI uri = property.eResource().getURI();
            // The path is rebuilt from the property's file: for example, a property stored at
            // /P/dir/x.properties with label a and extension ext gives /P/dir/a.ext.
            IPath convert = URIHelper.convert(uri);
            convert = convert.removeLastSegments(1);
            // add the name of the property to the path
            convert = convert.append(property.getLabel());
            // add the file extension
            convert = convert.addFileExtension(property.getItem().getFileExtension());

            Editor editor = Editor.getOrCreateEditor();
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IFile file = root.getFile(convert);

            BaseNode node = null;
            BaseTypeNode typeNode = editor.getRuntime().getResourceType(file);
            // Files of a type unknown to the runtime open in the Eclipse editor, and any failure
            // is shown through the editor.
            if (typeNode == null) {
                try {
                    // in case not registered with gef (or other docs, open with
                    // eclipse editor)
                    IDE.openEditor(editor.getWorkbenchPage(), file, true);
                } catch (PartInitException e) {
                    editor.showError(e);
                }
                return;

            }
            // open in gef editor
            BaseMainNode node1 = editor.getRuntime().findMainNode(file, null, 0);
            BaseTypeNode type = editor.getRuntime().getResourceType(file);
            // Because the type was already found above, this returns whenever the file has no main
            // node.
            if (node1 == null && type != null) {
                return;
            }
            // The node is opened only if it allows opening.
            if (node1 != null && ((BaseNode) node1).isAllowOpen()) {
                ((BaseNode) node1).uiOpen();
            }
        }

    }

    @Override
    public Class getClassForDoubleClick() {
        return ReadTDMItemAction.class;
    }

}
