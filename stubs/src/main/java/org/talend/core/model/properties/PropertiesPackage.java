// Stand-in for the host studio's PropertiesPackage (org.talend.core.model.properties): the EMF package of the
// repository's items and properties.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.core.model.properties.impl.PropertiesPackageImpl;

public interface PropertiesPackage extends EPackage {

    String eNAME = "properties"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/properties"; //$NON-NLS-1$

    String eNS_PREFIX = "TalendProperties"; //$NON-NLS-1$

    PropertiesPackage eINSTANCE = PropertiesPackageImpl.init();

    EClass getProject();

    EClass getProjectReference();

    EClass getUser();

    EClass getProperty();

    EClass getItemState();

    EClass getItem();

    EClass getFileItem();

    EClass getByteArray();

    EClass getFolderItem();

    EClass getConnectionItem();

    EClass getDatabaseConnectionItem();

    EClass getProcessItem();

    EClass getJobletProcessItem();
}
