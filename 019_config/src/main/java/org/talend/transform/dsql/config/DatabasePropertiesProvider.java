package org.talend.transform.dsql.config;

import java.util.Properties;

/**
 * Looks up database properties by project and database Id for the map exporter.
 */
public interface DatabasePropertiesProvider {

    /**
     * Returns the {@link Properties} for the database designated by its Id and Project in parameter
     * @param projectId the database project's Id
     * @param databaseId the database's Id
     * @return a Properties object
     */
    Properties getDatabaseProperties(String projectId, String databaseId);

}
