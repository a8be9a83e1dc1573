// Stand-in for the host studio's RepoCommonViewerProvider (org.talend.repository.viewer.ui.provider): makes the tree
// of a repository dialog, here over the current project's workspace files.
package org.talend.repository.viewer.ui.provider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;

public class RepoCommonViewerProvider {

    private String viewId;

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    /**
     * The tree lets several elements be selected: a dialog that takes one tells which selection is valid (its OK button).
     */
    public TreeViewer createViewer(Composite parent) {
        TreeViewer viewer = new TreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new BaseWorkbenchContentProvider());
        viewer.setLabelProvider(new WorkbenchLabelProvider());
        Project project = ProjectManager.getInstance().getCurrentProject();
        IProject input = project == null ? null
                : ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
        viewer.setInput(input != null && input.exists() ? input : ResourcesPlugin.getWorkspace().getRoot());
        return viewer;
    }
}
