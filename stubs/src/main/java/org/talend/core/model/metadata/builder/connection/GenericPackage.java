// Stand-in for the host studio's GenericPackage (org.talend.core.model.metadata.builder.connection): the package
// of a generic schema connection.
package org.talend.core.model.metadata.builder.connection;

import java.util.ArrayList;
import java.util.List;

import orgomg.cwm.objectmodel.core.Package;

public class GenericPackage implements Package {

    private String name;

    private final List<Object> ownedElement = new ArrayList<>();

    private final List<Object> dataManager = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<Object> getOwnedElement() {
        return ownedElement;
    }

    @Override
    public List<Object> getDataManager() {
        return dataManager;
    }
}
