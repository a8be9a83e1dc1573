// Stand-in for the host studio's IRepositoryContentHandler (org.talend.core.model.repository): what a plug-in tells
// the repository about its own item types.
package org.talend.core.model.repository;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.properties.Item;

public interface IRepositoryContentHandler {

    ERepositoryObjectType getRepositoryObjectType(Item item);

    Resource create(IProject project, Item item, int classifierID, IPath path) throws PersistenceException;

    Resource save(Item item) throws PersistenceException;

    Item createNewItem(ERepositoryObjectType type);

    boolean isRepObjType(ERepositoryObjectType type);

    URI getReferenceFileURI(Item item, String extension);

    IImage getIcon(ERepositoryObjectType type);
}
