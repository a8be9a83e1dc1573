// Stand-in for the host's IO configuration exporters: the properties of a database node of a project ("/project/Databases/name") known to the host runtime
package com.valtano.transform.ioconfig;

import java.util.Properties;

import org.talend.transform.dsql.config.DatabasePropertiesProvider;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.editor.Editor;

public class ProjectDatabasePropertiesProvider implements DatabasePropertiesProvider {

    /**
     * Null when the project has no such database.
     */
    @Override
    public Properties getDatabaseProperties(String projectId, String databaseId) {
        BaseMainNode node = Editor.getOrCreateEditor().getRuntime()
                .findMainNodeFullPath("/" + projectId + "/Databases/" + databaseId, 0);
        return node instanceof DatabaseNode ? ((DatabaseNode) node).toProperties() : null;
    }
}
