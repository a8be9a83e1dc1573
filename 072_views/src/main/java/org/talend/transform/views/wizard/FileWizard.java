/*
 * Collects a file name on one page and, on finish, creates that file inside the given container
 * unless it already exists. performFinish wraps the creation in a workspace runnable locked on the
 * workspace root and runs it inside a progress dialog. Any failure becomes an error dialog plus a
 * logged exception, and the wizard stays open. The resulting file handle is kept for callers to
 * read through getFile after the wizard closes.
 */
package org.talend.transform.views.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.ide.undo.CreateFileOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.Messages;

public class FileWizard extends Wizard {

    /**
     * Created in addPages, so getMainPage returns null before the wizard's pages have been added.
     */
    private FileWizardPage mainPage;

    /**
     * Folder or project under which the typed name is resolved as a relative path.
     */
    private IContainer container;

    private ERepositoryObjectType type;

    private String fileName;

    /**
     * Assigned inside the workspace runnable even when the file already existed, so it holds the
     * handle from the last finish attempt.
     */
    private IFile file;

    public FileWizardPage getMainPage() {
        return this.mainPage;
    }

    /**
     * Creates a new file creation wizard.
     */
    public FileWizard(final IContainer container, final ERepositoryObjectType type) {
        this.container = container;
        this.type = type;
    }

    /*
     * (non-Javadoc)
     * 
     * Method declared on IWizard.
     */
    @Override
    public void addPages() {
        mainPage = new FileWizardPage();
        addPage(mainPage);
        setWindowTitle("New File"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * Method declared on IWizard.
     */
    @Override
    public boolean performFinish() {
        // The name is captured into a field here, on the UI thread, so the forked runnable below
        // only reads a plain string.
        this.fileName = mainPage.getName();
        final IWorkspaceRunnable op = new IWorkspaceRunnable() {

            @Override
            public void run(final IProgressMonitor monitor) throws CoreException {
                // The name is a path relative to the container, so "a/b.txt" resolves to b.txt
                // inside subfolder a.
                file = container.getFile(new Path(fileName));
                try {
                    // An existing file is left untouched and still counts as success.
                    if (!file.exists()) {
                        // The operation gets no link location and no initial contents; the shell
                        // adapter lets it report through the UI.
                        CreateFileOperation operation =
                                new CreateFileOperation(file, null, null, Messages.FileWizard_operation_lbl);
                        operation.execute(monitor,
                                WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
                    }
                } catch (ExecutionException e) {
                    // Execution failures are passed on as a CoreException, so the wizard reports
                    // the error and returns false.
                    throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, e.getMessage(), e));
                }
            }
        };

        final IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    // Locking the workspace root keeps other workspace changes out while the file
                    // is created; AVOID_UPDATE holds back resource change notifications until the
                    // runnable ends.
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    // Wrapping lets the CoreException pass through the IRunnableWithProgress
                    // contract and reach the catch in performFinish.
                    throw new InvocationTargetException(e);
                }
            }
        };

        try {
            // fork=true runs the work on a separate thread while the dialog shows progress;
            // cancelable=true gives the dialog a cancel button.
            new ProgressMonitorDialog(getShell()).run(true, true, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            // The unwrapped cause is logged while the user only sees a generic message; returning
            // false keeps the wizard open.
            Throwable targetException = e.getTargetException();
            MessageDialog.openError(getShell(), "Error", "An error occurs. File cannot be created. See log for more details.");
            ExceptionHandler.process(targetException);
            return false;
        } catch (InterruptedException e) {
            // An interrupted run also keeps the wizard open, without an error dialog.
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * Method declared on IWizard.
     */
    @Override
    public boolean canFinish() {
        return super.canFinish();

    }

    /**
     * Returns the file
     *
     * @return {@link IFile}
     */
    public IFile getFile() {
        // Null until performFinish has run the creation step.
        return this.file;
    }
}
