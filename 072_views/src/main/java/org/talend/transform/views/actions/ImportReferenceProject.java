/*
 * Adds an action that imports items from a selected standard reference project into the current
 * project. The `init` method saves the selection, the viewer and a shell, then enables the action.
 * The `doRun` method hands the project, shell and viewer to `CopyPastItemsHelper`, so it relies on
 * that earlier `init` call.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.transform.views.Messages;
import org.talend.transform.views.actions.actionHelper.CopyPastItemsHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ImportReferenceProject extends AbstractTransfromBaseAction {

    private Shell shell;

    /**
     * This field may be null when `init` received no viewer, and it is passed to the import helper
     * unchanged.
     */
    private TreeViewer viewer;

    public ImportReferenceProject() {
        super();
        setText(Messages.ImportReferenceProject_import_menu);
        setToolTipText(Messages.ImportReferenceProject_import_tooltip);
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        this.viewer = viewer;

        if (viewer != null) {
            shell = viewer.getTree().getShell();
        } else {
            shell = DisplayUtils.getDefaultShell(true);
        }

        boolean enable = false;

        if (!sel.isEmpty()) {

            // The action is enabled only for a writable current project whose first selected
            // element is a project recognised as a standard reference resource. Any further
            // selected elements are ignored.
            if (!factory.isUserReadOnlyOnCurrentProject() && sel.getFirstElement() instanceof IProject) {
                boolean isRefProject = TransformResourceUtil.isStandardReferenceResource((IProject) sel.getFirstElement());
                if (isRefProject) {
                    enable = true;
                }
            }
        }

        setEnabled(enable);
    }

    @Override
    protected void doRun() {
        // The cast relies on `init` having enabled the action only for a first element of type
        // `IProject`.
        IProject projectToImport = (IProject) selection.getFirstElement();
        CopyPastItemsHelper helper = new CopyPastItemsHelper();
        helper.importItemsFromReferencPro(shell, projectToImport, viewer);
    }
}
