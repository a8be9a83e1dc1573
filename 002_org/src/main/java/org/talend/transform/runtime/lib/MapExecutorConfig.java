package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.runtime.common.MapLocation;

/**
 * Configuration serialization and deserialization for map executor
 */
public class MapExecutorConfig extends ExecutorIOConfig {
	/**
	 * All four parts are fixed at construction. Only the next-map configuration may be null, which
	 * means no cascading map.
	 */
	private final IOConfig _inConfig;
	private final IOConfig _outConfig;
	private final String _xquery;
	private final NextMapConfig _nextMapConfig;

	/** XQuery source filename */
	public static final String XQUERY_SOURCE = "transform.xquery";

	/** Filename of the avro schema of the nextmap configuration */
	public static final String NEXT_MAP_SCHEMA_FILE_NAME = "nextmapconfig.avsc";

	/** Filename for the nextmap configuration (avro) */
	public static final String NEXT_MAP_PROPERTIES_CONFIG = "nextmapprops.json";

	/**
	 * Constructs the map configuration from resource that is inside the same class path.
	 */
	public MapExecutorConfig(ClassLoader cl) {
		// A null folder reads resources directly under "__tdm".
		this(cl, null);
	}

	/**
	 * Constructs the map configuration from resource that is inside the same class path.
	 */
	public MapExecutorConfig(ClassLoader cl, String projectName, String relativeMapPath) {
		// The folder is MapLocation's map path, which is then placed under "__tdm" unless it
		// starts with '/'.
		this(cl, new MapLocation(projectName, relativeMapPath).getMapPath());
	}

	/**
	 * Constructs the map configuration from resource that is inside the same class path.
	 */
	public MapExecutorConfig(ClassLoader cl, String folderName) {
		// Reads the input config, output config, XQuery source and next-map config from one
		// folder, in that order. An IOException from any of them surfaces as
		// ExecutorConfigException.
		this(getIOProps(cl, folderName, INPUT), getIOProps(cl, folderName, OUTPUT), getXQuery(cl,
				folderName), getNextMapConfig(cl, folderName));
	}

	/**
	 * Constructor
	 */
	public MapExecutorConfig(IOConfig inProps, IOConfig outProps, String xquery,
			NextMapConfig nextMapConfig) {
		_inConfig = inProps;
		_outConfig = outProps;
		_xquery = xquery;
		_nextMapConfig = nextMapConfig;
	}

	/**
	 * Get XQuery string
	 */
	private static String getXQuery(ClassLoader cl, String folderName) {
		try {
			return ClassPathUtils.getAsString(cl, getConfigResourcePath(folderName, XQUERY_SOURCE),
					CONFIG_CHARSET);
		} catch (IOException e) {
			throw new ExecutorConfigException(e);
		}
	}

	/**
	 * Get next map configuration
	 */
	private static NextMapConfig getNextMapConfig(ClassLoader cl, String folderName) {
		try {
			String configFileName = getConfigResourcePath(folderName, NEXT_MAP_PROPERTIES_CONFIG);
			InputStream is = cl.getResourceAsStream(configFileName);
			// Without nextmapprops.json no next map runs, and null is returned.
			if (is == null) {
				return null;
			}
			// The data is decoded with the writer schema from nextmapconfig.avsc, or the class
			// schema if absent. It is then resolved into the current class schema, so Avro schema
			// resolution bridges the differences.
			Schema readSchema = NextMapConfig.getClassSchema();
			Schema writeSchema;
			try {
				writeSchema = getConfigSchema(cl, folderName, NEXT_MAP_SCHEMA_FILE_NAME,
						readSchema);
			} catch (RuntimeException e) {
				is.close();
				throw e;
			}
			return ConfigSerDe.deserializeAndClose(NextMapConfig.class, writeSchema, readSchema, is);
		} catch (IOException e) {
			throw new ExecutorConfigException(e);
		}
	}

	/**
	 * Get input configuration
	 */
	public IOConfig getInConfig() {
		return _inConfig;
	}

	/**
	 * Get output configuration
	 */
	public IOConfig getOutConfig() {
		return _outConfig;
	}

	/**
	 * Get xquery source code string
	 */
	public String getXquery() {
		return _xquery;
	}

	/**
	 * Gets the properties for cascading next map execution
	 */
	public NextMapConfig getNextMapConfig() {
		return _nextMapConfig;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Map executor configuration\n");
		sb.append("Input Configuration Config:\n");
		sb.append("--------------------------------\n");
		sb.append(_inConfig);
		sb.append("--------------------------------\n");
		sb.append("");
		sb.append("Output Configuration Config:\n");
		sb.append("--------------------------------\n");
		sb.append(_outConfig);
		sb.append("--------------------------------\n");
		sb.append("\n");
		sb.append("XQuery source code\n");
		sb.append("--------------------------------\n");
		sb.append(_xquery);
		sb.append("--------------------------------\n");
		// The next-map section is printed only when one is configured.
		if (_nextMapConfig != null) {
			sb.append("\n");
			sb.append("New map\n");
			sb.append("--------------------------------\n");
			sb.append(_nextMapConfig);
			sb.append("--------------------------------\n");
		}
		return sb.toString();
	}

}
