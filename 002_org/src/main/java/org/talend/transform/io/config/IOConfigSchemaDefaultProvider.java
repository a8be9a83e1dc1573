/*
 * Builds an Avro schema by parsing the element configuration's schema text, with a fresh parser
 * per call.
 */
package org.talend.transform.io.config;

import org.apache.avro.Schema;

public class IOConfigSchemaDefaultProvider implements IOConfigSchemaProvider {

    @Override
    public
    Schema getSchema(final ElementIOConfig elemIOConfig) {
        return new Schema.Parser().parse(elemIOConfig.getSchemaAsString());
    }

}
