package org.talend.transform.runtime.dsql;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.runtime.base.map.executor.MapExecutorConfigBase;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.lib.ExecutorConfigException;

/**
 * The configuration of a DSQL map: its input and output configurations, the map chained after it
 * and its DSQL script. An exported map keeps them in its folder {@code __tdm/<project>/Maps/<map>/}:
 * {@code inprops.json}, {@code outprops.json}, {@code nextmapprops.json} (optional) and
 * {@code transform.dsql}.
 */
public class DSQLMapExecutorConfig extends MapExecutorConfigBase {

	/** The DSQL script of an exported map. */
	public static final String DSQL_SOURCE = "transform.dsql";

	private final IOConfig _inConfig;
	private final IOConfig _outConfig;
	private final NextMapConfig _nextMapConfig;
	private final String _dsql;

	public DSQLMapExecutorConfig(IOConfig inConfig, IOConfig outConfig, NextMapConfig nextMapConfig, String dsql) {
		_inConfig = inConfig;
		_outConfig = outConfig;
		_nextMapConfig = nextMapConfig;
		_dsql = dsql;
	}

	/**
	 * Reads the configuration of an exported map from the class path.
	 */
	public DSQLMapExecutorConfig(ClassLoader cl, String projectName, String relativeMapPath) {
		this(cl, new MapLocation(projectName, relativeMapPath).getMapPath());
	}

	private DSQLMapExecutorConfig(ClassLoader cl, String folder) {
		this(getIOProps(cl, folder, INPUT), getIOProps(cl, folder, OUTPUT), getNextMapConfig(cl, folder),
				getDSQL(cl, folder));
	}

	private static String getDSQL(ClassLoader cl, String folder) {
		try {
			return ClassPathUtils.getAsString(cl, getConfigResourcePath(folder, DSQL_SOURCE), CONFIG_CHARSET);
		} catch (IOException e) {
			throw new ExecutorConfigException(e);
		}
	}

	private static NextMapConfig getNextMapConfig(ClassLoader cl, String folder) {
		InputStream is = cl.getResourceAsStream(getConfigResourcePath(folder, "nextmapprops.json"));
		if (is == null) {
			return null;
		}
		try {
			Schema readSchema = NextMapConfig.getClassSchema();
			Schema writeSchema;
			try {
				writeSchema = getConfigSchema(cl, folder, "nextmapconfig.avsc", readSchema);
			} catch (RuntimeException e) {
				is.close();
				throw e;
			}
			return ConfigSerDe.deserializeAndClose(NextMapConfig.class, writeSchema, readSchema, is);
		} catch (IOException e) {
			throw new ExecutorConfigException(e);
		}
	}

	@Override
	public IOConfig getInConfig() {
		return _inConfig;
	}

	@Override
	public IOConfig getOutConfig() {
		return _outConfig;
	}

	@Override
	public NextMapConfig getNextMapConfig() {
		return _nextMapConfig;
	}

	public String getDSQL() {
		return _dsql;
	}

	@Override
	public String toString() {
		return "DSQL map executor configuration\nInput configuration:\n" + _inConfig + "\nOutput configuration:\n"
				+ _outConfig + "\nDSQL script:\n" + _dsql;
	}
}
