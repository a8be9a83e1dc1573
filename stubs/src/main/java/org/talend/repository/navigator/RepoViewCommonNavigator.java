// Stand-in for the host studio's RepoViewCommonNavigator (org.talend.repository.navigator): the repository view,
// a common navigator whose content, labels and actions come from the plug-ins' navigator extensions.
package org.talend.repository.navigator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.repository.ui.views.IRepositoryView;

public class RepoViewCommonNavigator extends CommonNavigator implements IRepositoryView {

    /** The workspace, whose content the plug-ins' navigator extensions show. */
    @Override
    protected IAdaptable getInitialInput() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    @Override
    public StructuredViewer getViewer() {
        return getCommonViewer();
    }
}
