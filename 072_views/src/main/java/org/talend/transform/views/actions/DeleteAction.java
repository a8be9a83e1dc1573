/*
 * Adds a delete action for the transform repository tree. The `init` method checks every selected
 * resource and remembers their shared repository type in `objectType`. The `doRun` method then
 * uses that type to choose between two paths: sample-file resources go to the workspace delete
 * wizard, and every other type goes to `TransformDeleteHelper`. The static `singleton` points to
 * the most recently constructed instance.
 */
package org.talend.transform.views.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.actions.LTKLauncher;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.Messages;
import org.talend.transform.views.actions.actionHelper.TransformDeleteHelper;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformResourceUtil;

public class DeleteAction extends AbstractTransfromBaseAction {

    private Shell shell;

    private ERepositoryObjectType objectType;

    private static DeleteAction singleton;

    /**
     * Holds 3 from construction and is never read or changed in the code shown.
     */
    private int deleteDependency = 3;

    private boolean cancel;

    public DeleteAction() {
        super();
        setText(Messages.DeleteAction_delete_menu);
        setImageDescriptor(ImageProvider.getImageDesc(EImage.DELETE_ICON));
        // Each new instance replaces the previous one, so `getInstance` returns the latest
        // instance, or null if none has been built.
        singleton = this;
    }

    public static DeleteAction getInstance() {
        return singleton;
    }

    @Override
    protected void doRun() {
        // The `objectType` value comes from the last `init` call, so it must match the selection
        // currently stored.
        if (TransformResourceUtil.isSampleFileResource(objectType)) {
            IWorkspaceRunnable op = new IWorkspaceRunnable() {

                @Override
                public void run(IProgressMonitor monitorP) {
                    LTKLauncher.openDeleteWizard(selection);
                }
            };
            runTheWorkspaceRunnable(op);
        } else {
            try {

                // Elements that are not resources are dropped here. `init` disables the action
                // when any such element is present, so normally none reach this point.
                List<IResource> selectNodes = new ArrayList<IResource>();
                for (Object obj : selection.toArray()) {
                    if (obj instanceof IResource) {
                        selectNodes.add((IResource) obj);
                    }
                }
                TransformDeleteHelper handler = new TransformDeleteHelper();
                handler.doDelete(selectNodes, objectType);

            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        if (viewer != null) {
            shell = viewer.getTree().getShell();
        } else {
            shell = DisplayUtils.getDefaultShell(true);
        }
        // The type is reset so that a type from an earlier selection cannot leak into this check
        // or into `doRun`.
        objectType = null;
        this.selection = selection;
        boolean enable = !selection.isEmpty();

        if (factory.isUserReadOnlyOnCurrentProject()) {
            enable = false;
        }

        // Enabling is all-or-nothing, and the loop stops at the first element that fails.
        if (enable) {
            for (Object obj : selection.toArray()) {
                if (obj instanceof IResource) {
                    IResource selectedNode = (IResource) obj;

                    // maybe is a standard reference project
                    if (TransformResourceUtil.isStandardReferenceResource(selectedNode)
                            || !TransformResourceUtil.isInCurrentMainProject(selectedNode)) {
                        enable = false;
                        break;
                    }
                    ERepositoryObjectType type = TransformResourceUtil.getType((IResource) obj);
                    // More than two path segments means the resource lies below a top-level
                    // folder. For example, `/proj/maps/a.xml` has 3 segments and passes, while
                    // `/proj/maps` has 2 and is rejected.
                    if (type != null && ((IResource) obj).getFullPath().segmentCount() > 2) {
                        // Every selected resource must share the type of the first one. If the
                        // first is type A and a later one is type B, the action is disabled.
                        if (objectType == null || objectType == type) {
                            objectType = type;
                            // Folders pass without any property or lock-status check.
                            if (((IResource) obj).getType() == IResource.FOLDER) {
                                continue;
                            }

                            Property property = TransformContentManager.getInstance().getProperty(selectedNode);
                            if (property == null) {
                                // A sample-file resource without a property is still allowed to be
                                // deleted.
                                if (TransformResourceUtil.isSampleFileResource(type)
                                        && selectedNode.getFullPath().segmentCount() > 2) {
                                    continue;
                                }
                                enable = false;
                            }
                            if (enable) {
                                // The item must not already be marked deleted, and its status must
                                // be editable now or potentially editable.
                                ERepositoryStatus status = factory.getStatus(property.getItem());
                                if (property.getItem().getState().isDeleted()
                                        || (!status.isEditable() && !status.isPotentiallyEditable())) {
                                    enable = false;
                                }
                            }
                        } else {
                            enable = false;
                        }
                    } else {
                        enable = false;
                    }
                } else {
                    enable = false;
                }
                if (!enable) {
                    break;
                }
            }
        }
        setEnabled(enable);
    }

}
