/*
 * Runs compiled XQuery maps. setUp builds a configuration and a compiled executor once per map
 * location, and execute or executeToStream then place a SAX reader for the map's input and a SAX
 * content handler for its output around that executor. Per-location configs, executors, schemas
 * and representation configurations live in concurrent maps that every command shares; only
 * cleanUp clears them. Each run installs a fresh execution status and runtime context in a prolog
 * and removes the context in an epilog, which throws when the highest severity passes the
 * exception threshold. A map whose config names a next map runs in a chain through a temporary
 * file.
 */
package org.talend.transform.runtime.lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.CompositeSaxReader;
import org.talend.transform.io.CompositeSaxWriter;
import org.talend.transform.io.GenericSaxReader;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.RepConfigurationFactory;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.SingleSourceXMLReader;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.runtime.api.MapExecutorMidImpl;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionRuntimeContext;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.MapLocations;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;
import org.talend.transform.runtime.lib.xquery.XQueryObjectConverter;
import org.talend.transform.runtime.lib.xquery.XQueryRunException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;

/**
 * execute a map stored in sources
 *
 */
public class MapExecutorImpl extends MapExecutorMidImpl implements MapExecutor {
	
	// helper class
	public class MapExecutorIOConfigCacheProvider implements IOConfigCacheProvider {
		/**
		 * Map id followed by ':', so maps that share the outer caches get separate entries: map id
		 * m1 with element path /a gives key m1:/a.
		 */
		private final String _keyPrefix;
		
		public MapExecutorIOConfigCacheProvider(MapLocation mapLocation) {
			_keyPrefix = mapLocation.getMapId() + ":";
		}

		@Override
		public Schema getSchema(final String path, ElementIOConfig elemIOConfig) {
			// Schemas are cached per thread as well: the thread id and ':' are put before the key,
			// e.g. "m1:/a" on thread 7 gives "7:m1:/a". Each thread parses its own Schema instance.
			String threadId = Long.toString(Thread.currentThread().getId());
			// Runs the parse inside computeIfAbsent, so it happens once per key even when calls
			// overlap; the schema text is read from the element config only on that first call,
			// and later calls with the same key get the cached instance.
			return _schemas.computeIfAbsent(threadId + ":" + getKey(path),
					k -> { return new Schema.Parser().parse(elemIOConfig.getSchemaAsString()); } );
		}

		@Override
		public RepConfiguration getConfiguration(String elemPath, ElementIOConfig elemIOConfig) {
			// Unlike schemas, representation configurations are keyed without the thread id, so
			// all threads share one instance per map id and element path; it is built from the
			// schema of whichever thread asks first.
			return _repConfigs.computeIfAbsent (getKey(elemPath),
					s -> getConfigurationFunction(elemPath, elemIOConfig));
		}
		
		private RepConfiguration getConfigurationFunction(String elemPath, ElementIOConfig elemIOConfig) {
			Schema schema = getSchema(elemPath, elemIOConfig);
			// The factory class is resolved with this class's own class loader, not with the
			// thread context loader that setUpFunction uses for the map configuration.
			RepConfigurationFactory factory = IOConfigUtils.getRepConfigurationFactory(elemIOConfig, getFactoryClassLoader());
			return factory.getConfiguration(elemIOConfig, schema);
		}
		private String getKey(String elemPath) {
			return _keyPrefix + elemPath;
		}
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(MapExecutorImpl.class);
	
	private static final String VERSION_FILE_NAME = "/version.properties";
	/**
	 * 1 MiB buffer, used both when writing and when reading back the intermediary file of a
	 * chained run.
	 */
	private static final int INTERMEDIARY_FILE_BUFFER_SIZE = 1024*1024;
	/**
	 * Passed as the suffix argument of Files.createTempFile, so temporary files end in .tmp; the
	 * constant below is the prefix.
	 */
	private static final String INTERMEDIARY_FILE_PREFIX = ".tmp";
	private static final String INTERMIDIARY_FILE_NAME	= "org.talend.transform.runtime.lib";
	// map executor configuration per map location
	private Map<MapLocation, MapExecutorConfig> _configs = new ConcurrentHashMap<>();
	// xquery executor per map location
	private Map<MapLocation, XQueryExecutor> _xqueryExecutors = new ConcurrentHashMap<>();
	// map locations used, per map instance id
	private MapLocations _mapLocations = new MapLocations();
	// hold IOConfigCacheProvider caches. map id ':' element path
	private Map<String, Schema> _schemas = new ConcurrentHashMap<>();
	/**
	 * Keyed by map id, ':' and element path only, with no thread id, unlike _schemas.
	 */
	private Map<String, RepConfiguration> _repConfigs = new ConcurrentHashMap<>();
	// Execution status will throw exception if severity level is higher than exception threshold
	private volatile SeverityLevel _exceptionThreshold = null;
	
	/**
	 * getVersion is called here, so construction fails with a RuntimeException if reading the
	 * version resource raises an IOException.
	 */
	public MapExecutorImpl() {
		LOG.info(Messages.getMessage("MapExecutorImpl.Greetings", getVersion()));
	}
	
	@Override
	public MapExecutor setUp(String mapInstanceId, MapLocation mapLocation) throws MapConfigurationException {
		// super.setUp runs first. The config is then built at most once per location, so a second
		// setUp for the same location under another instance id reuses it and only records the
		// instance-to-location link. If setUpFunction throws, computeIfAbsent stores nothing and a
		// later setUp tries again.
		super.setUp(mapInstanceId, mapLocation);
	    // initialize a map executor config
		_configs.computeIfAbsent(mapLocation, s -> setUpFunction(s));
		// add to the set of map locations used
		_mapLocations.put(mapInstanceId, mapLocation);
		return this;
	}
	
	/**
	 * Builds the config with the thread context class loader and, as a side effect, compiles the
	 * map and stores the XQuery executor under the same location. The status handed to the factory
	 * is a local one that no command can reach.
	 */
	private MapExecutorConfig setUpFunction(MapLocation mapLocation) throws MapConfigurationException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Set up map: {}", mapLocation);
		}
        // a config. describes the map
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
    	MapExecutorConfig config = new MapExecutorConfig(cl, mapLocation.getProjectName(), mapLocation.getRelativePath());
    	MapExecutionStatus status = new MapExecutionStatusImpl();
    	// the compiled map is also stored per map location
    	_xqueryExecutors.put(mapLocation, MapXQueryExecutorFactory.get(config, status));
    	
    	if (LOG.isDebugEnabled()) {
    		LOG.debug("{}",config.toString());
    	}
    	return config;
	}

	@Override
	public MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation) {
		// Nothing is checked here; a location that was never set up only fails later, when execute
		// throws MapNotSetup.
		return new MapExecutionCommandImpl(this, mapLocation);
	}

	protected MapExecutionStatus execute(MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
		MapLocation mapLocation = command.getMapLocation();
		MapExecutorConfig config = _configs.get(mapLocation);
		if (config == null) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup",mapLocation));
		}
		
		// Without a next map the command runs alone; with one, its output goes through a temporary
		// file into the next map.
		NextMapConfig nextMapConfig = config.getNextMapConfig();
		if (nextMapConfig == null) {
			return executeSingle(command);
		} else {
			return executeInChain(nextMapConfig, command);
		}
	}
	
	private MapExecutionStatus executeSingle(MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
		MapLocation mapLocation = command.getMapLocation();
	    XQueryExecutor xqueryExecutor = _xqueryExecutors.get(mapLocation);
		if (command == null || xqueryExecutor == null) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup",mapLocation)); // should not occur
		}
	    
    	IOConfig inConfig = getInConfig(mapLocation);
    	// One StreamingStatus, built from the command's properties, is passed to both the reader
    	// and the writer so their streaming wrappers work on the same state.
    	StreamingStatus streamingStatus = StreamingStatus.create(command.getExecutionProperties());
		SourceXMLReader reader = getReader(command, inConfig, streamingStatus);
    	ContentHandler writer = getWriter(command, inConfig, getOutConfig(mapLocation), streamingStatus);

    	return execute(command, reader, writer, xqueryExecutor);
	}

	/**
	 * The prolog runs before the try and replaces the command's status, so the status returned is
	 * the one built for this run. Exceptions from the run become FATAL items in that status
	 * instead of being thrown; the epilog alone can throw, when the threshold is passed.
	 */
	protected MapExecutionStatus execute(MapExecutionCommand command, SourceXMLReader reader, ContentHandler writer, XQueryExecutor xqueryExecutor) throws MapExecutionException {
    	MapLocation mapLocation = command.getMapLocation();
        long startTime = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
        	LOG.debug("Execute map {}, starting at {}", mapLocation, new Date());
        }
        
        executionProlog(command, xqueryExecutor);
        
        try {
	        setReaderParams(command, reader);
	        xqueryExecutor.execute(reader, writer);
	        // When a callback is set, the command's result has to be an ObjectResult; the object
	        // it holds after the run is handed to the callback.
	        if (command.getResultCallback() != null) {
	        	ObjectResult result = (ObjectResult) command.getResult();
	        	command.getResultCallback().setResult(result.getObject());
	        }
        } catch(Exception e) {
        	reportException(command, e);
        } finally {
        	executionEpilog(command, startTime);
        }
        return command.getExecutionStatus();
	}

	private void setReaderParams(
			MapExecutionCommand command,
			SourceXMLReader reader) {
		// Only a GenericSaxReader takes the skip-lines flag from the command; other reader types
		// are left unchanged.
		if (!(reader instanceof GenericSaxReader)) {
			return;
		}
		GenericSaxReader genSaxReader = (GenericSaxReader)reader;
		genSaxReader.ignoreSkipLines(command.ignoreSkipLines());
	}
	
	protected InputStream executeToStream(MapExecutionCommand command) throws MapConfigurationException {
		MapLocation mapLocation = command.getMapLocation();
	    XQueryExecutor xqueryExecutor = _xqueryExecutors.get(mapLocation);
		if (command == null || xqueryExecutor == null) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup",mapLocation)); // should not occur
		}
		return executeToStream(command, xqueryExecutor);
	}

	/**
	 * Returns a stream the caller reads while the executor produces output. The executor drives
	 * the prolog, epilog, writer creation and error reporting through the callbacks below, so
	 * their timing is the executor's. The command's result and results are not used: the writer
	 * always writes one result into the stream the executor supplies.
	 */
	protected InputStream executeToStream(MapExecutionCommand command, XQueryExecutor xqueryExecutor) {
    	MapLocation mapLocation = command.getMapLocation();
        long startTime = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
        	LOG.debug("Execute map {} to stream, starting at {}", mapLocation, new Date());
        }
        
    	IOConfig inConfig = getInConfig(mapLocation);
    	IOConfig outConfig = getOutConfig(mapLocation);
    	// Created once and reused by every writer the callback builds, so they all work on the
    	// same shared caches.
    	IOConfigCacheProvider writerCacheProvider = new MapExecutorIOConfigCacheProvider(mapLocation);
    	Map<String, Object> executionProperties = command.getExecutionProperties();
    	StreamingStatus streamingStatus = StreamingStatus.create(executionProperties);
    	SourceXMLReader reader = getReader(command, inConfig, streamingStatus);

		try {
			return xqueryExecutor.executeToStream(reader, new XQueryExecutor.StreamCallback() {
				@Override
				public void starting() {
			    	MapExecutorImpl.this.executionProlog(command, xqueryExecutor);
				}
				
				@Override
				public void done() throws MapExecutionException {
					MapExecutorImpl.this.executionEpilog(command, startTime);
				}

				@Override
				public ContentHandler getWriter(OutputStream out) {
					return MapExecutorImpl.this.getWriterForStream(inConfig, outConfig, executionProperties, writerCacheProvider, out, streamingStatus);
				}
				
				@Override
				public void setException(Exception e) {
					MapExecutorImpl.this.reportException(command, e);					
				}
			});
		} catch (IOException e) {
			// An IOException raised while setting up the stream is rethrown as a configuration
			// exception.
			throw new MapConfigurationException(e);
		}
	}

	private void reportException(MapExecutionCommand command, Exception e) {
		// An XQueryRunException is unwrapped. With no cause, or a cause without a message, the
		// wrapper itself is recorded. A SAXParseException cause also passes its line, column and
		// system id to the item. Any other cause is recorded in place of the wrapper. Every path
		// adds a FATAL item with code 202.
		if (e instanceof XQueryRunException) {
			if (e.getCause() == null || e.getCause().getMessage() == null) { // XQuery aborted ?
				command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
			} else if (e.getCause() instanceof SAXParseException) {
				// extract line and column information if available
				SAXParseException se = (SAXParseException)e.getCause();
				StatusItem si = command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e.getCause());
				si.setLineNumber(se.getLineNumber());
				si.setColumnNumber(se.getColumnNumber());
				si.setSystemId(se.getSystemId());
				si.addDescription(200,se.getMessage());
			} else {
				command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e.getCause());
			}
		} else {
			command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
		}
	}

	// When a chained map is executed, the result of the first map
	// is temporarily stored in a file with a StreamResult, and hence not allowed to have multiple results.
	// For example:
	// - yes: map1 -> result, then map2 -> result2
	// - no: map1 -> result1, result2, then map2 -> result3
	private MapExecutionStatus executeInChain(NextMapConfig nextMapConfig, MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
		MapLocation mapLocation = command.getMapLocation();
		MapLocation nextMapLocation = new MapLocation(nextMapConfig.getProjectName(),nextMapConfig.getRelativePath());
		if (command.getResults() != null) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.CannotChainWithMultipleOutputs",
					mapLocation.getMapPath(), nextMapLocation.getMapPath()));
		}

		// The final result is swapped for a temporary-file result while the first map runs and
		// restored afterwards, so the data flows map1 -> temporary file -> map2 -> the caller's
		// result.
		Result finalResult = command.getResult();
		File intermediaryFile = intermediaryFile();
		try {
			StreamResult intermediaryResult = intermediaryResult(intermediaryFile);
			command.setResult(intermediaryResult);

			MapExecutionStatus execStatus;
			// The restore and close sit in finally so the command gets its result back even when
			// the first map throws. Closing before the next map reads is needed to flush the
			// buffered bytes into the file.
			try {
				execStatus = executeSingle(command);
			} finally {
				command.setResult(finalResult);
				closeIntermediaryResult(intermediaryResult);
			}
			// A status that is not OK stops the chain, and the next map is not run on the partial
			// file.
			if (!execStatus.isOK()) {
				return execStatus;
			}

			MapExecutionCommand nextCommand = new MapExecutionCommandImpl(this, nextMapLocation);
			// execute on the next command checks that map's own config again, so a next map that
			// names another next map chains further in the same way.
			MapExecutionStatus chainedStatus = executeChainedMap(nextCommand, intermediaryFile, finalResult);
			// restore properties if used for the next execution of the command
			command.setResult(finalResult);
			// The chained map's items are appended to the first map's status, so the caller gets
			// one status that covers both runs.
			execStatus.getStatusItems().addAll(chainedStatus.getStatusItems());

			return execStatus;
		} finally {
			// Removed now, so that no file and no exit hook entry is left per run
			if (!intermediaryFile.delete()) {
				// If the file cannot be deleted now, the JVM is asked to remove it at exit
				// instead.
				intermediaryFile.deleteOnExit();
			}
		}
	}
	
	private MapExecutionStatus executeChainedMap(MapExecutionCommand nextCommand, File intermediaryFile, Result finalResult) throws MapConfigurationException, MapExecutionException {
		// initialize a map executor config
		_configs.computeIfAbsent(nextCommand.getMapLocation(), s -> setUpFunction(s));
		// overriding of parameters from file-based intermediary result to the final result
		nextCommand.setSource(intermediarySource(intermediaryFile));
		// The next map writes to the caller's final result, not to a temporary file.
		nextCommand.setResult(finalResult);
		
		MapExecutionStatus execStatus = execute(nextCommand);
    	freeExecutionResources(nextCommand);
		
		return execStatus;			
	}

	/**
	 * Creates a new status for every run, seeded with an INFO item that carries the map path and
	 * the execution properties, and registers a runtime context built on that status.
	 * executionEpilog must run afterwards to remove the context.
	 */
	private void executionProlog(MapExecutionCommand command, XQueryObjectConverter sequenceConverter) {
    	MapLocation mapLocation = command.getMapLocation();
		MapExecutionStatus status= new MapExecutionStatusImpl();
    	StatusItem si = status.addItem(SeverityLevel.INFO, 328);
    	si.addDescription(201, Messages.getMessage("MapExecutorImpl.Map", mapLocation.getMapPath(), command.getExecutionProperties()));
    	command.setExecutionStatus(status);
    	// use the correct runtime context
        MapExecutionRuntimeContext context = new MapExecutionRuntimeContextImpl(mapLocation, status, sequenceConverter);
        context.setExecutionProperties(command.getExecutionProperties());
        MapExecutionRuntimeContextManager.set(context);
	}
	
	private void executionEpilog(MapExecutionCommand command, long startTime) throws MapExecutionException {
    	MapLocation mapLocation = command.getMapLocation();
    	if (LOG.isDebugEnabled()) {
	        long endTime = System.currentTimeMillis();
	        LOG.debug("Execute map {}, ended at {}. Elapse time: {} ms", mapLocation, new Date(), endTime-startTime);
	        LOG.debug("Execution Status {}", command.getExecutionStatus());
    	}
        
        // The context is removed before the threshold check, so it is gone even when the check
        // below throws.
        MapExecutionRuntimeContextManager.remove();
        
        MapExecutionStatus status = command.getExecutionStatus();
        // A null threshold never throws. Otherwise only a highest level strictly greater than the
        // threshold throws, so a level equal to the threshold passes.
        if (_exceptionThreshold != null && status.getHighestSeverityLevel().isGreaterThan(_exceptionThreshold)) {
        	throw new MapExecutionException(status.toString());
        }
	}
	
   	/**
   	 * The caller owns the returned stream and has to close it through closeIntermediaryResult,
   	 * otherwise buffered output never reaches the file.
   	 */
   	private StreamResult intermediaryResult(File intermediaryFile) throws MapConfigurationException {
		try {
	    	OutputStream os = new FileOutputStream(intermediaryFile);
	    	os = new BufferedOutputStream(os,INTERMEDIARY_FILE_BUFFER_SIZE);
			return new StreamResult(os);
		} catch (FileNotFoundException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
		}
    }
    
   private StreamSource intermediarySource(File intermediaryFile) throws MapConfigurationException {
	   try {
		   InputStream is = new FileInputStream(intermediaryFile);
		   is = new BufferedInputStream(is, INTERMEDIARY_FILE_BUFFER_SIZE);
		   // The file URI becomes the source's system id, which a SAXParseException from reading
		   // it can carry back to reportException.
		   return new StreamSource(is, intermediaryFile.toURI().toString());
	   } catch (FileNotFoundException e) {
		   throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
	   }
   }
    
   private void closeIntermediaryResult(StreamResult intermediaryResult) throws MapConfigurationException {
	   try {
		   intermediaryResult.getOutputStream().close();
	   } catch (IOException e) {
		   throw new MapConfigurationException(e);
	   }
   }

   private File intermediaryFile() throws MapConfigurationException {
	   try {
		   // Creates an empty file in the default temporary directory, with the package name as
		   // prefix and .tmp as suffix.
		   Path tempFile = Files.createTempFile(INTERMIDIARY_FILE_NAME, INTERMEDIARY_FILE_PREFIX);
		   return tempFile.toFile();
	   } catch (IOException e) {
		   throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
	   }
   }

	@Override
	public MapExecutor setExceptionThreshold(SeverityLevel threshold) {
		// Applies to the epilog of every later run on this executor, whatever the command; null
		// turns throwing off.
		_exceptionThreshold = threshold;
		return this;
	}
	
	@Override
	public MapExecutor setLoggingLevel(LoggingLevel loggingLevel) {
		return this;
	}

	@Override
	public MapExecutor setLoggingLevel(String level) {
		return setLoggingLevel( LoggingLevel.toLoggingLevel(level) ); 
	}

	public void freeExecutionResources(MapExecutionCommand command) {
		// no free up when using a caching provider: free up at cleanUp() time
	}
	
	@Override
	public void cleanUp() {
		LOG.debug("Clean up all resources");
		super.cleanUp();
		_xqueryExecutors.clear();
		_mapLocations.clear();
		_schemas.clear();
		_configs.clear();
		_repConfigs.clear();
	}
	
	@Override
	public boolean isEclipseRuntime() {
		return false;
	}
	
	private SourceXMLReader getGenericReader(MapExecutionCommand command, IOConfig inConfig) {
    	MapLocation mapLocation = command.getMapLocation();
		IOConfigCacheProvider readerCacheProvider = new MapExecutorIOConfigCacheProvider(mapLocation);
		// Checked in order: a single source on the command comes first, then a list of sources;
		// with neither, a config that has more than one input element gets a composite reader
		// built from the config alone, and any other config gets a single reader.
		if (command.getSource() != null) {
			return new SingleSaxReader(inConfig, command.getExecutionProperties(), readerCacheProvider, getFactoryClassLoader(), command.getSource());
		}
		if (command.getSources() != null) {
			return new CompositeSaxReader(inConfig, command.getExecutionProperties(), readerCacheProvider, getFactoryClassLoader(), command.getSources());
		}
		if (inConfig.getElementIOConfigs().size() > 1) {
			return new CompositeSaxReader(inConfig, command.getExecutionProperties(), readerCacheProvider, getFactoryClassLoader());
		}
        return new SingleSaxReader(inConfig, command.getExecutionProperties(), readerCacheProvider, getFactoryClassLoader());
	}
	
	protected SourceXMLReader getReader(MapExecutionCommand ep, IOConfig inConfig, StreamingStatus streamingStatus) {
		SourceXMLReader reader = getGenericReader(ep, inConfig);
		// Only single-source readers are wrapped for streaming; a composite reader stays unwrapped
		// even when the input config streams.
		if (IOConfigUtils.isStreaming(inConfig) && reader instanceof SingleSourceXMLReader) {
			reader = new StreamingXMLReader(IOConfigUtils.getStreamElemPath(inConfig), (SingleSourceXMLReader)reader, streamingStatus);
		}
		// The error handler is attached last, so it is set on the outermost reader.
		return addErrorHandler(reader, ep);
	}
	
	protected SourceXMLReader addErrorHandler(SourceXMLReader reader, MapExecutionCommand ep) {
        // Every parse problem reported by this reader is recorded under error id 217.
        reader.setErrorHandler(new MapExecutorErrorHandler(ep, 217));
        return reader;
	}
	
	protected ContentHandler getWriter(MapExecutionCommand ep, IOConfig inConfig, IOConfig outConfig, StreamingStatus streamingStatus) {
		ContentHandler writer = getGenericWriter(ep, outConfig);
		// Streaming is decided by the input config, but the stream element path is taken from the
		// output config.
		if (IOConfigUtils.isStreaming(inConfig)) {
			return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
		}
		return writer;
	}

	private ContentHandler getGenericWriter(MapExecutionCommand command, IOConfig outConfig) {
    	MapLocation mapLocation = command.getMapLocation();
    	IOConfigCacheProvider writerCacheProvider = new MapExecutorIOConfigCacheProvider(mapLocation);
		// A multi-output config uses the command's result list first, then its single result, and
		// otherwise only the config. A single-output config ignores the result list and uses the
		// single result or the config.
		if (IOConfigUtils.isMulti(outConfig)) {
			if(command.getResults() == null) {
				if(command.getResult() == null) {
					return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), writerCacheProvider, getFactoryClassLoader());
				}
				return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), writerCacheProvider, getFactoryClassLoader(), command.getResult());
			}
			return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), writerCacheProvider, getFactoryClassLoader(), command.getResults());
		} 
		if(command.getResult() == null) {
			return new SingleSaxWriter(outConfig, command.getExecutionProperties(), writerCacheProvider, getFactoryClassLoader());
		}
		return new SingleSaxWriter(outConfig, command.getExecutionProperties(), writerCacheProvider, getFactoryClassLoader(), command.getResult());
	}
	
	private ContentHandler getWriterForStream(IOConfig inConfig, IOConfig outConfig, Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, OutputStream out, StreamingStatus streamingStatus) {
		ContentHandler writer = getGenericWriterForStream(outConfig, executionProperties, cacheProvider, out);
		if (IOConfigUtils.isStreaming(inConfig)) {
			return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
		}
		return writer;
	}

	private ContentHandler getGenericWriterForStream(IOConfig outConfig, Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, OutputStream out) {
		// Always a single writer on the given stream, even when the output config has several
		// outputs.
		return new SingleSaxWriter(outConfig, executionProperties, cacheProvider, getFactoryClassLoader(), new StreamResult(out));
	}

	/**
	 * Loads the version property from the root classpath resource; returns null if the file has no
	 * such key.
	 */
	private String getVersion() {
		InputStream stream = null;
		try {
			Properties version = new Properties();
			stream = getClass().getResourceAsStream(VERSION_FILE_NAME);
			version.load(stream);
			return version.getProperty("version");
		} catch (IOException e) {
			throw new RuntimeException(e); // should not occur
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public IOConfig getInConfig(MapLocation mapLocation) {
		// Throws NullPointerException when the location was never set up or has since been cleaned
		// up.
		return _configs.get(mapLocation).getInConfig();
	}
	
	public IOConfig getOutConfig(MapLocation mapLocation) {
		return _configs.get(mapLocation).getOutConfig();
	}

	public IOConfigCacheProvider getIOConfigCacheProvider(MapLocation mapLocation) {
		// A new provider on each call, but it reads and writes the executor's shared caches, so
		// its entries are the same ones execution uses.
		return new MapExecutorIOConfigCacheProvider(mapLocation);
	}
	
	private ClassLoader getFactoryClassLoader() {
		// This class's loader, used for reader, writer and representation factory classes.
		return getClass().getClassLoader();
	}

	@Override
	public MapExecutor self() {
		return this;
	}

	@Override
	public MapExecutor createNew() {
		// A separate executor with empty caches and no threshold; it logs the greeting again.
		return new MapExecutorImpl();
	}
	
}
