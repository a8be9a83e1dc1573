// Stand-in for the host studio's AbstractRepoViewLabelProvider (org.talend.repository.viewer.label): the labels of
// the repository view: workspace resources by the workbench's labels, items by their label.
package org.talend.repository.viewer.label;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public abstract class AbstractRepoViewLabelProvider extends LabelProvider implements IColorProvider, IFontProvider {

    private final WorkbenchLabelProvider workbenchLabels = new WorkbenchLabelProvider();

    @Override
    public String getText(Object element) {
        if (element instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) element;
            Object label = node.getProperties(IRepositoryNode.EProperties.LABEL);
            if (label != null) {
                return label.toString();
            }
            return node.getObject() == null ? "" : node.getObject().getLabel(); //$NON-NLS-1$
        }
        if (element instanceof IRepositoryViewObject) {
            return ((IRepositoryViewObject) element).getLabel();
        }
        return workbenchLabels.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof RepositoryNode) {
            return getElementImage((RepositoryNode) element);
        }
        if (element instanceof IRepositoryViewObject) {
            return getElementImage((IRepositoryViewObject) element);
        }
        return workbenchLabels.getImage(element);
    }

    protected Image getElementImage(IRepositoryViewObject object) {
        return null;
    }

    protected Image getElementImage(RepositoryNode node) {
        return null;
    }

    @Override
    public Font getFont(Object element) {
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public void dispose() {
        workbenchLabels.dispose();
        super.dispose();
    }
}
