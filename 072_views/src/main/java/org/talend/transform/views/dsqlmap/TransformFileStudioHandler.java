/*
 * Keeps repository records in step with workspace file events. On creation and on each save, the
 * file's bytes are read from disk and passed to the content manager to create a property record if
 * none exists, and the current project is saved when that call returns true. After a save, the
 * relationship entry of the file's item is refreshed. Each change runs as a forced-transaction
 * repository work unit whose body runs a workspace runnable locked on the workspace root. Checked
 * exceptions inside these operations go to ExceptionHandler instead of reaching the caller.
 */
package org.talend.transform.views.dsqlmap;

import com.valtano.base.file.TransformFileHandler;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;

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
import org.talend.core.model.properties.Property;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.views.content.TransformContentManager;

public class TransformFileStudioHandler implements TransformFileHandler {

    /**
     * Taken once from the singleton in the constructor and used to execute both work units.
     */
    private final IProxyRepositoryFactory factory;

    public TransformFileStudioHandler() {
        factory = ProxyRepositoryFactory.getInstance();
    }

    // for created file
    @Override
    public void created(final IFile file) {
        createPropertyFileIfNotExist(file);
    }

    protected void createPropertyFileIfNotExist(final IFile file) {
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Create Property file", null) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                IWorkspaceRunnable op = new IWorkspaceRunnable() {

                    @Override
                    public void run(IProgressMonitor monitor) throws CoreException {
                        try {
                            // The whole file is read into memory before the call, so large files
                            // cost their full size in heap.
                            boolean folderRestored = TransformContentManager.getInstance().createPropertyIfNotExist(file, null,
                                    getDsqlMapContent(file));
                            if (folderRestored) {
                                ProxyRepositoryFactory.getInstance().saveProject(
                                        ProjectManager.getInstance().getCurrentProject());
                            }
                        } catch (PersistenceException | IOException e) {
                            ExceptionHandler.process(e);
                        }
                    }
                };
                runTheWorkspaceRunnable(op);
            }
        };
        // Both work units set this flag before execution, so their workspace changes run under a
        // repository transaction.
        repositoryWorkUnit.setForceTransaction(true);
        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    @Override
    public void saved(IFile file) {
        // Saving reuses the create-if-missing path, so a file whose property record is absent gets
        // one on its next save.
        createPropertyFileIfNotExist(file);
    }

    protected byte[] getDsqlMapContent(IFile file) throws IOException {
        File f = file.getLocation().toFile();
        return Files.readAllBytes(f.toPath());
    }

    protected void runTheWorkspaceRunnable(IWorkspaceRunnable op) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            // Locking the workspace root blocks other scheduled workspace operations until the
            // runnable ends, and AVOID_UPDATE holds back resource change notifications during the
            // run.
            ISchedulingRule schedulingRule = workspace.getRoot();
            workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            // A failing runnable is reported, not rethrown, so callers such as saved and postSaved
            // return normally.
            ExceptionHandler.process(e);
        }
    }

    // for deleted file
    @Override
    public void deleted(final IFile file) {
    }

    @Override
    public boolean isDeleted(IFile file) {
        // A file with no property record is treated as not deleted.
        Property property = TransformContentManager.getInstance().getProperty(file);
        if (property != null) {
            return property.getItem().getState().isDeleted();
        }
        return false;
    }

    @Override
    public boolean isExternal(IFile file) {
        return DsqlMapFileUtils.isDsqlMap(file);
    }

    @Override
    public void postSaved(IFile file) {
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("PostSave Transform Resource", null) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                IWorkspaceRunnable op = new IWorkspaceRunnable() {

                    @Override
                    public void run(IProgressMonitor monitor) throws CoreException {
                        // If no property record is found, postSaved does nothing, so no
                        // relationship entry is added for that file.
                        Property findProperty = TransformContentManager.getInstance().getProperty(file);
                        if (findProperty != null) {
                            RelationshipItemBuilder.getInstance().addOrUpdateItem(findProperty.getItem());
                        }
                    }
                };
                runTheWorkspaceRunnable(op);
            }
        };
        repositoryWorkUnit.setForceTransaction(true);
        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
    }
}
