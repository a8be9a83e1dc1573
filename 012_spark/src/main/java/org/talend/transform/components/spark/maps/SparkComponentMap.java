package org.talend.transform.components.spark.maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;

/**
 * A wrapper class for methods needed to maintain and display components and their connected maps.
 *
 * @param <M>
 */
public interface SparkComponentMap<M> extends ComponentMap<M> {

    /**
     * @return the amount of lines to skip
     */
    public int getInputSkipLines();

    /**
     * Get the header of the output CSV file
     *
     * @return the Output header or null
     */
    public String getCSVOutputHeader();

    /**
     * Returns the root schema as a String for the specified connection type, or an empty String or null if there isn't
     * a schema for the type.
     *
     * @param type
     * @return a string of the root schema, an empty string or null
     * @throws IOException
     */
    public String getRootSchema(ConnectionType type) throws IOException;

    /**
     * @param type
     * @param reps
     * @return a list of paths of the specified map elements of the passed type or an empty list if no map elements
     *         were found
     */
    public List<String> getMapElemPaths(ConnectionType type, String... reps);

    /**
     * @param type
     * @return a map of the sub schemas of the Avro elements of the specified type, keyed by element path
     * @throws IOException
     */
    public Map<String, String> getAvroMapElemsToSchemaString(ConnectionType type) throws IOException;

    /**
     * @return whether the storage level selector should be displayed
     */
    public boolean isShowStorageLevel();
}
