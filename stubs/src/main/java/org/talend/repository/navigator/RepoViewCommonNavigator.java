// Stand-in for the host studio's RepoViewCommonNavigator (org.talend.repository.navigator): the repository view,
// a common navigator whose content, labels and actions come from the plug-ins' navigator extensions.
package org.talend.repository.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.repository.ui.views.IRepositoryView;

import com.valtano.transform.editor.Editor;

public class RepoViewCommonNavigator extends CommonNavigator implements IRepositoryView {

    /** A change of the workspace (an item made, saved or removed) shows in the view, as the studio refreshes it. */
    private final IResourceChangeListener refresher = event -> {
        Control tree = getCommonViewer() == null ? null : getCommonViewer().getControl();
        if (tree != null && !tree.isDisposed()) {
            tree.getDisplay().asyncExec(() -> {
                if (!tree.isDisposed()) {
                    getCommonViewer().refresh();
                }
            });
        }
    };

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(refresher, IResourceChangeEvent.POST_CHANGE);
    }

    @Override
    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(refresher);
        super.dispose();
    }

    /** The workspace, whose content the plug-ins' navigator extensions show. */
    @Override
    protected IAdaptable getInitialInput() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    @Override
    public StructuredViewer getViewer() {
        return getCommonViewer();
    }

    /** A file double-clicked opens in the host's editor for it; a folder expands or collapses. */
    @Override
    protected void handleDoubleClick(DoubleClickEvent anEvent) {
        Object element = ((IStructuredSelection) anEvent.getSelection()).getFirstElement();
        if (!(element instanceof IFile)) {
            super.handleDoubleClick(anEvent);
            return;
        }
        Editor.getOrCreateEditor().openFile((IFile) element);
    }
}
