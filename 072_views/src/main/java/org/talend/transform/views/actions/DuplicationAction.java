/*
 * Adds a duplicate action that copies exactly one file through `CopyPastItemsHelper`, using a
 * shell taken from the tree or a default shell. The `init` method rejects read-only projects,
 * non-file selections, standard reference resources and untyped resources, returning early in each
 * case. The `doRun` method runs only against the `sourceNode` that `init` stored.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.i18n.Messages;
import org.talend.transform.views.actions.actionHelper.CopyPastItemsHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class DuplicationAction extends AbsSvnAutoCommitAction {

    private IResource sourceNode;

    private Shell shell;

    public DuplicationAction() {
        super();
        this.setText(Messages.getString("DuplicateAction.thisText.duplicate")); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(EImage.DUPLICATE_ICON));
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        // The single-element rule is applied only at the final `setEnabled`, after all the early
        // exits.
        boolean enable = !selection.isEmpty() && selection.size() == 1;

        if (factory.isUserReadOnlyOnCurrentProject()) {
            setEnabled(false);
            return;
        }

        Object element = selection.getFirstElement();
        if (!(element instanceof IFile)) {
            setEnabled(false);
            return;
        } else {
            // The `sourceNode` is stored before the reference and type checks. With two files
            // selected, it still holds the first file even though the action ends up disabled.
            sourceNode = (IResource) element;
        }

        if (TransformResourceUtil.isStandardReferenceResource((IResource) element)) {
            setEnabled(false);
            return;
        }

        ERepositoryObjectType type = TransformResourceUtil.getType((IResource) element);
        if (type == null) {
            setEnabled(false);
            return;
        }
        setEnabled(enable);
        // The shell is resolved only when every check passes. Earlier exits leave the previous
        // shell in place.
        if (viewer != null) {
            shell = viewer.getTree().getShell();
        } else {
            shell = DisplayUtils.getDefaultShell(true);
        }
    }

    @Override
    protected void doRun() {
        if (sourceNode == null) {
            return;
        }
        CopyPastItemsHelper helper = new CopyPastItemsHelper();
        helper.duplicateResources(shell, sourceNode);
    }
}
