/*
 * Extends the repository folder rename wizard so that, after a successful rename, transform items
 * inside the renamed folder get their stored path references updated. The old folder handle is
 * kept from construction. Once the superclass finishes, the new folder is looked up by name under
 * the same parent and walked, and each file carrying a transform property may queue an update
 * result. Queued updates run together through the update manager, and failures are shown in a
 * message box without undoing the rename.
 */
package org.talend.transform.views.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.update.UpdateResult;
import org.talend.core.repository.ui.wizard.folder.FolderWizard;
import org.talend.designer.core.ui.editor.update.UpdateManagerUtils;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.RepositoryPathUpdateUtil;

public class RenameFolderWizard extends FolderWizard {

    /**
     * Handle taken before the rename; afterwards only its path and parent are read.
     */
    private final IFolder oldFolder;

    public RenameFolderWizard(final IFolder oldFolder, final IPath path, final ERepositoryObjectType type, final String oldName) {
        super(path, type, oldName);
        this.oldFolder = oldFolder;
    }

    @Override
    public boolean performFinish() {
        boolean res = super.performFinish();
        if (res) {
            // References are updated only when the superclass reports that the rename succeeded.
            updateStudioReferences();
        }
        return res;
    }

    private void updateStudioReferences() {
        try {
            String newFolderName = getMainPage().getName();

            List<UpdateResult> updateResults = new ArrayList<UpdateResult>();

            String oldFolderPath = oldFolder.getFullPath().toPortableString();
            // The renamed folder is looked up as a sibling of the old one, under the old folder's
            // parent.
            IFolder newFolder = (IFolder) oldFolder.getParent().findMember(newFolderName);
            String newFolderPath = newFolder.getFullPath().toPortableString();

            newFolder.accept(new RenameVisitor(oldFolderPath, newFolderPath, updateResults));

            if (!updateResults.isEmpty()) {
                // The update manager is called only when at least one file queued an update.
                UpdateManagerUtils.executeUpdates(updateResults, true);
            }
        } catch (CoreException e) {
            // The cause is shown to the user when present, otherwise the exception itself.
            MessageBoxExceptionHandler.process(e.getCause() != null ? e.getCause() : e);
        }

    }

    private class RenameVisitor implements IResourceVisitor {

        final String oldFolderPath;

        final String newFolderPath;

        final List<UpdateResult> updateResults;

        public RenameVisitor(final String oldFolderPath, final String newFolderPath, final List<UpdateResult> updateResults) {
            this.oldFolderPath = oldFolderPath;
            this.newFolderPath = newFolderPath;
            this.updateResults = updateResults;
        }

        @Override
        public boolean visit(final IResource resource) throws CoreException {
            if (resource instanceof IFile) {
                Property property = TransformContentManager.getInstance().getProperty((IFile)resource);
                // Files without a transform property are skipped
                if (property != null) {
                    String newPath = resource.getFullPath().toPortableString();
                    // Rebuilds the path the file had before the rename: with old folder /P/maps/a
                    // and new /P/maps/b, /P/maps/b/x.item becomes /P/maps/a/x.item.
                    String oldPath = newPath.replaceFirst(newFolderPath, oldFolderPath);

                    RepositoryPathUpdateUtil.doCheckUpdate(updateResults, property, oldPath, newPath);
                }
                // no children
                return false;
            }
            // Folders: visit their members
            return true;
        }
    }
}
