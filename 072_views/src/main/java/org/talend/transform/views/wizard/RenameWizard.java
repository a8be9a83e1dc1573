/*
 * Renames a single repository item that appears as a workspace file. On finish, the item's
 * property gets the new label and display name and is saved, the expression store learns of the
 * name change, and the project is saved, all in one workspace operation locked on the root. The
 * new file path is then derived from the saved property's resource location and handed to
 * RepositoryPathUpdateUtil together with the old path, so references follow the rename. isValid is
 * the page's check that a name is free in the repository folder.
 */
package org.talend.transform.views.wizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.framework.FrameworkUtil;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.expressionbuilder.ExpressionPersistance;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.views.Messages;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.RepositoryPathUpdateUtil;

public class RenameWizard extends Wizard {

    private RenameWizardPage mainPage;

    /**
     * Only an IFile container can be renamed; any other object makes performFinish return false
     * with no changes.
     */
    private Object container;

    private ERepositoryObjectType type;

    /**
     * Set in addPages to the file name up to its first dot, so "customer.v1.item" becomes
     * "customer"; stays empty when the container is not a file.
     */
    private String oldName = "";

    private IPath path;

    /**
     * Creates a new rename wizard.
     */
    public RenameWizard(final Object container, final IPath path, final ERepositoryObjectType type) {
        this.container = container;
        this.type = type;
        this.path = path;
    }

    @Override
    public boolean performFinish() {
        final String newName = mainPage.getName();

        if (!(this.container instanceof IFile)) {
            return false;
        }

        final IProxyRepositoryFactory proxyRepositoryFactory = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();
        // The property and the old path are read before the workspace run, so oldPath holds the
        // location from before the save.
        final Property file = TransformContentManager.getInstance().getProperty((IFile) this.container);
        final String oldPath = ((IFile) this.container).getFullPath().toPortableString();

        final IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            @Override
            public void run(final IProgressMonitor monitor) throws CoreException {
                try {
                    file.setLabel(newName);
                    file.setDisplayName(newName);
                    proxyRepositoryFactory.save(file, new String[] { oldName });
                    // The expression store receives the same old and new names that the save used.
                    ExpressionPersistance.getInstance().jobNameChanged(oldName, newName);
                    proxyRepositoryFactory.saveProject(ProjectManager.getInstance().getCurrentProject());
                } catch (PersistenceException pe) {
                    throw new CoreException(new Status(IStatus.ERROR, FrameworkUtil.getBundle(getClass())
                            .getSymbolicName(), "persistance error", pe)); //$NON-NLS-1$
                }
            }
        };
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            final ISchedulingRule schedulingRule = workspace.getRoot();
            // A null monitor runs without progress feedback; locking the root and AVOID_UPDATE
            // keep the three saves together as one workspace operation.
            workspace.run(runnable, schedulingRule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            // For failures raised in the runnable, the cause is the wrapped PersistenceException
            // shown to the user; returning false keeps the wizard open.
            MessageBoxExceptionHandler.process(e.getCause());
            return false;
        }

        // The new path is the property resource's folder plus the new label and the item's file
        // extension; folder /P/maps, label newMap and extension item give /P/maps/newMap.item.
        IPath newPropertyPath = URIHelper.convert(file.eResource().getURI());
        final IPath newPath = newPropertyPath.removeLastSegments(1).append(file.getLabel())
                .addFileExtension(file.getItem().getFileExtension());

        RepositoryPathUpdateUtil.updateRenaming(file, oldPath, newPath.toPortableString());

        return true;
    }

    /**
     * Return if the name is valid or not.
     *
     * @param name
     * @return true if name is valid, otherwise return false.
     */
    public boolean isValid(final String name) {

        // When an old name is set, the check runs against the parent of path, the folder that
        // holds the item; a persistence error is logged and the name counts as invalid.
        IProxyRepositoryFactory repositoryFactory = ProxyRepositoryFactory.getInstance();
        try {
            if (oldName == null) {
                return repositoryFactory.isPathValid(type, path, name);
            } else {
                return repositoryFactory.isPathValid(type, path.removeLastSegments(1), name);
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        return false;
    }

    @Override
    public void addPages() {
        if (this.container instanceof IFile) {
            this.oldName = ((IFile)container).getName();
            if (this.oldName.contains(".")) {
                this.oldName = this.oldName.substring(0, this.oldName.indexOf("."));
            }
        }
        // The page starts with the stripped old name as its value.
        mainPage = new RenameWizardPage(this.oldName);
        addPage(mainPage);
        setWindowTitle(Messages.RenameWizard_title);
    }

    @Override
    public boolean canFinish() {
        return super.canFinish();
    }

}
