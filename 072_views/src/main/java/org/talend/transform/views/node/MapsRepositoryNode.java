/*
 * Provides a fixed repository node extension with the Maps image, a constant ordinal of 32, and a
 * children array that is always empty, so it holds no state.
 */
package org.talend.transform.views.node;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.repository.IExtendRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.images.ADMImages;

public class MapsRepositoryNode implements IExtendRepositoryNode {
    public MapsRepositoryNode() {
    }

    public IImage getNodeImage() {
        return ADMImages.Maps;
    }

    public int getOrdinal() {
        return 32;
    }

    public Object[] getChildren() {
        return new RepositoryNode[0];
    }
}
