// Stand-in for the host's core editor services: the database connections of the studio, as the host's database nodes
package com.valtano.transform;

import java.util.List;

import com.valtano.transform.db.DatabaseNode;

public interface StudioDatabaseConnectionProvider {

    List<DatabaseNode> getAllConnection();
}
