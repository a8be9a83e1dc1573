/*
 * Answers questions the transform GUI asks about the Studio workbench: whether a repository tree
 * item lies below a hierarchical mapper node, whether a handler is an e4 handler, what the current
 * workspace project is, and whether a resource counts as in the recycle bin. It also sets the
 * enabled state of dynamic e4 command handlers and records each state in a per-instance map keyed
 * by command id, which getE4HandlerEnabled reads back; before a state is recorded for an id, that
 * read returns null.
 */
package org.talend.transform.views.extension;

import com.valtano.base.AppEditorHelper;
import com.valtano.gui.DynamicHandler;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.extensions.ITDMExtension;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.e4.core.commands.internal.HandlerServiceHandler;
import org.eclipse.e4.core.commands.internal.HandlerServiceImpl;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.handlers.E4HandlerProxy;
import org.talend.core.model.properties.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.node.TransformRepositoryNodeType;

/**
 * This class is needed to make transform work inside Talend studio, it implements ITDMExtension
 */
public class TDMExtension implements ITDMExtension {

    /**
     * Initial capacity of the lazily created cache map; the map grows beyond it as ids are added.
     */
    private static final int DEFAULT_SIZE = 5;

    private Map<String, Boolean> cache;

    /**
     * Checks if the current TreeItem is an item below a hierarchical mapper node
     *
     * @param treeItem the TreeItem
     * @return Boolean
     */
    @Override
    public boolean isTDMItem(TreeItem treeItem) {
        if (treeItem == null) {
            return false;
        }
        Object object = treeItem.getData();
        // A hierarchical mapper node itself is not a TDM item; only items below one are.
        if (object instanceof RepositoryNode) {
            RepositoryNode repNode = (RepositoryNode) object;
            ERepositoryObjectType rootType = (ERepositoryObjectType) repNode.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);

            boolean isHierarchicalMapper =
                rootType == TransformRepositoryNodeType.HIERARCHICAL_MAPPER;
            if (isHierarchicalMapper) {
                return false;
            }
        }
        // The search starts at the parent, so an item counts only if some ancestor is a
        // hierarchical mapper, e.g. a child two levels below one.
        if (getHierarchicalMapperInAncestorHierarchy(treeItem.getParentItem()) != null) {
            return true;
        }
        return false;

    }

    /**
     * Checks if the current item or one of the parent items are of type hierarchical mapper
     *
     * @param treeItem the item
     * @return the repository node if of type hierarchical mapper, or null if not
     */
    private Object getHierarchicalMapperInAncestorHierarchy(TreeItem treeItem) {
        if (treeItem == null) {
            return null;
        }
        Object object = treeItem.getData();
        if (object instanceof RepositoryNode) {
            RepositoryNode repNode = (RepositoryNode) object;
            ERepositoryObjectType rootType = (ERepositoryObjectType) repNode.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);

            if (rootType == TransformRepositoryNodeType.HIERARCHICAL_MAPPER) {
                return repNode;
            }
        } 
        // Each call climbs one parent; recursion ends at a root item, whose getParentItem is null.
        return getHierarchicalMapperInAncestorHierarchy(treeItem.getParentItem());
    }
    
    @Override
    public boolean isE4Handler(IHandler handler) {
        // Only HandlerServiceHandler instances count as e4 handlers; any other handler, including
        // null, gives false.
        if (handler instanceof HandlerServiceHandler) {
            return true;
        }
        return false;
    }

    @Override
    public Boolean getE4HandlerEnabled(String cmdId) {
        // Get the enabled / disabled state of an e4Handler
        // Return null  there's no cache entry for the handler id
        // Return true  handler has been enabled
        // Return false handler has been disabled
        return getCache().get(cmdId);
    }

    @Override
    public void setE4HandlerEnabled(String cmdId, final boolean enabled) {
        // Without an active workbench window nothing is changed and the cache is not updated.
        IWorkbenchWindow activeWorkbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // There may be no active window
        if (activeWorkbench != null) {
            IEclipseContext eclipseContext =
                activeWorkbench.getService(IEclipseContext.class);
            Object obj = HandlerServiceImpl.lookUpHandler(eclipseContext, cmdId);
        
            // Only a lookup yielding an E4HandlerProxy goes further; the state is cached even when
            // the wrapped handler is not a DynamicHandler or no editor is open, so a cached value
            // does not prove a handler was changed.
            if (obj instanceof E4HandlerProxy) {
                E4HandlerProxy e4HandlerProxy = (E4HandlerProxy) obj;
                IHandler activeHandler = e4HandlerProxy.getHandler();
        
                if (activeHandler instanceof DynamicHandler) {
                    final DynamicHandler dHandler = (DynamicHandler) activeHandler;
                    final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
                    if (editor != null) {
                        Runnable r = new Runnable() {
                            public void run() {
                                dHandler.setEnabled(enabled);
                            }
                        };
                        // The change is wrapped in a Runnable and handed to the editor's
                        // displaySyncExec instead of being applied on the calling thread.
                        editor.displaySyncExec(r);
                    }
                }
                addToCache(cmdId, enabled);
            } 
        }
    }
    
    private void addToCache(String cmdId, boolean enabled) {
        getCache().put(cmdId, enabled);
    }
    
    private Map<String, Boolean> getCache() {
        if (cache == null) {
            cache = new HashMap<>(DEFAULT_SIZE);
        }
        return cache;
    }

    /**
     * Returns the current project
     *
     * @return IProject
     */
    @Override
    public IProject getCurrentProject() {
        // Maps the current project's EMF project model to its workspace IProject.
        Project object = ProjectManager.getInstance().getCurrentProject().getEmfProject();
        return ProjectManager.getInstance().getResourceProject(object);
    }
    
    @Override
    public boolean isInRecycleBin(IResource res) {
        if (res != null) {
            res.getProject();
            // The resource is put in a set that getPipelinedChildren receives with the parent; the
            // result is true only if that call leaves the set empty, and a null resource gives
            // false.
            Set<IResource> set = new HashSet<>();
            set.add(res);
            TransformContentManager.getInstance().getPipelinedChildren(res.getParent(), set, false);
            return set.isEmpty();
        }
        return false;
    }

}
