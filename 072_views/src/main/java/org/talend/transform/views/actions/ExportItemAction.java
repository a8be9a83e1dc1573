/*
 * Adds an export action that opens the repository export wizard on the current selection. When the
 * repository view is available, `doRun` first gives its tree keyboard focus, then passes the
 * view's site id to the wizard, or null if no view is open. The `init` method handles two kinds of
 * selection. A single `RepositoryNode` is exportable only when it is a hierarchical-mapper node.
 * Any other selection must consist entirely of resources, none of them standard reference
 * resources.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.importexport.ExportItemWizard;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.transform.views.Messages;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ExportItemAction extends AbstractTransfromBaseAction {

    public ExportItemAction() {
        setText(Messages.ExportItemAction_export_menu);
        setImageDescriptor(ImageProvider.getImageDesc(EImage.EXPORT_ICON));
    }

    @Override
    protected void doRun() {
        IRepositoryView repositoryView = getViewPart();
        if (repositoryView != null) {
            if (repositoryView.getViewer() instanceof TreeViewer) {
                ((TreeViewer) repositoryView.getViewer()).getTree().setFocus();
            }
        }

        // The view site id is evaluated separately from the focus step above, so a missing view
        // still produces a wizard.
        ExportItemWizard wizard = new ExportItemWizard(repositoryView != null ? repositoryView.getViewSite().getId() : null);

        IWorkbench workbench = this.getWorkbench();
        wizard.setWindowTitle(Messages.ExportItemAction_exportWizard);
        // The wizard must be initialised with the workbench and the selection before it goes into
        // the dialog.
        wizard.init(workbench, selection);
        Shell activeShell = Display.getCurrent().getActiveShell();
        WizardDialog dialog = new WizardDialog(activeShell, wizard);
        dialog.open();
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        boolean enable = !selection.isEmpty();

        if (factory.isUserReadOnlyOnCurrentProject()) {
            enable = false;
        }

        if (enable) {
            // A single repository node takes a separate path: it returns early, and the read-only
            // flag computed above is not used for it.
            if (selection.size() == 1 && selection.getFirstElement() instanceof RepositoryNode) {
                RepositoryNode repNode = (RepositoryNode) selection.getFirstElement();
                if (TransformRepositoryNodeType.HIERARCHICAL_MAPPER == repNode.getContentType()) {
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }
                return;
            }
            // Mixed selections fail at the first element that is not a resource, so a
            // `RepositoryNode` alongside files disables the action.
            for (Object obj : selection.toArray()) {
                if (obj instanceof IResource) {
                    if (TransformResourceUtil.isStandardReferenceResource((IResource) obj)) {
                        enable = false;
                        break;
                    }
                } else {
                    enable = false;
                    break;
                }
            }
        }
        setEnabled(enable);
    }
}
