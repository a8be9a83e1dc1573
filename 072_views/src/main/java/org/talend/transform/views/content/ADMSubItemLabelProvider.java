/*
 * Supplies labels for transform resources in the repository tree on top of the editor content
 * provider. Text gets a "> " prefix when the repository factory reports the element as modified.
 * Images first get an overlay for the repository status from TransformContentManager, then a
 * second overlay for the information status. Non-resource elements, and resources without a
 * repository status, keep the base image.
 */
package org.talend.transform.views.content;

import com.valtano.transform.editor.EditorContentProvider;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.OverlayImageProvider;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.Property;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.FavoritesManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ADMSubItemLabelProvider extends EditorContentProvider {

    public ADMSubItemLabelProvider() {
        // Turns off the base provider's read-only display.
        setShowReadOnly(false);
    }

    public String getText(Object element) {
        StringBuffer text = new StringBuffer();
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            TransformResourceUtil.getType(resource);
            boolean isModified = ProxyRepositoryFactory.getInstance().isModified(element);
            if (isModified) {
                // For example, a modified resource labelled map1 is shown as "> map1".
                text.append('>');
                text.append(" "); //$NON-NLS-1$
            }
        }
        text.append(super.getText(element));
        return text.toString();
    }

    public Image getImage(Object element) {
        Image img = super.getImage(element);
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            TransformContentManager manager = TransformContentManager.getInstance();
            ERepositoryStatus repositoryStatus = manager.getRepositoryStatus(resource);
            if (repositoryStatus != null) {
                // if user mode is 'Edit As Readonly', show items locked by user with status 'unlocked'
                Context ctx = CoreRuntimePlugin.getInstance().getContext();
                RepositoryContext rc = (RepositoryContext) ctx.getProperty("repositoryContext"); //$NON-NLS-1$
                // In edit-as-read-only mode, the user's own locks are displayed with the default
                // status, so they look unlocked.
                if (rc.isEditableAsReadOnly() && repositoryStatus == ERepositoryStatus.LOCK_BY_USER) {
                    repositoryStatus = ERepositoryStatus.DEFAULT;
                }
                Property property = manager.getProperty(resource);
                boolean favorite = false;
                // In the mapper perspective, favorite stays false and the status's favorite flag
                // is not touched.
                if (!RepositoryManagerHelper.isMapperPerspective()) {
                    favorite = property == null ? false : FavoritesManager.getInstance().isFavorite(property.getId());
                    // ERepositoryStatus is an enum, so setFavorite changes the shared constant
                    // that every element with this status uses.
                    repositoryStatus.setFavorite(favorite);
                }
                Image image = OverlayImageProvider.getImageWithStatus(img, repositoryStatus);
                ERepositoryStatus informationStatus = manager.getInformationStatus(resource);

                // The information overlay is stacked on the status image, and repoLocked tells it
                // whether the user holds the lock after the read-only adjustment.
                if (informationStatus != null) {
                    if (!RepositoryManagerHelper.isMapperPerspective()) {
                        informationStatus.setFavorite(favorite);
                        informationStatus.setRepoLocked(repositoryStatus == ERepositoryStatus.LOCK_BY_USER);
                    }
                    return OverlayImageProvider.getImageWithStatus(image, informationStatus);
                }
                return image;
            }
        }
        return img;
    }

}
