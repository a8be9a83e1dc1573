// Stand-in for the host studio's ExportItemWizard (org.talend.repository.ui.actions.importexport): exports the
// selected repository files (and the files in the selected folders) to a folder of the file system.
package org.talend.repository.ui.actions.importexport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;

public class ExportItemWizard extends Wizard {

    private final String viewId;

    private IStructuredSelection selection;

    private Text destination;

    public ExportItemWizard(String viewId) {
        this.viewId = viewId;
    }

    /** The view the export was started from, or null. */
    public String getViewId() {
        return viewId;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }

    @Override
    public void addPages() {
        addPage(new WizardPage("ExportItemWizardPage") { //$NON-NLS-1$

            @Override
            public void createControl(Composite parent) {
                Composite container = new Composite(parent, SWT.NONE);
                container.setLayout(new GridLayout(2, false));
                new Label(container, SWT.NONE).setText("Destination folder"); //$NON-NLS-1$
                destination = new Text(container, SWT.BORDER);
                destination.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                setControl(container);
            }
        });
    }

    @Override
    public boolean performFinish() {
        File target = new File(destination.getText().trim());
        try {
            for (Object element : selection.toArray()) {
                if (element instanceof IResource) {
                    export((IResource) element, target);
                }
            }
            return true;
        } catch (IOException | CoreException e) {
            MessageBoxExceptionHandler.process(e);
            return false;
        }
    }

    private static void export(IResource resource, File target) throws IOException, CoreException {
        File file = new File(target, resource.getProjectRelativePath().toOSString());
        if (resource instanceof IContainer) {
            for (IResource member : ((IContainer) resource).members()) {
                export(member, target);
            }
        } else if (resource instanceof IFile) {
            file.getParentFile().mkdirs();
            try (InputStream input = ((IFile) resource).getContents()) {
                Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
