/*
 * Runs a DSQL script as a map, reading input through a SAX reader and writing output through a SAX
 * ContentHandler. setUp or createExecutorConfig builds a DSQLMapExecutorConfig holding the input
 * and output IO configs, next-map config and script text, and prepares the shared database
 * executor. execute looks that config up by map location, bundles schemas, root names, writer,
 * status handler and command settings into runner parameters, and hands a DSQLScriptMavroRunner
 * wrapped in a DSQLMapScriptHandler to the reader. executeToStream wraps execute in a pipe
 * producer so the output can be read as an InputStream, and close releases the database executor.
 */
package org.talend.transform.runtime.dsql;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.DsqlSaxIO;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.io.utils.PipeStreamUtils;
import org.talend.transform.runtime.base.map.executor.MapExecutionDatabase;
import org.talend.transform.runtime.base.map.executor.MapExecutorBase;
import org.talend.transform.runtime.base.map.executor.OutputStreamCallback;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ResourceLocation;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DSQLMapExecutor extends MapExecutorBase<DSQLMapExecutor, DSQLMapExecutorConfig> implements MapExecutor,
        Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(DSQLMapExecutor.class);

    /**
     * One database executor per instance, shared by every execute call and passed into each
     * runner's parameters; it is configured by setUp or createExecutorConfig and released only by
     * close.
     */
    private MapExecutionDatabase _databaseExecutor = new MapExecutionDatabase();

    public DSQLMapExecutor() {
        LOG.debug(Messages.getMessage("DSQLMapExecutor.Greetings", getVersion()));
    }

    /**
     * Hands the base class a new config built from the given IO configs, next-map config and
     * script. Database properties are applied only when non-null and non-empty, so an empty map
     * leaves the database executor as it was. Returns this instance for chaining.
     */
    public MapExecutor setUp(String mapInstanceId, MapLocation mapLocation, IOConfig inProps, IOConfig outProps,
            Map<String, Properties> databaseProperties, NextMapConfig nextMapConfig, String dsql) {
        super.setUp(mapInstanceId, mapLocation, new DSQLMapExecutorConfig(inProps, outProps, nextMapConfig, dsql));

        if (databaseProperties != null && !databaseProperties.isEmpty()) {
            _databaseExecutor.setUp(databaseProperties);
        }

        return self();
    }

    /**
     * Besides building the config from the project name and path, this reconfigures the shared
     * database executor from the class loader and resource location on every call.
     */
    @Override
    public DSQLMapExecutorConfig createExecutorConfig(ClassLoader cl, ResourceLocation resourceLocation,
            MapExecutionStatus status) {
        _databaseExecutor.setUp(cl, resourceLocation);
        return new DSQLMapExecutorConfig(cl, resourceLocation.getProjectName(), resourceLocation.getPath());
    }

    @Override
    public void execute(MapExecutionCommand command, SourceXMLReader reader, ContentHandler writer) {
        try {
            MapLocation mapLocation = command.getMapLocation();
            // This assumes the config stored for this location was created by this executor,
            // through setUp or createExecutorConfig.
            DSQLMapExecutorConfig config = getExecutorConfig(mapLocation);
            // The same cache provider resolves both the input and the output schema below.
            IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(mapLocation);
            IOConfig inConfig = config.getInConfig();
            IOConfig outConfig = config.getOutConfig();

            // Routes script and SAX diagnostics for this map location into the command's execution
            // status.
            DSQLMapStatusHandler statusHandler = new DSQLMapStatusHandler(mapLocation,
                    command.getExecutionStatus());
            // The writer receives the output events, while the Java-call permission, execution
            // properties and progress monitor all come from the command rather than from the
            // stored config.
            DSQLScriptRunnerParm parms = new DSQLScriptRunnerParm().setOutputWriter(writer)
                    .setInputRootName(inConfig.getRootName()).setInputRecordSchema(inConfig.getSchema(cacheProvider))
                    .setOutputRootName(outConfig.getRootName()).setOutputRecordSchema(outConfig.getSchema(cacheProvider))
                    .setDsqlScript(config.getDSQL()).setAllowJavaCall(command.isAllowJavaCall())
                    .setExecutionProperties(command.getExecutionProperties()).setDatabaseExecutor(_databaseExecutor)
                    .setMapStatusHandler(statusHandler).setProgressMonitor(command.getProgressMonitor());
            DSQLScriptRunner runner = createDSQLScriptRunner(parms);
            DSQLMapScriptHandler scriptHandler = new DSQLMapScriptHandler(runner);
            // The script handler built around the runner receives the input events while
            // reader.parse runs, so nothing is executed before parse is called.
            reader.setContentHandler(scriptHandler);
            reader.parse();
        } catch (IOException | SAXException e) {
            // IO and SAX failures become an unchecked MapExecutionException with the same message;
            // other runtime exceptions propagate unchanged.
            throw new MapExecutionException(e.getMessage(), e);
        }
    }

    private DSQLScriptRunner createDSQLScriptRunner(DSQLScriptRunnerParm parms) {
        // The Mavro-based runner is the only runner this executor creates.
        return new DSQLScriptMavroRunner(parms);
    }

    @Override
    public InputStream executeToStream(MapExecutionCommand command, SourceXMLReader reader, OutputStreamCallback callback)
            throws IOException {
        // callback.starting runs first. Any exception from execute is stored through setException
        // instead of being thrown, and callback.done always runs in the finally block. A
        // MapExecutionException from done is rethrown as an IOException because the producer
        // method declares only IOException.
        return PipeStreamUtils.get(new PipeStreamUtils.PipeProducer() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void execute(OutputStream out) throws IOException {
                callback.starting();
                try {
                    DSQLMapExecutor.this.execute(command, reader, callback.getWriter(out));
                } catch (Exception e) {
                    callback.setException(e);
                } finally {
                    try {
                        callback.done();
                    } catch (MapExecutionException e) {
                        throw new IOException(e);
                    }
                }
            }
        });
    }

    @Override
    public SourceXMLReader getGenericReader(MapExecutionCommand command, IOConfig inConfig) {
        // The DSQL runtime flag is set only on readers that are DsqlSaxIO instances; other readers
        // are returned unchanged.
        SourceXMLReader genericReader = super.getGenericReader(command, inConfig);
        if (genericReader instanceof DsqlSaxIO) {
            ((DsqlSaxIO) genericReader).setUsedWithDsqlRuntime(true);
        }
        return genericReader;
    }

    @Override
    public ContentHandler getGenericWriter(MapExecutionCommand command, IOConfig outConfig) {
        ContentHandler genericWriter = super.getGenericWriter(command, outConfig);
        if (genericWriter instanceof DsqlSaxIO) {
            ((DsqlSaxIO) genericWriter).setUsedWithDsqlRuntime(true);
        }
        return genericWriter;
    }

    @Override
    protected ContentHandler getGenericWriterForStream(IOConfig outConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, OutputStream out, SaxWriterErrorHandler writerErrorHandler) {
        // Applies the same DsqlSaxIO flag to writers built for stream output as getGenericWriter
        // does.
        ContentHandler genericWriter = super.getGenericWriterForStream(outConfig, executionProperties,
                cacheProvider, out, writerErrorHandler);
        if (genericWriter instanceof DsqlSaxIO) {
            ((DsqlSaxIO) genericWriter).setUsedWithDsqlRuntime(true);
        }
        return genericWriter;
    }

    @Override
    public void close() {
        _databaseExecutor.close();
    }

    /**
     * Everything an execution needs is built inside execute, so the prolog, epilog and resource
     * release hooks have no work to do.
     */
    @Override
    public void executionProlog(MapExecutionCommand command, MapExecutionStatus status) {
        // nothing to do here.
    }

    @Override
    public void executionEpilog(MapExecutionCommand command, MapExecutionStatus status) {
        // nothing to do here.
    }

    @Override
    public void freeExecutionResources(MapExecutionCommand command) {
        // nothing to do here.
    }

    @Override
    public MapExecutor createNew() {
        // Each new instance gets its own database executor, which is not set up until setUp or
        // createExecutorConfig runs.
        return new DSQLMapExecutor();
    }

    @Override
    protected DSQLMapExecutor self() {
        return this;
    }

    /**
     * Reports this executor as the DSQL runtime and not the standard one.
     */
    public boolean isStandardRuntime() {
        return false;
    }

    @Override
    public boolean isDSQLRuntime() {
        return true;
    }
}
