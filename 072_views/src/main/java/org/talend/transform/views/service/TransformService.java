/*
 * Answers repository questions about transform items and workspace resources, mostly by delegating
 * to TransformResourceUtil, and handles drag-and-drop into the transform tree. performDrop first
 * checks every selected element against the target, using isDropMove to decide whether the
 * move-only checks apply and isOneOfTheseChildren to walk folder contents, and only then hands the
 * whole selection to MoveResource. A single rejected element cancels the drop of all of them.
 */
package org.talend.transform.views.service;

import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.service.ITransformService;
import org.talend.transform.views.dnd.MoveResource;
import org.talend.transform.views.model.transform.TransformPackage;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformService implements ITransformService {

    /** The logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(TransformService.class);

    @Override
    public boolean isTransformItem(Item item) {
        EClass eClass = item.eClass();
        // Only EClasses owned by the transform package qualify; classes from other packages can
        // share classifier IDs 0 to 5, so the container check must come first.
        if (eClass.eContainer() == TransformPackage.eINSTANCE) {
            // the first six classifiers of the transform package are items
            switch (eClass.getClassifierID()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                break;
            }
        }
        return false;
    }

    @Override
    public boolean isTransformType(ERepositoryObjectType type) {
        return TransformResourceUtil.isTransformType(type);
    }

    @Override
    public boolean isTransformResource(IResource resource) {
        ERepositoryObjectType type = TransformResourceUtil.getType(resource);
        // The null test keeps a resource with no resolved type from reaching isTransformType.
        if ((type != null) && TransformResourceUtil.isTransformType(type)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean performDrop(DropTargetEvent event, IResource targetNode, int operation, Object data) {
        // The drop data must be an IStructuredSelection; any other object makes this cast throw.
        IStructuredSelection selection = (IStructuredSelection) data;
        boolean dropMove = isDropMove(event, operation);
        for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
            Object object = iter.next();
            if (targetNode.equals(object)) {
                return false;
            }
            // Copy drops skip these checks; moves are refused when the element already sits
            // directly in the target or when the target lies inside the moved folder.
            if (dropMove) {
                if (object instanceof IResource) {
                    if (targetNode.equals(((IResource) object).getParent())) {
                        return false;
                    }
                }
                if (object instanceof IContainer) {
                    // For example, moving folder A onto A/B/C: the search goes through A, then B,
                    // finds C and returns true, so the drop is refused.
                    if (isOneOfTheseChildren(targetNode, (IContainer) object)) {
                        return false;
                    }
                }
            }
        }
        MoveResource moveResource = new MoveResource(event, targetNode, data);
        return moveResource.performDrop(operation);
    }

    /**
     * Depth-first search of all descendants of sourceNode for targetNode, returning true on the
     * first match. If members() fails at any level, the error is logged and that branch counts as
     * not containing the target.
     */
    protected boolean isOneOfTheseChildren(IResource targetNode, IContainer sourceNode) {
        try {
            for (IResource six : sourceNode.members()) {
                if (targetNode.equals(six)) {
                    // parent same child
                    return true;
                } else if (six instanceof IContainer) {
                    IContainer six2 = (IContainer) six;
                    if (isOneOfTheseChildren(targetNode, six2)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (CoreException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }

    protected boolean isDropMove(DropTargetEvent event, int operation) {
        if (operation == DND.DROP_MOVE) {
            return true;
        }
        // A default operation counts as a move only when the event itself reports DROP_MOVE.
        if (operation == DND.DROP_DEFAULT && event.detail == DND.DROP_MOVE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSampleFileResource(IResource resource) {
        ERepositoryObjectType type = TransformResourceUtil.getType(resource);
        return TransformResourceUtil.isSampleFileResource(type);
    }

    @Override
    public ERepositoryObjectType getTransformRepositoryObjectType(IResource resource) {
        return TransformResourceUtil.getType(resource);
    }

}
