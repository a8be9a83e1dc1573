/*
 * Context-menu action that renames a single selected workspace resource in the transform tree
 * view. init checks the selection, stores it and sets the enabled state; doRun and doRename then
 * read that stored selection, so init must run before either of them. A folder of a sample-file
 * type, or a file with no repository Property, is renamed through the platform refactoring rename
 * wizard. Any other folder opens RenameFolderWizard, and a file that has a Property opens
 * RenameWizard, each in a modal WizardDialog.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.actions.LTKLauncher;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.runtime.image.OverlayImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.views.Messages;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformResourceUtil;
import org.talend.transform.views.wizard.RenameFolderWizard;
import org.talend.transform.views.wizard.RenameWizard;

public class RenameAction extends AbsSvnAutoCommitAction {

    /**
     * Set only by init and read later by doRun and doRename; it stays null until init has run.
     */
    protected IStructuredSelection selection;

    protected IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

    public RenameAction() {
        setText(Messages.RenameAction_rename_menu);
        Image folderImg = ImageProvider.getImage(ECoreImage.FOLDER_CLOSE_ICON);
        setImageDescriptor(OverlayImageProvider.getImageWithNew(folderImg));
    }

    //@see org.talend.commons.ui.swt.actions.ITreeContextualAction#init(org.eclipse.jface.viewers.TreeViewer,
    // org.eclipse.jface.viewers.IStructuredSelection)
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        // Only this flag is applied at the end, so an empty or multi-element selection stays
        // disabled even when every later check passes.
        boolean enable = !selection.isEmpty() && selection.size() == 1;

        // A user with read-only rights on the current project can never rename, whatever is
        // selected.
        if (this.factory.isUserReadOnlyOnCurrentProject()) {
            setEnabled(false);
            return;
        }
        Object element = this.selection.getFirstElement();
        if (!(element instanceof IResource)) {
            setEnabled(false);
            return;
        }
        if (TransformResourceUtil.isStandardReferenceResource((IResource) element)) {
            setEnabled(false);
            return;
        }
        // A null type means the resource does not map to any repository object type, so there is
        // nothing to rename.
        ERepositoryObjectType type = TransformResourceUtil.getType((IResource) element);
        if (type == null) {
            setEnabled(false);
            return;
        }
        if (element instanceof IFolder && TransformResourceUtil.isInCurrentMainProject(((IFolder) element))) {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            // Example: folder /MYPROJ/maps has parent /MYPROJ, which has one segment matching
            // technical label "myproj" ignoring case, so it is disabled; /MYPROJ/maps/sub has a
            // two-segment parent and stays enabled.
            if (((IFolder) element).getParent() != null) {// exclude root project folder
                IPath pPath = ((IFolder) element).getParent().getFullPath();
                if (pPath.segmentCount() == 1 && pPath.segment(0).equalsIgnoreCase(currentProject.getTechnicalLabel())) {
                    setEnabled(false);
                    return;
                }
            }
        } else if (element instanceof IFile) {
            Property file = TransformContentManager.getInstance().getProperty((IFile) element);
            if (file != null) {
                // Either the item's own locked state or a repository status of LOCK_BY_OTHER or
                // LOCK_BY_USER disables rename, so the current user's own lock blocks it too. A
                // file with no Property skips these checks and stays enabled.
                boolean isLock = file.getItem().getState().isLocked();
                IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
                ERepositoryStatus status = factory.getStatus(file.getItem());
                if (isLock) {
                    setEnabled(false);
                    return;
                }
                if (status != null
                        && (status == ERepositoryStatus.LOCK_BY_OTHER || status == ERepositoryStatus.LOCK_BY_USER)) {
                    setEnabled(false);
                    return;
                }
            }
        } else {
            // folders outside the current main project and other resources cannot be renamed
            setEnabled(false);
            return;
        }

        setEnabled(enable);
    }

    //@see org.talend.transform.views.actions.AbsSvnAutoCommitAction#doRun()
    @Override
    public void doRun() {

        // The cast relies on init having accepted only IResource elements.
        Object obj = this.selection.getFirstElement();
        IResource node = (IResource) obj;
        ERepositoryObjectType objectType = null;
        IPath path = null;

        // The folder path relative to its repository root is what both wizards use to place and
        // check the new name.
        path = TransformResourceUtil.getRelativeFolderPath(node);
        objectType = TransformResourceUtil.getType(node);

        // Repeats the init check in case doRun is reached with a selection whose type no longer
        // resolves.
        if (objectType == null) {
            return;
        }

        if (obj instanceof IFolder) {
            // Folders of sample-file types are not repository folders, so they go through the
            // platform rename instead of RenameFolderWizard.
            if (TransformResourceUtil.isSampleFileResource(objectType)) {
                doRename((IFolder) obj);
            } else {
                RenameFolderWizard processWizard = new RenameFolderWizard((IFolder) obj, path, objectType, node.getName());
                Shell activeShell = Display.getCurrent().getActiveShell();
                WizardDialog dialog = new WizardDialog(activeShell, processWizard);
                dialog.setPageSize(400, 60);
                dialog.create();
                dialog.open();
            }
        } else if (obj instanceof IFile) {
            Property file = TransformContentManager.getInstance().getProperty((IFile) obj);
            // A file with no Property is not a repository item, so the platform rename is used.
            if (file == null) {
                doRename((IFile) obj);
            } else {
                // the wizard checks the new name in the folder of the item's path (its parent)
                RenameWizard processWizard = new RenameWizard(obj, path.append(node.getName()), objectType);
                Shell activeShell = Display.getCurrent().getActiveShell();
                WizardDialog dialog = new WizardDialog(activeShell, processWizard);
                dialog.setPageSize(300, 60);
                dialog.create();
                dialog.open();
            }
        }
    }

    /**
     * The argument only gates on existence: the platform wizard is opened on the stored selection,
     * not on this resource, and its boolean result changes nothing.
     */
    public void doRename(IResource file) {
        IResource currentResource = file;
        if (currentResource == null || !currentResource.exists()) {
            return;
        }
        if (LTKLauncher.openRenameWizard(this.selection)) {
            return;
        }
    }

}
