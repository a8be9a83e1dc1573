// Stand-in for the host studio's PropertiesPackageImpl (org.talend.core.model.properties.impl): builds the EMF
// classes of the repository's items and properties. Their features are kept in each object's settings, so the
// objects load and save through EMF like the host's.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.core.model.properties.ByteArray;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;

/**
 * Builds, on the first call of init(), a single frozen package and registers it under its
 * namespace URI, and every later init() call returns that same instance. The package holds only a
 * subset of the host's item classes and a few of their features, and it makes them at run time
 * instead of from generated code.
 */
public class PropertiesPackageImpl extends EPackageImpl implements PropertiesPackage {

    private static PropertiesPackageImpl instance;

    private EClass project, projectReference, user, property, itemState, item, fileItem, byteArray, folderItem,
            connectionItem, databaseConnectionItem, processItem, jobletProcessItem;

    private PropertiesPackageImpl() {
        super(eNS_URI, new PropertiesFactoryImpl());
    }

    public static synchronized PropertiesPackage init() {
        if (instance == null) {
            instance = new PropertiesPackageImpl();
            instance.build();
            instance.freeze();
            EPackage.Registry.INSTANCE.put(eNS_URI, instance);
        }
        return instance;
    }

    private void build() {
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        EcorePackage ecore = EcorePackage.eINSTANCE;
        project = eClass("Project", Project.class, false);
        projectReference = eClass("ProjectReference", ProjectReference.class, false);
        user = eClass("User", User.class, false);
        property = eClass("Property", Property.class, false);
        itemState = eClass("ItemState", ItemState.class, false);
        item = eClass("Item", Item.class, true);
        fileItem = eClass("FileItem", FileItem.class, true);
        byteArray = eClass("ByteArray", ByteArray.class, false);
        folderItem = eClass("FolderItem", FolderItem.class, false);
        connectionItem = eClass("ConnectionItem", ConnectionItem.class, false);
        databaseConnectionItem = eClass("DatabaseConnectionItem", DatabaseConnectionItem.class, false);
        processItem = eClass("ProcessItem", ProcessItem.class, false);
        jobletProcessItem = eClass("JobletProcessItem", JobletProcessItem.class, false);
        for (EClass sub : new EClass[] { fileItem, folderItem, connectionItem, processItem, jobletProcessItem }) {
            sub.getESuperTypes().add(item);
        }
        databaseConnectionItem.getESuperTypes().add(connectionItem);
        // Here GenericSchemaConnectionItem gets ConnectionItem as its instance class, unlike the
        // host, which has its own GenericSchemaConnectionItem interface for it.
        eClass("GenericSchemaConnectionItem", ConnectionItem.class, false).getESuperTypes().add(connectionItem);

        attribute(project, "label", ecore.getEString());
        attribute(project, "technicalLabel", ecore.getEString());
        attribute(project, "description", ecore.getEString());
        reference(project, "referencedProjects", projectReference, true, true);
        reference(projectReference, "referencedProject", project, false, false);
        attribute(user, "login", ecore.getEString());

        attribute(property, "id", ecore.getEString());
        attribute(property, "label", ecore.getEString());
        attribute(property, "displayName", ecore.getEString());
        attribute(property, "version", ecore.getEString());
        attribute(property, "statusCode", ecore.getEString());
        attribute(property, "modificationDate", ecore.getEDate());
        reference(property, "author", user, false, false);
        EReference propertyItem = reference(property, "item", item, false, false);

        attribute(itemState, "path", ecore.getEString());
        attribute(itemState, "deleted", ecore.getEBoolean());
        attribute(itemState, "locked", ecore.getEBoolean());

        // The order of the features of Item and FileItem is the one the plug-ins' item classes count on.
        EReference itemProperty = reference(item, "property", property, false, false);
        propertyItem.setEOpposite(itemProperty);
        itemProperty.setEOpposite(propertyItem);
        reference(item, "state", itemState, true, false);
        reference(item, "parent", ecore.getEObject(), false, false);
        reference(item, "referenceResources", ecore.getEObject(), true, true);
        attribute(item, "fileExtension", ecore.getEString());
        attribute(item, "needVersion", ecore.getEBoolean());
        attribute(fileItem, "name", ecore.getEString());
        attribute(fileItem, "extension", ecore.getEString());
        reference(fileItem, "content", byteArray, true, false);
        attribute(byteArray, "innerContent", ecore.getEByteArray());
        reference(folderItem, "children", item, false, true);

        createResource(eNS_URI);
    }

    private EClass eClass(String name, Class<?> instanceClass, boolean isAbstract) {
        EClass eClass = ecoreFactory.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(instanceClass);
        eClass.setAbstract(isAbstract);
        getEClassifiers().add(eClass);
        return eClass;
    }

    private void attribute(EClass owner, String name, EClassifier type) {
        EAttribute attribute = ecoreFactory.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        owner.getEStructuralFeatures().add(attribute);
    }

    private EReference reference(EClass owner, String name, EClass type, boolean containment, boolean many) {
        EReference reference = ecoreFactory.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(containment);
        reference.setUpperBound(many ? -1 : 1);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }

    @Override
    public EClass getProject() {
        return project;
    }

    @Override
    public EClass getProjectReference() {
        return projectReference;
    }

    @Override
    public EClass getUser() {
        return user;
    }

    @Override
    public EClass getProperty() {
        return property;
    }

    @Override
    public EClass getItemState() {
        return itemState;
    }

    @Override
    public EClass getItem() {
        return item;
    }

    @Override
    public EClass getFileItem() {
        return fileItem;
    }

    @Override
    public EClass getByteArray() {
        return byteArray;
    }

    @Override
    public EClass getFolderItem() {
        return folderItem;
    }

    @Override
    public EClass getConnectionItem() {
        return connectionItem;
    }

    @Override
    public EClass getDatabaseConnectionItem() {
        return databaseConnectionItem;
    }

    @Override
    public EClass getProcessItem() {
        return processItem;
    }

    @Override
    public EClass getJobletProcessItem() {
        return jobletProcessItem;
    }
}
