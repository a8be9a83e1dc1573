// Stand-in for the host studio's metadata Connection (org.talend.core.model.metadata.builder.connection): a
// connection of the metadata repository, with the packages that hold its tables.
package org.talend.core.model.metadata.builder.connection;

import java.util.ArrayList;
import java.util.List;

import orgomg.cwm.objectmodel.core.Package;

public abstract class Connection {

    private String name;

    private final List<Package> dataPackage = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Package> getDataPackage() {
        return dataPackage;
    }
}
