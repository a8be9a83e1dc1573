// Stand-in for the host studio's PackageHelper (org.talend.cwm.helper): puts tables into packages.
package org.talend.cwm.helper;

import org.talend.core.model.metadata.builder.connection.MetadataTable;

import orgomg.cwm.objectmodel.core.Package;

public final class PackageHelper {

    private PackageHelper() {
    }

    public static void addMetadataTable(MetadataTable table, Package pkg) {
        pkg.getOwnedElement().add(table);
        table.setNamespace(pkg);
    }
}
