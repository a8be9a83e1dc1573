// Stand-in for the host studio's IExtendedRepositoryNodeHandler (org.talend.core.model.repository): what a plug-in
// tells the repository about the nodes of its own view.
package org.talend.core.model.repository;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.talend.core.model.properties.Property;

public interface IExtendedRepositoryNodeHandler {

    Property getProperty(Object nodeObject);

    Object getParent(Object repositoryNode);

    ERepositoryObjectType getObjectType(Object repositoryNode);

    ERepositoryObjectType getRootType(Object repositoryNode);

    List<IResource> getRepositoryNodeAndDependencies(IRepositoryViewObject repositoryObject);

    List<IRepositoryViewObject> getRepositoryObjectDependencies(IRepositoryViewObject repositoryObject);
}
