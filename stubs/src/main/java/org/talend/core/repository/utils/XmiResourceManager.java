// Stand-in for the host studio's XmiResourceManager (org.talend.core.repository.utils): the EMF resources of the
// repository. A project is described by its "talend.project" file; an item by a "<label>_<version>.properties"
// resource (property, item, state) and an "<label>_<version>.item" resource (its content), in the folder of its
// type in the project; a file item with a file extension keeps its content as the file "<label>.<extension>" itself.
package org.talend.core.repository.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ByteArray;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;

public class XmiResourceManager {

    public static final String PROJECT_FILENAME = "talend.project"; //$NON-NLS-1$

    public static final String PROPERTIES_EXTENSION = "properties"; //$NON-NLS-1$

    public static final String ITEM_EXTENSION = "item"; //$NON-NLS-1$

    private final ResourceSet resourceSet = new ResourceSetImpl();

    public XmiResourceManager() {
        XMIResourceFactoryImpl xmi = new XMIResourceFactoryImpl();
        // the repository's own files are XMI; any other file is the plain content of a file item
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(Resource.Factory.Registry.DEFAULT_EXTENSION,
                (Resource.Factory) uri -> PROPERTIES_EXTENSION.equals(uri.fileExtension())
                        || ITEM_EXTENSION.equals(uri.fileExtension()) || "project".equals(uri.fileExtension()) //$NON-NLS-1$
                                ? xmi.createResource(uri) : new ByteArrayResource(uri));
        resourceSet.getPackageRegistry().put(PropertiesPackage.eNS_URI, PropertiesPackage.eINSTANCE);
        // features of the stored files that this model does not have are kept aside, not refused
        resourceSet.getLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
    }

    public ResourceSet getResourceSet() {
        return resourceSet;
    }

    public String getProjectFilename() {
        return PROJECT_FILENAME;
    }

    public Project loadProject(IProject project) throws PersistenceException {
        try {
            URI uri = URIHelper.convert(project.getFullPath().append(PROJECT_FILENAME));
            Resource resource = resourceSet.getResource(uri, true);
            return (Project) EcoreUtil.getObjectByType(resource.getContents(), PropertiesPackage.eINSTANCE.getProject());
        } catch (RuntimeException e) {
            throw new PersistenceException(e);
        }
    }

    public Resource createPropertyResource(IProject project, Item item, IPath path, ERepositoryObjectType type) {
        return createResource(itemPath(project, item, path, type).addFileExtension(PROPERTIES_EXTENSION));
    }

    public Resource createItemResource(IProject project, Item item, IPath path, ERepositoryObjectType type,
            boolean byteArrayResource) {
        if (byteArrayResource && isReferenceFileItem(item)) {
            return createResource(itemPath(project, item, path, type).removeLastSegments(1)
                    .append(item.getProperty().getLabel()).addFileExtension(item.getFileExtension()));
        }
        return createResource(itemPath(project, item, path, type).addFileExtension(ITEM_EXTENSION));
    }

    private static boolean isReferenceFileItem(Item item) {
        return item instanceof FileItem && item.getFileExtension() != null && !item.getFileExtension().isEmpty();
    }

    /** The resource holding the item's content, next to its property resource. */
    public Resource getItemResource(Item item) {
        Resource propertyResource = item.getProperty() == null ? null : item.getProperty().eResource();
        if (propertyResource == null) {
            return null;
        }
        URI uri = isReferenceFileItem(item)
                ? propertyResource.getURI().trimSegments(1).appendSegment(item.getProperty().getLabel())
                        .appendFileExtension(item.getFileExtension())
                : propertyResource.getURI().trimFileExtension().appendFileExtension(ITEM_EXTENSION);
        Resource resource = resourceSet.getResource(uri, false);
        return resource != null ? resource : resourceSet.createResource(uri);
    }

    public void saveResource(EObject object) throws PersistenceException {
        try {
            if (object.eResource() != null) {
                // the session's user (a property's author) is in no resource here: it is left out
                object.eResource().save(Map.of(XMLResource.OPTION_PROCESS_DANGLING_HREF,
                        XMLResource.OPTION_PROCESS_DANGLING_HREF_DISCARD));
            }
        } catch (IOException | RuntimeException e) {
            throw new PersistenceException(e);
        }
    }

    private Resource createResource(IPath path) {
        URI uri = URIHelper.convert(path);
        Resource resource = resourceSet.getResource(uri, false);
        if (resource == null) {
            resource = resourceSet.createResource(uri);
        }
        resource.getContents().clear();
        return resource;
    }

    private static IPath itemPath(IProject project, Item item, IPath path, ERepositoryObjectType type) {
        Property property = item.getProperty();
        IPath folder = project.getFullPath();
        if (type != null && type.getFolder() != null) {
            folder = folder.append(type.getFolder());
        }
        return folder.append(path == null ? Path.EMPTY : path).append(property.getLabel() + "_" + property.getVersion()); //$NON-NLS-1$
    }

    /** The content of a file item as the plain bytes of its file. */
    private static final class ByteArrayResource extends ResourceImpl {

        ByteArrayResource(URI uri) {
            super(uri);
        }

        @Override
        protected void doSave(OutputStream out, Map<?, ?> options) throws IOException {
            if (!getContents().isEmpty() && ((ByteArray) getContents().get(0)).getInnerContent() != null) {
                out.write(((ByteArray) getContents().get(0)).getInnerContent());
            }
        }

        @Override
        protected void doLoad(InputStream in, Map<?, ?> options) throws IOException {
            ByteArray content = PropertiesFactory.eINSTANCE.createByteArray();
            content.setInnerContent(in.readAllBytes());
            getContents().add(content);
        }
    }
}
