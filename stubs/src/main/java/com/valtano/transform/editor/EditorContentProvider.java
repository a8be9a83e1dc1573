// Stand-in for the host's core editor: the labels of the host's nodes in the navigator
package com.valtano.transform.editor;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import com.valtano.base.BaseNode;

public class EditorContentProvider extends LabelProvider {

    private final WorkbenchLabelProvider _resourceLabels = new WorkbenchLabelProvider();

    private boolean _showReadOnly = true;

    /** Whether the label of a read-only file says so. */
    public void setShowReadOnly(boolean showReadOnly) {
        _showReadOnly = showReadOnly;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            boolean readOnly = resource.getResourceAttributes() != null && resource.getResourceAttributes().isReadOnly();
            return resource.getName() + (_showReadOnly && readOnly ? " [read only]" : "");
        }
        return element instanceof BaseNode ? ((BaseNode) element).getName() : super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof IResource ? _resourceLabels.getImage(element) : null;
    }
}
