/*
 * Labels elements of the transform repository view. Workspace resources take their image, font and
 * colors from a workbench label provider, while repository nodes use the inherited repository
 * logic. The text always comes from the inherited provider; a modified sample file gets a "> "
 * prefix.
 */
package org.talend.transform.views.content;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.viewer.label.AbstractRepoViewLabelProvider;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformRepositoryViewLabelProvider extends AbstractRepoViewLabelProvider {

    /**
     * Owned by this provider and released in dispose before the superclass is disposed.
     */
    protected WorkbenchLabelProvider _wbLabelProvider = new WorkbenchLabelProvider();

    @Override
    public void dispose() {
        _wbLabelProvider.dispose();
        super.dispose();
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof IResource) {
            return _wbLabelProvider.getImage(element);
        }
        return super.getImage(element);
    }

    @Override
    public Font getFont(Object element) {
        if (element instanceof IResource) {
            return _wbLabelProvider.getFont(element);
        }
        return super.getFont(element);
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof IResource) {
            return _wbLabelProvider.getForeground(element);
        }
        return super.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        if (element instanceof IResource) {
            return _wbLabelProvider.getBackground(element);
        }
        return super.getBackground(element);
    }

    @Override
    public String getText(Object element) {
        StringBuffer text = new StringBuffer();

        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            ERepositoryObjectType type = TransformResourceUtil.getType(resource);

            // Checked for every resource, but used only when the resource is a sample file.
            boolean isModified = ProxyRepositoryFactory.getInstance().isModified(element);
            if (TransformResourceUtil.isSampleFileResource(type)) {
                // prefix modified sample files with a marker
                if (isModified) {
                    text.append('>');
                    text.append(" "); //$NON-NLS-1$
                }
            }
        }
        // The inherited text is always appended, so elements without a prefix keep their plain
        // label; e.g. a modified sample file "s" reads as "> s".
        text.append(super.getText(element));
        return text.toString();
    }

    @Override
    protected Image getElementImage(IRepositoryViewObject object) {
        return super.getElementImage(object);
    }

    @Override
    protected Image getElementImage(RepositoryNode node) {
        return super.getElementImage(node);
    }
}
