/*
 * Copy command for the repository tree. doRun places the selected resources on the SWT clipboard
 * as a ResourceTransfer. init enables the action only for a non-empty, writable and consistent
 * selection. Each constructor call records the new instance in a static field, which getInstance
 * returns.
 */
package org.talend.transform.views.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ResourceTransfer;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.Messages;
import org.talend.transform.views.utils.TransformResourceUtil;

public class CopyAction extends AbstractTransfromBaseAction {

    private Clipboard clipboard;
    /**
     * Null until the first instance is constructed, then always the most recently constructed one.
     */
    private static CopyAction singleton;

    public CopyAction(Clipboard clipboard) {
        setText(Messages.CopyAction_copyMenu);
        setId(ActionFactory.COPY.getId());
        setImageDescriptor(ImageProvider.getImageDesc(EImage.COPY_ICON));
        this.clipboard = clipboard;
        singleton = this;
    }
    
    public static CopyAction getInstance() {
        return singleton;
    }

    @Override
    protected void doRun() {
        Object[] array = selection.toArray();
        IResource resoruce[] = new IResource[array.length];
        for (int i = 0; i < array.length; i++) {
            IResource test = (IResource)array[i];
            resoruce[i] = test;
        }
        clipboard.setContents(new Object[] {resoruce}, new Transfer[] { ResourceTransfer.getInstance() });
    }
 
    @Override
    public void init(final TreeViewer viewer, final IStructuredSelection sel) {
        try {
            selection = sel;
            boolean enable = !selection.isEmpty();
            if (enable && factory.isUserReadOnlyOnCurrentProject()) {
                enable = false;
            }

            if (enable) {
                ERepositoryObjectType objectType = null;
                boolean fromReference = false;

                int segCount = 0;

                for (Object obj : selection.toArray()) {
                    if (obj instanceof IResource) {
                        IResource selectedNode = (IResource) obj;
                        // all selected resources must be at the same depth
                        int segmentCount = selectedNode.getFullPath().segmentCount();
                        if (segCount == 0 || segCount == segmentCount) {
                            segCount = segmentCount;
                        } else {
                            enable = false;
                            break;
                        }
                        // check item type
                        boolean fromRef = TransformResourceUtil.isStandardReferenceResource(selectedNode);
                        if (fromRef) {
                            // A non-null objectType means a non-reference file came earlier, so a
                            // reference after it disables the action.
                            if (objectType != null) {
                                enable = false;
                                break;
                            }
                            fromReference = fromRef;
                        } else {
                            // A non-reference item after a reference disables the action for the
                            // same reason.
                            if (fromReference) {
                                enable = false;
                                break;
                            }

                            if (obj instanceof IFile) {
                                IPath containerPath = selectedNode.getParent().getFullPath();
                                Project project = TransformResourceUtil.getProject(containerPath);
                                if (project == null) {
                                    enable = false;
                                    break;
                                }

                                ERepositoryObjectType type = TransformResourceUtil.getType((IResource) obj);
                                if (type == null) {
                                    enable = false;
                                    break;
                                }
                                if (objectType != null) {
                                    if (objectType != type) {
                                        enable = false;
                                        break;
                                    }
                                }
                                objectType = type;
                            } else {
                                enable = false;
                            }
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
        } catch (PersistenceException e) {
            setEnabled(false);
        }
    }
}
