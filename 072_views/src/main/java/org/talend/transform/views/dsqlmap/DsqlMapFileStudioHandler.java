/*
 * Keeps a repository property entry in step with a mapping file whenever the workspace reports the
 * file as created or saved, and does nothing on delete. Each event reads the file's bytes from
 * disk and passes them to the content manager, which creates the property entry only if it is
 * absent. If that call reports a restored folder, the current project is saved too. The work runs
 * in a forced-transaction repository work unit, which in turn runs a workspace operation locked on
 * the workspace root.
 */
package org.talend.transform.views.dsqlmap;

import com.valtano.base.file.ExtendedCustomFileHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.dsql.map.editor.DsqlMapFileHandler;
import org.talend.transform.views.content.TransformContentManager;

public class DsqlMapFileStudioHandler extends DsqlMapFileHandler implements ExtendedCustomFileHandler {

    /**
     * Fetched once at construction and used only to execute the work unit; the project save inside
     * the runnable looks the factory up again.
     */
    private final IProxyRepositoryFactory factory;

    public DsqlMapFileStudioHandler() {
        factory = ProxyRepositoryFactory.getInstance();
    }

    @Override
    public void deleted(final IFile file) {
        // the property file is not removed when the .dsqlmap is deleted
    }

    @Override
    public void created(IFile file) {
        createPropertyFileIfNotExist(file);
    }

    protected void createPropertyFileIfNotExist(final IFile file) {
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Create Property file", null) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                IWorkspaceRunnable op = new IWorkspaceRunnable() {

                    @Override
                    public void run(IProgressMonitor arg0) throws CoreException {
                        try {
                            // True means a folder was restored, which is the only case where the
                            // project is saved afterwards.
                            boolean folderRestored = TransformContentManager.getInstance().createPropertyIfNotExist(
                                    file, null, getDsqlMapContent(file));
                            if (folderRestored) {
                                ProxyRepositoryFactory.getInstance().saveProject(
                                        ProjectManager.getInstance().getCurrentProject());
                            }
                        } catch (PersistenceException | IOException e) {
                            // Failures are reported and swallowed, so the workspace operation
                            // still ends normally and the caller sees no exception.
                            ExceptionHandler.process(e);
                        }
                    }
                };
                runTheWorkspaceRunnable(op);
            }
        };
        repositoryWorkUnit.setForceTransaction(true);
        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    @Override
    public void saved(final IFile file) {
        createPropertyFileIfNotExist(file);
    }

    protected byte[] getDsqlMapContent(IFile file) throws IOException {
        // Reads through the file's local filesystem location, so the bytes are whatever is
        // currently on disk.
        File f = file.getLocation().toFile();
        return Files.readAllBytes(f.toPath());
    }

    protected void runTheWorkspaceRunnable(IWorkspaceRunnable op) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            // Locking the whole root blocks other workspace changes while the property is created;
            // AVOID_UPDATE batches resource notifications until the operation finishes.
            ISchedulingRule schedulingRule = workspace.getRoot();
            workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            // Only logged, so a failed workspace run is invisible to the repository work unit.
            ExceptionHandler.process(e);
        }
    }
}
