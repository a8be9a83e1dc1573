// Stand-in for the host studio's IODataComponent (org.talend.core.model.components): a schema change on a connection,
// with the columns added and removed.
package org.talend.core.model.components;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;

public class IODataComponent {

    private final IConnection connection;

    private final IMetadataTable table;

    /** A change of the schema of this connection to the given table. */
    public IODataComponent(IConnection connection, IMetadataTable table) {
        this.connection = connection;
        this.table = table;
    }

    public IConnection getConnection() {
        return connection;
    }

    public IMetadataTable getTable() {
        return table;
    }

    /** The columns of the new table that the connection's schema does not have. */
    public List<IMetadataColumn> getNewMetadataColumns() {
        return missing(table, connection == null ? null : connection.getMetadataTable());
    }

    /** The columns of the connection's schema that the new table does not have. */
    public List<IMetadataColumn> getRemoveMetadataColumns() {
        return missing(connection == null ? null : connection.getMetadataTable(), table);
    }

    private static List<IMetadataColumn> missing(IMetadataTable from, IMetadataTable in) {
        List<IMetadataColumn> result = new ArrayList<>();
        if (from != null) {
            for (IMetadataColumn column : from.getListColumns()) {
                if (in == null || in.getColumn(column.getLabel()) == null) {
                    result.add(column);
                }
            }
        }
        return result;
    }
}
