/*
 * Tests that the transform repository content handler maps each transform item to its repository
 * type, and that a transform item survives an EMF save and load. The first test registers the
 * handler and then asks ERepositoryObjectType.getItemType for each item kind. It shows that two
 * maps items differ in type only by their file extension. The second test writes a property and a
 * maps item into one XMI file in a temporary folder, then reads the file in a separate resource
 * set and compares class, label, extension and content bytes.
 */
package org.talend.transform.views.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.properties.ByteArray;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.RepositoryContentManager;
import org.talend.transform.views.model.transform.MapsItem;
import org.talend.transform.views.model.transform.TransformFactory;
import org.talend.transform.views.model.transform.TransformPackage;

class TransformRepositoryContentHandlerTest {

    @Test
    void givesTheRepositoryTypeOfEachItemOfTheModel() {
        // Registers the handler through the static handler list before the lookups below, which
        // expect the types it supplies.
        RepositoryContentManager.getHandlers().add(new TransformRepositoryContentHandler());
        TransformFactory factory = TransformFactory.eINSTANCE;
        MapsItem dsqlMap = factory.createMapsItem();
        // This is the same item class as the fresh maps item checked next, and the "dsqlmap"
        // extension is the only difference; the expected type changes from MAPS to DSQL_MAPS.
        dsqlMap.setFileExtension("dsqlmap");

        assertEquals(ERepositoryObjectType.MAPS, ERepositoryObjectType.getItemType(factory.createMapsItem()));
        assertEquals(ERepositoryObjectType.DSQL_MAPS, ERepositoryObjectType.getItemType(dsqlMap));
        assertEquals(ERepositoryObjectType.STRUCTURES, ERepositoryObjectType.getItemType(factory.createStructuresItem()));
        assertEquals("NAMESPACES", ERepositoryObjectType.getItemType(factory.createNamespaceItem()).getType());
        assertEquals("SAMPLE_DATA", ERepositoryObjectType.getItemType(factory.createSampleDataItem()).getType());
        assertEquals("REPORTS", ERepositoryObjectType.getItemType(factory.createReportItem()).getType());
        assertEquals("DATABASES", ERepositoryObjectType.getItemType(factory.createHDatabaseItem()).getType());
        // A plain folder item is not one of the transform items, so the handler itself, called
        // directly rather than through getItemType, answers null.
        assertNull(new TransformRepositoryContentHandler().getRepositoryObjectType(PropertiesFactory.eINSTANCE.createFolderItem()));
    }

    @Test
    void storesAnItemWithItsPropertyAndContentAndReadsThemBack(@TempDir Path dir) throws Exception {
        MapsItem item = TransformFactory.eINSTANCE.createMapsItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId("m1");
        property.setLabel("orders");
        property.setItem(item);
        item.setProperty(property);
        // With "xml" rather than "dsqlmap" this is a plain map item; the check only needs the
        // extension string to come back unchanged.
        item.setFileExtension("xml");
        ByteArray content = PropertiesFactory.eINSTANCE.createByteArray();
        content.setInnerContent("<map/>".getBytes());
        item.setContent(content);

        ResourceSet set = new ResourceSetImpl();
        // The "*" key sends every extension, ".properties" included, to the XMI factory, so
        // createResource gives an XMI resource whatever the file name.
        set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        URI uri = URI.createFileURI(new File(dir.toFile(), "orders_0.1.properties").getPath());
        Resource resource = set.createResource(uri);
        // The property is added before the item, so after loading the item is content index 1.
        resource.getContents().add(property);
        resource.getContents().add(item);
        resource.save(null);

        // A second resource set, so the objects are rebuilt from the file instead of coming from
        // the first set's loaded resource.
        ResourceSet other = new ResourceSetImpl();
        other.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        // Registers the transform package under its namespace URI, so that loading can create the
        // MapsItem class the file names.
        other.getPackageRegistry().put(TransformPackage.eNS_URI, TransformPackage.eINSTANCE);
        Resource read = other.getResource(uri, true);
        FileItem readItem = (FileItem) read.getContents().get(1);

        // The loaded object keeps the MAPS_ITEM class, not only the FileItem view used to read it.
        assertEquals(TransformPackage.Literals.MAPS_ITEM, readItem.eClass());
        assertEquals("orders", readItem.getProperty().getLabel());
        assertEquals("xml", readItem.getFileExtension());
        assertArrayEquals("<map/>".getBytes(), readItem.getContent().getInnerContent());
    }
}
