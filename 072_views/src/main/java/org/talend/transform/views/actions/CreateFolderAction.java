/*
 * Adds a context-menu action that opens the folder-creation wizard under a selected folder of the
 * current main project. The `init` method stores the selection and decides whether the action is
 * enabled. The `doRun` method reads that stored selection again to build the wizard, so `init` has
 * to run first for each new selection.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.runtime.image.OverlayImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.ui.wizard.folder.FolderWizard;
import org.talend.transform.views.Messages;
import org.talend.transform.views.utils.TransformResourceUtil;

public class CreateFolderAction extends AbstractTransfromBaseAction {

    /**
     * The menu icon is the closed-folder icon overlaid with the "new" marker.
     */
    public CreateFolderAction() {
        setText(Messages.CreateFolderAction_createFolder_menu);
        Image folderImg = ImageProvider.getImage(ECoreImage.FOLDER_CLOSE_ICON);
        setImageDescriptor(OverlayImageProvider.getImageWithNew(folderImg));
    }

    @Override
    protected void doRun() {
        // The cast assumes that `init` enabled the action only when the single selected element
        // was an `IFolder`.
        Object obj = selection.getFirstElement();
        IResource node = (IResource) obj;
        ERepositoryObjectType objectType = null;
        IPath path = null;
        // The path passed to the wizard is relative to the folder's repository root, not a
        // workspace path.
        path = TransformResourceUtil.getRelativeFolderPath(node);
        objectType = TransformResourceUtil.getType(node);
        // If the resource maps to no repository type, nothing opens and the action silently does
        // nothing.
        if (objectType != null) {
            FolderWizard processWizard = new FolderWizard(path, objectType, null);
            Shell activeShell = Display.getCurrent().getActiveShell();
            WizardDialog dialog = new WizardDialog(activeShell, processWizard);
            // The page size is set before `create()` so that the dialog is built at that size.
            dialog.setPageSize(400, 60);
            dialog.create();
            dialog.open();
        }
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        // The later checks can only turn this to false, never back to true. For example, one
        // folder outside the current main project leaves the action disabled.
        boolean enable = !selection.isEmpty() && selection.size() == 1;

        if (factory.isUserReadOnlyOnCurrentProject()) {
            enable = false;
        }
        Object element = selection.getFirstElement();
        if (element instanceof IFolder) {
            if (TransformResourceUtil.isInCurrentMainProject((IFolder) element)) {
                ERepositoryObjectType type = TransformResourceUtil.getType((IFolder) element);
                if (type == null) {
                    enable = false;
                }
            } else {
                enable = false;
            }
        } else {
            enable = false;
        }
        setEnabled(enable);
    }

}
