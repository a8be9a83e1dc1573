// Stand-in for the host studio's ExportItemWizard (org.talend.repository.ui.actions.importexport): exports the
// selected repository files (and the files in the selected folders) to a folder of the file system, with the items'
// dependencies if asked (as the plug-ins' node handlers, nodeHandler of org.talend.core.repository.repository_node_provider,
// give them).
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
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IExtendedRepositoryNodeHandler;
import org.talend.core.model.repository.RepositoryObject;

public class ExportItemWizard extends Wizard {

    private final String viewId;

    private IStructuredSelection selection;

    private Text destination;

    private Button dependencies;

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
                dependencies = new Button(container, SWT.CHECK);
                dependencies.setText("Export dependencies"); //$NON-NLS-1$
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
                if (dependencies.getSelection()) {
                    exportDependencies(element, target);
                }
            }
            return true;
        } catch (IOException | CoreException e) {
            MessageBoxExceptionHandler.process(e);
            return false;
        }
    }

    /** The item of the element with the resources it depends on, as the node handler that knows the element gives them. */
    private static void exportDependencies(Object element, File target) throws IOException, CoreException {
        for (IConfigurationElement handler : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.talend.core.repository.repository_node_provider")) { //$NON-NLS-1$
            if ("nodeHandler".equals(handler.getName())) { //$NON-NLS-1$
                IExtendedRepositoryNodeHandler nodeHandler = (IExtendedRepositoryNodeHandler) handler.createExecutableExtension("class"); //$NON-NLS-1$
                Property property = nodeHandler.getProperty(element);
                if (property != null) {
                    for (IResource resource : nodeHandler.getRepositoryNodeAndDependencies(new RepositoryObject(property))) {
                        export(resource, target);
                    }
                }
            }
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
