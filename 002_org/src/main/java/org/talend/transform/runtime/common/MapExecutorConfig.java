/*
 * Gathers what a map executor needs from classpath resources under one folder: the input and
 * output I/O settings, the XQuery text from transform.xquery, and an optional follow-on map
 * configuration. The folder-based constructors load all four eagerly and pass them to the value
 * constructor. Any wrapped read failure therefore surfaces as ExecutorConfigException during
 * construction. After construction the fields are final, and the getters only return what was
 * loaded.
 */
package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.io.utils.ClassPathUtils;

public class MapExecutorConfig extends ExecutorIOConfig {

    /*
     * file names
     */
    /* file names XQuery source */
    public final static String XQUERY_SOURCE = "transform.xquery";
    public final static String NEXT_MAP_SCHEMA_FILE_NAME = "nextmapconfig.avsc";
    public final static String NEXT_MAP_PROPERTIES_CONFIG = "nextmapprops.json";

    private final IOConfig _inConfig;

    private final IOConfig _outConfig;

    private final String _xquery;

    /**
     * Null when the folder has no nextmapprops.json resource.
     */
    private final NextMapConfig _nextMapConfig;

    /**
     * Creates new Map executor configuration from the default property folder
     *
     * @param cl Classloader with resources project properties
     */
    public
    MapExecutorConfig(final ClassLoader cl) {
        // A null folder makes every resource resolve directly under __tdm.
        this(cl, (String) null);
    }

    /**
     * Creates new Map executor configuration from map location
     *
     * @param cl Classloader with resources project properties
     * @param projectName project of the map
     * @param relativeMapPath relative path to map
     */
    public
    MapExecutorConfig(final ClassLoader cl, final String projectName, final String relativeMapPath) {
        // The location's string form becomes the folder name, so it resolves under __tdm unless it
        // begins with a slash.
        this(cl, new MapLocation(projectName, relativeMapPath).toString());
    }

    /**
     * Creates new Map executor configuration from map property folder
     *
     * @param folderName the host folder/properties folder
     */
    public
    MapExecutorConfig(final ClassLoader cl, final String folderName) {
        // Arguments load in this order: input properties, output properties, XQuery, then the
        // next-map config; each properties load reads the folder's schema resource again.
        this(getIOProps(cl, folderName, ExecutorIOConfig.INPUT), getIOProps(cl, folderName, ExecutorIOConfig.OUTPUT), getXQuery(cl, folderName), getNextMapConfig(cl, folderName));
    }

    public
    MapExecutorConfig(final IOConfig inProps, final IOConfig outProps, final String xquery, final NextMapConfig nextMapConfig) {
        _inConfig = inProps;
        _outConfig = outProps;
        _xquery = xquery;
        _nextMapConfig = nextMapConfig;
    }

    /* loading of map configuration elements */

    private
    static String getXQuery(final ClassLoader cl, final String folderName) {
        try {
            // Reads the query text with the shared UTF-8 charset, and wraps any IOException.
            return ClassPathUtils.getAsString(cl, getConfigResourcePath(folderName, XQUERY_SOURCE), ExecutorIOConfig.CONFIG_CHARSET);
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    private
    static NextMapConfig getNextMapConfig(final ClassLoader cl, final String folderName) {
        try {
            final String configFileName = getConfigResourcePath(folderName, NEXT_MAP_PROPERTIES_CONFIG);
            final InputStream is = cl.getResourceAsStream(configFileName);
            // The next-map properties file is optional: when it is absent the method returns null
            // rather than throwing.
            if (is == null) {
                return null;
            }

            final Schema readSchema = NextMapConfig.getClassSchema();
            final Schema writeSchema;
            try {
                // With no nextmapconfig.avsc, the writer schema falls back to NextMapConfig's own
                // schema, so the two schemas passed below are then the same.
                writeSchema = getConfigSchema(cl, folderName, NEXT_MAP_SCHEMA_FILE_NAME, readSchema);
            } catch (RuntimeException e) {
                // Closes the already opened stream before rethrowing, because deserializeAndClose
                // below is never reached on this path.
                is.close();
                throw e;
            }

            return (NextMapConfig) ConfigSerDe.deserializeAndClose(writeSchema, readSchema, is);
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    public
    IOConfig getInConfig() {
        return _inConfig;
    }

    public
    IOConfig getOutConfig() {
        return _outConfig;
    }

    public
    String getXquery() {
        return _xquery;
    }

    public
    NextMapConfig getNextMapConfig() {
        return _nextMapConfig;
    };


    @Override
    public
    String toString() {
        // Blocks are printed in a fixed order, each framed by dashed lines; the next-map block
        // appears only when one was loaded.
        final StringBuilder sb = new StringBuilder();
        sb.append("Map executor configuration").append("\n");
        sb.append("Input Configuration Config:").append("\n").append("--------------------------------").append("\n");
        sb.append(_inConfig);
        sb.append("--------------------------------").append("\n");
        sb.append("");
        sb.append("Output Configuration Config:").append("\n").append("--------------------------------").append("\n");
        sb.append(_outConfig);
        sb.append("--------------------------------").append("\n");
        sb.append("\n");
        sb.append("XQuery source code").append("\n").append("--------------------------------").append("\n");
        sb.append(_xquery);
        sb.append("--------------------------------").append("\n");
        if (_nextMapConfig != null) {
            sb.append("\n");
            sb.append("New map").append("\n").append("--------------------------------").append("\n");
            sb.append(_nextMapConfig);
            sb.append("--------------------------------").append("\n");
        }
        return sb.toString();
    }

}
