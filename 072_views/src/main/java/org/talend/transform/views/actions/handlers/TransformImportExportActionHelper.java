/*
 * Decides whether the import action is enabled for the current repository view selection. It
 * requires a structured selection of exactly one element and a user who is not read-only on the
 * current project. It returns true for a repository node of the hierarchical mapper content type
 * in the current main project. It also returns true for a workspace folder that is a transform
 * resource in the current main project.
 */
package org.talend.transform.views.actions.handlers;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.items.importexport.ui.actions.DefaultImportExportItemsActionHelper;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformImportExportActionHelper extends DefaultImportExportItemsActionHelper {

    protected boolean isImportEnabledForSelection(ISelection sel) {
        if ((sel == null) || !(sel instanceof IStructuredSelection)) {
            return false;
        }
        IStructuredSelection selection = (IStructuredSelection) sel;
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // Empty and multi-element selections are rejected, so the size must be exactly one.
        if (selection.size() != 1 || factory.isUserReadOnlyOnCurrentProject()) {
            return false;
        }
        Object obj = selection.getFirstElement();
        if (obj instanceof RepositoryNode) {
            RepositoryNode repNode = (RepositoryNode) obj;
            if (TransformRepositoryNodeType.HIERARCHICAL_MAPPER == repNode.getContentType()
                    && ProjectManager.getInstance().isInCurrentMainProject(repNode)) {
                return true;
            }
        } else if (obj instanceof IFolder && TransformResourceUtil.isTransformResource(((IResource) obj))
                && TransformResourceUtil.isInCurrentMainProject(((IResource) obj))) {
            return true;
        }
        return false;
    }

}
