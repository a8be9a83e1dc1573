/*
 * Contextual action whose init ignores the selection and whose doRun does nothing, so running it
 * has no effect.
 */
package org.talend.transform.views.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.repository.ui.actions.AContextualAction;

public class CreateFakeAction extends AContextualAction {

	@Override
	public void init(TreeViewer viewer, IStructuredSelection selection) {
	}

	@Override
	protected void doRun() {
	}
}
