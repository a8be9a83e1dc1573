/*
 * Provides a fixed repository node extension with the ADM image, a constant ordinal of 7, and a
 * children array that is always empty, so it holds no state.
 */
package org.talend.transform.views.node;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.repository.IExtendRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.images.ADMImages;

public class ADMRepositoryNode implements IExtendRepositoryNode {
    public ADMRepositoryNode() {
    }

    public IImage getNodeImage() {
        return ADMImages.ADM;
    }

    public int getOrdinal() {
        return 7;
    }

    public Object[] getChildren() {
        return new RepositoryNode[0];
    }
}
