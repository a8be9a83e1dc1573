/*
 * Contract for obtaining the Avro schema that describes an element's I/O configuration.
 */
package org.talend.transform.io.config;

import org.apache.avro.Schema;

public interface IOConfigSchemaProvider {

    Schema getSchema(ElementIOConfig elemIOConfig);
}
