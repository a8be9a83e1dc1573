// Stand-in for the host studio's IMetadataTable (org.talend.core.model.metadata): the schema of a connection.
package org.talend.core.model.metadata;

import java.util.List;

public interface IMetadataTable {

    String getTableName();

    String getLabel();

    List<IMetadataColumn> getListColumns();

    default IMetadataColumn getColumn(String label) {
        for (IMetadataColumn column : getListColumns()) {
            if (column.getLabel().equals(label)) {
                return column;
            }
        }
        return null;
    }
}
