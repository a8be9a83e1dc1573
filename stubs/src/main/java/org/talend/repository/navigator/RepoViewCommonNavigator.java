// Stand-in for the host studio's RepoViewCommonNavigator (org.talend.repository.navigator): the repository view,
// a common navigator whose content, labels and actions come from the plug-ins' navigator extensions, with the create
// menu of the plug-ins' creating items (extension point org.talend.repository.ui.creating.provider).
package org.talend.repository.navigator;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.talend.repository.ui.creating.ICreatingItem;
import org.talend.repository.ui.creating.ICreatingItemActionHandler;
import org.talend.repository.ui.creating.ICreatingItemProvider;
import org.talend.repository.ui.views.IRepositoryView;

import com.valtano.transform.editor.Editor;

public class RepoViewCommonNavigator extends CommonNavigator implements IRepositoryView {

    public static final String CREATING_PROVIDER_POINT = "org.talend.repository.ui.creating.provider"; //$NON-NLS-1$

    /** The name of the create menu in the view's context menu. */
    public static final String CREATE_MENU = "Create";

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

    /** The view follows the workspace; its context menu gets the create menu each time it shows. */
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(refresher, IResourceChangeEvent.POST_CHANGE);
        Menu menu = getCommonViewer().getControl().getMenu();
        if (menu != null && menu.getData(MenuManager.MANAGER_KEY) instanceof IMenuManager) {
            ((IMenuManager) menu.getData(MenuManager.MANAGER_KEY)).addMenuListener(this::fillCreateMenu);
        }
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

    /** The creating items of the plug-ins' providers, in their order, each running the action handler of its id. */
    private void fillCreateMenu(IMenuManager contextMenu) {
        MenuManager create = new MenuManager(CREATE_MENU);
        Map<String, ICreatingItemActionHandler> handlers = new HashMap<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(CREATING_PROVIDER_POINT)) {
            try {
                ICreatingItemProvider provider = (ICreatingItemProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
                provider.getActionHandlers().forEach(handler -> handlers.put(handler.getId(), handler));
                for (ICreatingItem item : provider.getCreatingItems()) {
                    Action action = new Action(item.getDisplayBean().getName()) {
                        @Override
                        public void run() {
                            handlers.get(item.getActionHandlerId()).handleAction();
                        }
                    };
                    String icon = item.getDisplayBean().getIconPlatformUri();
                    if (icon != null) {
                        action.setImageDescriptor(ImageDescriptor.createFromURI(URI.create(icon)));
                    }
                    create.add(action);
                }
            } catch (CoreException e) {
                // a provider that cannot be made is left out
            }
        }
        if (!create.isEmpty()) {
            if (contextMenu.find(ICommonMenuConstants.GROUP_NEW) != null) {
                contextMenu.appendToGroup(ICommonMenuConstants.GROUP_NEW, create);
            } else {
                contextMenu.add(create);
            }
        }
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
