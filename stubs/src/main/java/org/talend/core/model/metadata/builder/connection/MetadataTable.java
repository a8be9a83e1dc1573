// Stand-in for the host studio's metadata MetadataTable (org.talend.core.model.metadata.builder.connection).
package org.talend.core.model.metadata.builder.connection;

import java.util.ArrayList;
import java.util.List;

import orgomg.cwm.objectmodel.core.Package;

public class MetadataTable {

    private String id;

    private String label;

    private final List<MetadataColumn> columns = new ArrayList<>();

    private Package namespace;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<MetadataColumn> getColumns() {
        return columns;
    }

    public Package getNamespace() {
        return namespace;
    }

    public void setNamespace(Package namespace) {
        this.namespace = namespace;
    }
}
