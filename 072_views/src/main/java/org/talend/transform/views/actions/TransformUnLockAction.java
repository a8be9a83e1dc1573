/*
 * Menu action that releases the current user's lock on transform repository items. isPossible
 * allows it only when the item is not open in an editor of the active page, the repository context
 * is neither offline nor editable-as-read-only, and the status is LOCK_BY_USER. doRun unlocks the
 * Property behind each resource in the inherited possibleNodes, between activating and
 * deactivating a RemoteUnLockAction hook, and reports failures one node at a time.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.actions.RemoteUnLockAction;
import org.talend.transform.views.Messages;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformUnLockAction extends AbsLockAction {

    public TransformUnLockAction() {
        setText(Messages.TransformUnLockAction_unlock_menu);
        setImageDescriptor(ImageProvider.getImageDesc(EImage.UNLOCK_ICON));
    }

    @Override
    protected boolean isPossible(RepositoryViewObject object) {
        if (object == null) {
            return false;
        }
        // The status is read first but is only checked last, after the editor and context checks.
        ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(object.getProperty().getItem());

        // An item still open in an editor cannot be unlocked, even when the current user holds the
        // lock.
        if (isOpenedItemInEditor(object)) {
            return false;
        }
        // factory is inherited; offline work and read-only editing both rule out unlocking.
        if (this.factory.getRepositoryContext().isOffline()) {
            return false;
        }
        if (this.factory.getRepositoryContext().isEditableAsReadOnly()) {
            return false;
        }
        if (status != ERepositoryStatus.LOCK_BY_USER) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only for a transform-type object with a Property whose resource resolves and
     * whose full path equals the file of some file-based editor in the active page of the active
     * window. Editors in other windows are not checked, and a PartInitException is reported and
     * yields false.
     */
    private boolean isOpenedItemInEditor(IRepositoryViewObject selectedObj) {
        try {
            if (selectedObj != null && TransformResourceUtil.isTransformType(selectedObj.getRepositoryObjectType())
                    && selectedObj.getProperty() != null) {
                IResource resource = TransformResourceUtil.getItemResource(selectedObj.getProperty());
                if (resource != null) {
                    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (activeWorkbenchWindow != null) {
                        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
                        if (activePage != null) {
                            IEditorReference[] editorReferences = activePage.getEditorReferences();
                            if (editorReferences != null) {
                                for (IEditorReference editorReference : editorReferences) {
                                    IEditorInput editorInput = editorReference.getEditorInput();
                                    // Editors whose input is not file-based cannot be matched by
                                    // path, so they are ignored.
                                    if (editorInput != null && editorInput instanceof FileEditorInput) {
                                        IFile file = ((FileEditorInput) editorInput).getFile();
                                        if (file != null && file.getFullPath().equals(resource.getFullPath())) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (PartInitException e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    @Override
    protected void doRun() {
        // The unlock calls run between activating and deactivating the hook, each on a new
        // RemoteUnLockAction instance.
        new RemoteUnLockAction().activateHook();

        TransformContentManager manager = TransformContentManager.getInstance();
        for (IResource possibleNode : possibleNodes) {
            // A failure on one node is reported and does not stop unlocking the remaining nodes;
            // resources with no Property are skipped.
            try {
                Property property = manager.getProperty(possibleNode);
                if (property != null) {
                    ProxyRepositoryFactory.getInstance().unlock(new RepositoryViewObject(property));
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        new RemoteUnLockAction().desactivateHook();

    }

}
