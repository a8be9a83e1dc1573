/*
 * Loads input or output I/O settings from classpath resources. Each load first resolves the writer
 * schema. That schema comes from ioconfig.avsc in the same folder when the file is present, or
 * else from IOConfig's own schema. The schema is then handed, with the class loader and the
 * properties path, to IOConfigSerDe. Checked I/O failures come back as ExecutorConfigException.
 */
package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigSerDe;

public class ExecutorIOConfig extends ExecutorConfig {

    public final static String IO_CONFIG_SCHEMA_FILE_NAME = "ioconfig.avsc";

    public final static String INPUT_PROPERTIES_CONFIG = "inprops.json";

    public final static String OUTPUT_PROPERTIES_CONFIG = "outprops.json";

    /**
     * Passed as the input flag of getIOProps: true selects inprops.json and false selects
     * outprops.json.
     */
    public final static boolean INPUT = true;

    public final static boolean OUTPUT = false;

    public
    static IOConfig getIOProps(final ClassLoader cl, final String folder, final boolean input) {
        try {
            final String configFileName = getConfigResourcePath(folder, input ? INPUT_PROPERTIES_CONFIG : OUTPUT_PROPERTIES_CONFIG);

            final Schema writeSchema = getConfigSchema(cl, folder);

            return IOConfigSerDe.deserialize(writeSchema, cl, configFileName);
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    public
    static Schema getConfigSchema(final ClassLoader cl, final String folderName) {
        return getConfigSchema(cl, folderName, IO_CONFIG_SCHEMA_FILE_NAME, IOConfig.getClassSchema());
    }

    public
    static Schema getConfigSchema(final ClassLoader cl, final String folderName, final String schemaFileName, final Schema defaultSchema) {
        try {
            final String schemaFilePath = getConfigResourcePath(folderName, schemaFileName);
            final InputStream is = cl.getResourceAsStream(schemaFilePath);

            // A null stream means the resource is absent, so the caller's default schema is used
            // instead of failing.
            if (is == null) {
                return defaultSchema;
            }

            try {
                return new Schema.Parser().parse(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

}
