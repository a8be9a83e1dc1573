// Stand-in for the host studio's ConnectionHelper (org.talend.cwm.helper): links connections and their packages.
package org.talend.cwm.helper;

import org.talend.core.model.metadata.builder.connection.Connection;

import orgomg.cwm.objectmodel.core.Package;

public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /** The package of this name and class that the connection holds, or null. */
    public static Package getPackage(String name, Connection connection, Class<? extends Package> packageClass) {
        for (Package pkg : connection.getDataPackage()) {
            if (packageClass.isInstance(pkg) && (name == null || name.equals(pkg.getName()))) {
                return pkg;
            }
        }
        return null;
    }

    public static void addPackage(Package pkg, Connection connection) {
        connection.getDataPackage().add(pkg);
        pkg.getDataManager().add(connection);
    }
}
