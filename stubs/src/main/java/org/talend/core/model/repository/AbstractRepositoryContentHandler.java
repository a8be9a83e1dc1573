// Stand-in for the host studio's AbstractRepositoryContentHandler (org.talend.core.model.repository): the base of a
// plug-in's repository content handler.
package org.talend.core.model.repository;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.properties.Item;

/**
 * Each method is an empty default that answers null or false, so a subclass that overrides none of
 * them creates, saves and resolves nothing.
 */
public abstract class AbstractRepositoryContentHandler implements IRepositoryContentHandler {

    @Override
    public ERepositoryObjectType getRepositoryObjectType(Item item) {
        return null;
    }

    @Override
    public Resource create(IProject project, Item item, int classifierID, IPath path) throws PersistenceException {
        return null;
    }

    @Override
    public Resource save(Item item) throws PersistenceException {
        return null;
    }

    @Override
    public Item createNewItem(ERepositoryObjectType type) {
        return null;
    }

    @Override
    public boolean isRepObjType(ERepositoryObjectType type) {
        return false;
    }

    @Override
    public URI getReferenceFileURI(Item item, String extension) {
        return null;
    }

    @Override
    public IImage getIcon(ERepositoryObjectType type) {
        return null;
    }
}
