// Stand-in for the host studio's ITransformService (org.talend.core.service): what the studio asks the data-mapping
// plug-in about items, resources and drops.
package org.talend.core.service;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.talend.core.IService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface ITransformService extends IService {

    boolean isTransformItem(Item item);

    boolean isTransformType(ERepositoryObjectType type);

    boolean isTransformResource(IResource resource);

    boolean performDrop(DropTargetEvent event, IResource targetNode, int operation, Object data);

    boolean isSampleFileResource(IResource resource);

    ERepositoryObjectType getTransformRepositoryObjectType(IResource resource);
}
