// Stand-in for the host studio's AContextualAction (org.talend.repository.ui.actions): an action of the repository
// view's menu, set up for the selection before the menu shows.
package org.talend.repository.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.ui.swt.actions.ITreeContextualAction;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.ui.views.IRepositoryView;

public abstract class AContextualAction extends Action implements ITreeContextualAction {

    protected abstract void doRun();

    @Override
    public void run() {
        doRun();
    }

    /** The repository view the action works in, or null. */
    public IRepositoryView getViewPart() {
        return RepositoryManagerHelper.findRepositoryView();
    }

    /** The selection of the repository view. */
    public ISelection getSelection() {
        IRepositoryView view = getViewPart();
        return view == null ? StructuredSelection.EMPTY : view.getViewer().getSelection();
    }

    protected IWorkbench getWorkbench() {
        return PlatformUI.getWorkbench();
    }

    /** The kind of node a double click runs the action on; none by default. */
    @SuppressWarnings("rawtypes")
    public Class getClassForDoubleClick() {
        return null;
    }
}
