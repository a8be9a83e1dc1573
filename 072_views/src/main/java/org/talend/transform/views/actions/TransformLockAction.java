/*
 * Menu action that locks transform repository items for the current user. isPossible accepts an
 * item only when its repository status is DEFAULT and the connection is not local. doRun locks the
 * Property behind each resource in the inherited possibleNodes, between activating and
 * deactivating a RemoteLockAction hook.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IResource;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.actions.RemoteLockAction;
import org.talend.transform.views.Messages;
import org.talend.transform.views.content.TransformContentManager;

public class TransformLockAction extends AbsLockAction {

    public TransformLockAction() {
        setText(Messages.TransformLockAction_lock_menu);
        setImageDescriptor(ImageProvider.getImageDesc(EImage.LOCK_ICON));
    }

    @Override
    protected boolean isPossible(RepositoryViewObject object) {
        if (object == null) {
            return false;
        }

        // Any status other than DEFAULT, such as a lock held by anyone, rules the item out.
        ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(object.getProperty().getItem());
        if (status != ERepositoryStatus.DEFAULT) {
            return false;
        }

        boolean local = false;

        // If the connection kind cannot be determined it is treated as local, which disables
        // locking.
        try {
            local = ProxyRepositoryFactory.getInstance().isLocalConnectionProvider();
        } catch (PersistenceException e) {
            local = true;
        }
        if (local) {
            return false;
        }

        return true;
    }

    @Override
    protected void doRun() {
        // Separate RemoteLockAction instances activate and deactivate the hook around all the lock
        // calls.
        new RemoteLockAction().activateHook();

        TransformContentManager manager = TransformContentManager.getInstance();
        for (IResource possibleNode : possibleNodes) {
            // Each node has its own try, so one failed lock is reported through ExceptionHandler
            // and the loop goes on with the rest.
            try {
                Property property = manager.getProperty(possibleNode);
                // Resources with no Property are not repository items and are skipped.
                if (property != null) {
                    ProxyRepositoryFactory.getInstance().lock(new RepositoryViewObject(property));
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

        new RemoteLockAction().desactivateHook();

    }

}
