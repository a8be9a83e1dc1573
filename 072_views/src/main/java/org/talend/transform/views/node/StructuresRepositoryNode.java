/*
 * Provides a fixed repository node extension with the Structures image, a constant ordinal of 31,
 * and a children array that is always empty, so it holds no state.
 */
package org.talend.transform.views.node;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.repository.IExtendRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.images.ADMImages;

public class StructuresRepositoryNode implements IExtendRepositoryNode {
    public StructuresRepositoryNode() {
    }

    public IImage getNodeImage() {
        return ADMImages.Structures;
    }

    public int getOrdinal() {
        return 31;
    }

    public Object[] getChildren() {
        return new RepositoryNode[0];
    }
}
