/*
 * Gives a representation configuration and an Avro schema for a registration stream key and
 * element IO config; implementers must supply getConfiguration and one schema method.
 */
package org.talend.transform.io.config;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;

public interface IOConfigCacheProvider {

    RepConfiguration getConfiguration(String registrationStreamKey, ElementIOConfig elementIOConfig);
    
    /**
     * Implement this or {@link #getSchemaFromConfig}; each defaults to the other.
     */
    default Schema getSchema(String registrationStreamKey, ElementIOConfig elementIOConfig) {
        // If neither schema method is overridden, the two defaults call each other until the stack
        // overflows.
        return getSchemaFromConfig(registrationStreamKey, elementIOConfig);
    }

    default Schema getSchemaFromConfig(String registrationStreamKey, ElementIOConfig elementIOConfig) {
        return getSchema(registrationStreamKey, elementIOConfig);
    }
}
