// Stand-in for the host studio's FolderItem (org.talend.core.model.properties): a folder of the repository.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;

public interface FolderItem extends Item {

    EList<Item> getChildren();
}
