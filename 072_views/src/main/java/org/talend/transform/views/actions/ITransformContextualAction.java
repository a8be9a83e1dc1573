/*
 * Adds to `IAction` an `init` call that takes a tree viewer and its structured selection.
 */
package org.talend.transform.views.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public interface ITransformContextualAction extends IAction {

    public void init(TreeViewer viewer, IStructuredSelection selection);
}
