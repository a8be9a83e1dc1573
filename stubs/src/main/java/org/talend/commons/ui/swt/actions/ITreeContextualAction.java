// Stand-in for the host studio's ITreeContextualAction (org.talend.commons.ui.swt.actions): an action of the
// repository tree's menu, set up for the current selection.
package org.talend.commons.ui.swt.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public interface ITreeContextualAction extends IAction {

    void init(TreeViewer viewer, IStructuredSelection selection);
}
