// Stand-in for the host studio's IExtendRepositoryNode (org.talend.commons.ui.runtime.repository): a top node that a
// plug-in adds to the repository tree.
package org.talend.commons.ui.runtime.repository;

import org.talend.commons.ui.runtime.image.IImage;

public interface IExtendRepositoryNode {

    IImage getNodeImage();

    int getOrdinal();

    Object[] getChildren();
}
