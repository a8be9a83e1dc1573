package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigSerDe;

/**
 * Configuration serialization and deserialization for map executor
 */
public class ExecutorIOConfig extends ExecutorConfig {

	/** Filename of the avro schema of the configuration */
	public static final String IO_CONFIG_SCHEMA_FILE_NAME = "ioconfig.avsc";

	/** Filename for the input configuration (avro) */
	public static final String INPUT_PROPERTIES_CONFIG = "inprops.json";

	/** Filename for the output configuration (avro) */
	public static final String OUTPUT_PROPERTIES_CONFIG = "outprops.json";

	/** Input configuration */
	public static final boolean INPUT = true;

	/** Output configuration */
	public static final boolean OUTPUT = false;

	/**
	 * Get I/O properties from serialized property file (avro)
	 */
	public static IOConfig getIOProps(ClassLoader cl, String folder, boolean input) {
		// INPUT reads inprops.json and OUTPUT reads outprops.json. Both use the writer schema
		// found in the same folder.
		try {
			String configFileName = getConfigResourcePath(folder,
					input ? INPUT_PROPERTIES_CONFIG : OUTPUT_PROPERTIES_CONFIG);
			Schema writeSchema = getConfigSchema(cl, folder);
			return IOConfigSerDe.deserialize(writeSchema, cl, configFileName);
		} catch (IOException e) {
			throw new ExecutorConfigException(e);
		}
	}

	/**
	 * Get avsc schema used in serialization of IOconfig.
	 */
	public static Schema getConfigSchema(ClassLoader cl, String folderName) {
		// IOConfig's own class schema is the fallback when ioconfig.avsc is not on the class path.
		return getConfigSchema(cl, folderName, IO_CONFIG_SCHEMA_FILE_NAME,
				IOConfig.getClassSchema());
	}

	/**
	 * Get avsc schema used by config serialization.
	 */
	public static Schema getConfigSchema(ClassLoader cl, String folderName, String schemaFileName,
			Schema defaultSchema) {
		try {
			String schemaFilePath = getConfigResourcePath(folderName, schemaFileName);
			InputStream is = cl.getResourceAsStream(schemaFilePath);
			// A missing schema resource is not an error; the given default schema is used instead.
			if (is == null) {
				return defaultSchema;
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
