/*
 * Supplies map-building SAX writers. getConfiguration returns null, and getWriter accepts only an
 * ObjectResult target, wrapping it in a new HashMapSaxWriter built from the given schema; the
 * configuration and execution properties passed in are not used.
 */
package org.talend.transform.io.hashmap;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;

public class HashMapSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return null;
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties, Result result) {
        if (result instanceof ObjectResult) {
            return new HashMapSaxWriter(schema, (ObjectResult) result);
        } else {
            // Any other Result type, such as a stream or DOM result, is rejected with an
            // IOConfigException.
            throw new IOConfigException("HashMapSaxWriter supports only Object Result");
        }
    }

}
