// Stand-in for the host studio's PropertiesFactory (org.talend.core.model.properties): makes items and properties.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EFactory;
import org.talend.core.model.properties.impl.PropertiesFactoryImpl;

public interface PropertiesFactory extends EFactory {

    PropertiesFactory eINSTANCE = PropertiesFactoryImpl.init();

    Project createProject();

    ProjectReference createProjectReference();

    User createUser();

    Property createProperty();

    ItemState createItemState();

    ByteArray createByteArray();

    FolderItem createFolderItem();

    ConnectionItem createConnectionItem();

    ConnectionItem createGenericSchemaConnectionItem();

    DatabaseConnectionItem createDatabaseConnectionItem();

    ProcessItem createProcessItem();

    JobletProcessItem createJobletProcessItem();
}
