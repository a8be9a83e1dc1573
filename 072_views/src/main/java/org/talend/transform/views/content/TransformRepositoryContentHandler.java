/*
 * Connects transform items to the repository. getRepositoryObjectType derives the object type from
 * the item's EMF class, and create and save use that type as a gate, so they handle only items
 * from the transform package. For those items the FileItem content object is stored inside the
 * item resource obtained from the repository resource manager. getReferenceFileURI builds the path
 * of the item's content file next to its resource, and getIcon supplies images for the transform
 * types.
 */
package org.talend.transform.views.content;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.AbstractRepositoryContentHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.transform.views.images.ADMImages;
import org.talend.transform.views.model.transform.MapsItem;
import org.talend.transform.views.model.transform.TransformPackage;
import org.talend.transform.views.node.TransformRepositoryNodeType;

public class TransformRepositoryContentHandler extends AbstractRepositoryContentHandler {

    @Override
    public ERepositoryObjectType getRepositoryObjectType(Item item) {
        EClass eClass = item.eClass();
        // Only classes declared in the transform package are recognized; every other item yields
        // null.
        if (eClass.eContainer() == TransformPackage.eINSTANCE) {
            if (eClass == TransformPackage.Literals.MAPS_ITEM) {
                return getMapItemType((MapsItem) item);
            } else if (eClass == TransformPackage.Literals.STRUCTURES_ITEM) {
                return TransformRepositoryNodeType.STRUCTURES;
            } else if (eClass == TransformPackage.Literals.NAMESPACE_ITEM) {
                return TransformRepositoryNodeType.NAMESPACES;
            } else if (eClass == TransformPackage.Literals.SAMPLE_DATA_ITEM) {
                return TransformRepositoryNodeType.SAMPLE_DATA;
            } else if (eClass == TransformPackage.Literals.REPORT_ITEM) {
                return TransformRepositoryNodeType.REPORTS;
            } else if (eClass == TransformPackage.Literals.HDATABASE_ITEM) {
                return TransformRepositoryNodeType.DATABASES;
            }
        }
        return null;
    }

    protected ERepositoryObjectType getMapItemType(MapsItem mapsItem) {
        String fileExtension = mapsItem.getFileExtension();
        // Only the "dsqlmap" extension selects DSQL_MAPS; any other extension, including null,
        // gives MAPS.
        if ("dsqlmap".equals(fileExtension)) {
            return TransformRepositoryNodeType.DSQL_MAPS;
        }
        return TransformRepositoryNodeType.MAPS;
    }

    @Override
    public Resource create(IProject project, Item item, int classifierID, IPath path) throws PersistenceException {
        ERepositoryObjectType repositoryObjectType = getRepositoryObjectType(item);
        if (repositoryObjectType != null) {
            XmiResourceManager xmiResourceManager = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                    .getResourceManager();
            Resource itemResource = xmiResourceManager.createItemResource(project, item, path, repositoryObjectType, true);
            itemResource.getContents().add(((FileItem) item).getContent());
            return itemResource;
        }
        return null;
    }

    @Override
    public Resource save(Item item) throws PersistenceException {
        ERepositoryObjectType repositoryObjectType = getRepositoryObjectType(item);
        if (repositoryObjectType != null) {
            XmiResourceManager xmiResourceManager = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                    .getResourceManager();
            // The resource contents are cleared before the current content is added, so a save
            // replaces the old content instead of appending to it.
            Resource itemResource = xmiResourceManager.getItemResource(item);
            itemResource.getContents().clear();
            itemResource.getContents().add(((FileItem) item).getContent());
            return itemResource;
        }
        return null;
    }

    @Override
    public Item createNewItem(ERepositoryObjectType type) {
        // No new items are created from a type here, and isRepObjType below claims no types.
        return null;
    }

    @Override
    public boolean isRepObjType(ERepositoryObjectType type) {
        return false;
    }

    @Override
    public URI getReferenceFileURI(Item item, String extension) {
        EClass eClass = item.eClass();
        if (eClass.eContainer() == TransformPackage.eINSTANCE) {
            URI itemUri = item.eResource().getURI();
            URI trimSegments = itemUri.trimSegments(1);
            IPath refPath = URIHelper.convert(trimSegments);
            trimSegments = URIHelper.convert(refPath.append(item.getProperty().getLabel()));
            trimSegments = trimSegments.appendFileExtension(extension);
            return trimSegments;
        }
        return null;
    }

    @Override
    public IImage getIcon(ERepositoryObjectType type) {
        if (type == TransformRepositoryNodeType.STANDARD_REFERENCE) {
            return ADMImages.FOLDER;
        } else if (type == TransformRepositoryNodeType.MAPS) {
            return ADMImages.Maps;
        } else if (type == TransformRepositoryNodeType.DSQL_MAPS) {
            return ADMImages.DsqlMaps;
        } else if (type == TransformRepositoryNodeType.STRUCTURES) {
            return ADMImages.Structures;
        } else if (type == TransformRepositoryNodeType.NAMESPACES) {
            return ADMImages.NamespacesContainer;
        } else if (type == TransformRepositoryNodeType.DATABASES) {
            return ADMImages.Database;
        }
        return super.getIcon(type);
    }
}
