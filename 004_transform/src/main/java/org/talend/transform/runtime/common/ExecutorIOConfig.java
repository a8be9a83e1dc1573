/*
 * Loads an executor's input or output IO configuration from resources under a folder, using the
 * given class loader. getIOProps resolves the properties file name, gets the schema from
 * getConfigSchema and passes both to IOConfigSerDe. getConfigSchema parses ioconfig.avsc when that
 * resource exists and otherwise uses IOConfig's class schema. Any IOException is rethrown as
 * ExecutorConfigException.
 */
package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigSerDe;

public class ExecutorIOConfig extends ExecutorConfig {

    public static final String IO_CONFIG_SCHEMA_FILE_NAME = "ioconfig.avsc";
    public static final String INPUT_PROPERTIES_CONFIG = "inprops.json";
    public static final String OUTPUT_PROPERTIES_CONFIG = "outprops.json";

    /**
     * These are the values for getIOProps's input flag: true selects inprops.json and false
     * selects outprops.json.
     */
    public static final boolean INPUT = true;
    public static final boolean OUTPUT = false;

    public static IOConfig getIOProps(ClassLoader cl, String folder, boolean input) {
        try {
            String configFileName = getConfigResourcePath(folder, input ? INPUT_PROPERTIES_CONFIG : OUTPUT_PROPERTIES_CONFIG);
            Schema writeSchema = getConfigSchema(cl, folder);
            return IOConfigSerDe.deserialize(writeSchema, cl, configFileName);
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    public static Schema getConfigSchema(ClassLoader cl, String folder) {
        try {
            String schemaFilePath = getConfigResourcePath(folder, IO_CONFIG_SCHEMA_FILE_NAME);
            // A missing resource gives null rather than an exception, which selects the built-in
            // schema. The stream is closed in finally even when parsing fails.
            InputStream is = cl.getResourceAsStream(schemaFilePath);
            if (is == null) {
                return IOConfig.getClassSchema();
            } else {
                try {
                    return new Schema.Parser().parse(is);
                } finally {
                    is.close();
                }
            }

        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }
}
