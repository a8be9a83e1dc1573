/*
 * Refreshes one selected transform folder through RefreshItemsHelper, using the editor runtime.
 * init checks that the selected element is a container with a known transform type and that an
 * editor with a runtime exists. It stores the container and the runtime for doRun.
 */
package org.talend.transform.views.actions;

import com.valtano.base.AppRuntime;
import com.valtano.gui.Messages;
import com.valtano.transform.editor.Editor;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.actions.actionHelper.RefreshItemsHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class RefreshAction extends AbsSvnAutoCommitAction {

    private IContainer sourceNode;

    private AppRuntime runtime;

    /**
     * RefreshAction constructor.
     * 
     */
    public RefreshAction() {
        super();
        setText(Messages.AppEditorImpl_Refresh);
        setImageDescriptor(ImageProvider.getImageDesc(EImage.REFRESH_ICON));
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        // Computed first but applied only after all the other checks pass, so a multi-selection
        // always ends disabled.
        boolean enable = !selection.isEmpty() && selection.size() == 1;
        Object element = selection.getFirstElement();
        if (!(element instanceof IContainer)) {
            setEnabled(false);
            return;
        }
        sourceNode = (IContainer) element;
        ERepositoryObjectType type = TransformResourceUtil.getType((IResource) element);
        if (type == null) {
            setEnabled(false);
            return;
        }

        Editor editor = Editor.getOrCreateEditor();
        if (editor == null) {
            setEnabled(false);
            return;
        }

        runtime = editor.getRuntime();
        if (runtime == null) {
            setEnabled(false);
            return;
        }

        setEnabled(enable);
    }

    @Override
    protected void doRun() {
        // Nothing is done if init never accepted a container.
        if (sourceNode == null) {
            return;
        }
        RefreshItemsHelper helper = new RefreshItemsHelper();
        helper.refresh(runtime, sourceNode);
    }

}
