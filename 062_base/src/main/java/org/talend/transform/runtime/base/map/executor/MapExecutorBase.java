/*
 * Runs data maps by reading input through SAX readers and writing output through SAX content
 * handlers, while subclasses supply configuration, the transformation itself, prolog and epilog
 * hooks and stream execution. Per-instance setters store sources, results and properties on a
 * command kept per map instance id and calling thread, created on first use. Running a command
 * builds a reader and writer from the input and output IO configs, wraps them for streaming when
 * needed, calls the subclass, and turns exceptions into status items. When the config names a next
 * map, the first map writes to a temp file that becomes the next map's source, and their status
 * items are merged. The highest status severity is compared with an exception threshold to decide
 * between throwing and logging.
 */
package org.talend.transform.runtime.base.map.executor;

import org.talend.transform.runtime.lib.StreamingStatus;
import org.talend.transform.runtime.lib.StreamingXMLWriter;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.CompositeSaxReader;
import org.talend.transform.io.CompositeSaxWriter;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxReaderException;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.SingleSourceXMLReader;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.runtime.base.executor.ExecutorBase;
import org.talend.transform.runtime.base.executor.ExecutorWriterErrorHandler;
import org.talend.transform.runtime.base.status.ExecutionStatus;
import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.MapLocations;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.ResourceExecutionCommand;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;

public abstract class MapExecutorBase<T extends CommonExecutor, V extends MapExecutorConfigBase> extends ExecutorBase<T, V>
		implements MapExecutor {

	private static final Logger LOG = LoggerFactory.getLogger(MapExecutorBase.class);

	/**
	 * One 1 MiB buffer size, used both when writing and when reading back the intermediary file of
	 * a chained run.
	 */
	private static final int INTERMEDIARY_FILE_BUFFER_SIZE = 1024 * 1024;
	/**
	 * Passed as the suffix argument of Files.createTempFile, so it ends the temp file name.
	 */
	private static final String INTERMEDIARY_FILE_PREFIX = ".tmp";
	/**
	 * Passed as the prefix argument of Files.createTempFile.
	 */
	private static final String INTERMEDIARY_FILE_NAME = "org.talend.transform.runtime.map.executor";

	/**
	 * Execution commands. Key is the map thread Id
	 */
	private Map<String, MapExecutionCommand> _executionCommands = new ConcurrentHashMap<>();

	/**
	 * Map locations. Key is the map instance Id
	 */
	private MapLocations _mapLocations = new MapLocations();

	/**
	 * Set up. A single instance Id + location couple will be available for this
	 * executor
	 */
	public MapExecutor setUp(String mapInstanceId, MapLocation mapLocation) throws MapConfigurationException {
		// Base setup for the location runs first; only then is the instance id bound to that
		// location.
		super.setUp(mapLocation);
		return setUpInstance(mapInstanceId, mapLocation);
	}

	/**
	 * Set up. Map configuration may come from a location, or may come directly as
	 * function argument.
	 */
	public MapExecutor setUp(String mapInstanceId, MapLocation mapLocation, V executorConfig) {
		super.setUp(mapLocation, executorConfig);
		return setUpInstance(mapInstanceId, mapLocation);
	}

	/**
	 * A second call with the same instance id replaces its location. Only the command owned by the
	 * calling thread is updated; commands for that instance created on other threads keep their
	 * old location.
	 */
	private MapExecutor setUpInstance(String mapInstanceId, MapLocation mapLocation) {
		_mapLocations.put(mapInstanceId, mapLocation);
		// Propagate map location to command for that same thread, if existing
		MapExecutionCommand command = _executionCommands.get(getMapThreadId(mapInstanceId));
		if (command != null) {
			command.setMapLocation(mapLocation);
		}
		return this;
	}

	/**
	 * For instance "m1" called from thread 17 the key is "m1_17", so each thread gets its own
	 * command for the same instance.
	 */
	public String getMapThreadId(String mapInstanceId) {
		// Thread id must be in the key, because
		// setObjectSource / setObjectResult / setExecutionProperties functions
		// are thread specific, and so the command
		return mapInstanceId + "_" + Long.toString(Thread.currentThread().getId());
	}

	@Override
	public V createExecutorConfig(ClassLoader cl, ResourceLocation resourceLocation) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Set up map: {}", resourceLocation);
		}
		// Get executor config
		MapExecutionStatus status = new ExecutionStatus();
		// Problems found while building the config are collected in this fresh status rather than
		// thrown directly.
		V config = createExecutorConfig(cl, resourceLocation, status);

		if (LOG.isDebugEnabled()) {
			LOG.debug("{}", config.toString());
		}
		// Throws MapConfigurationException only when the collected severity is over the exception
		// threshold; below it the status is just logged.
		checkStatus(status, () -> new MapConfigurationException(status.toString()));
		return config;
	}

	/**
	 * Create a map execution command
	 */
	public MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation) {
		// The command keeps a reference back to this executor together with the location.
		return new MapExecutionCommandImpl(this, mapLocation);
	}

	public MapExecutionStatus execute(MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
		MapLocation mapLocation = command.getMapLocation();
		V config = getExecutorConfig(mapLocation);
		// A null config means no setUp was done for this location.
		if (config == null) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorBase.MapNotSetup", mapLocation));
		}
		// Execute
		NextMapConfig nextMapConfig = config.getNextMapConfig();
		// A next-map config switches to the chained path; otherwise a single map runs.
		if (nextMapConfig == null) {
			// Single map
			return executeSingle(command);
		} else {
			// Chained map execution
			return executeInChain(nextMapConfig, command);
		}
	}

	/**
	 * The reader and writer are built before the prolog and outside the try, so failures there
	 * propagate directly instead of becoming status items.
	 */
	private MapExecutionStatus executeSingle(MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
		MapLocation mapLocation = command.getMapLocation();
		long startTime = System.currentTimeMillis();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Execute map {}, starting at {}", mapLocation, new Date());
		}

		// Get io config
		IOConfig inConfig = getInConfig(mapLocation);
		// Create streaming status
		StreamingStatus streamingStatus = StreamingStatus.create(command.getExecutionProperties());
		// Get reader
		SourceXMLReader reader = getReader(command, inConfig, streamingStatus);
		// Get writer
		ContentHandler writer = getWriter(command, inConfig, getOutConfig(mapLocation), streamingStatus);
		// Pre execute
		executionProlog(command);
		// Anything thrown by the subclass or the result handling is turned into a status item;
		// executionEpilog still runs and may then throw MapExecutionException for that status.
		try {
			// Set reader parameters
			setReaderParams((ResourceExecutionCommand) command, reader);
			// Execute
			execute(command, reader, writer);
			// Retrieve result
			if (command.getResultCallback() != null) {
				// A result callback requires the result to be an ObjectResult, which
				// setObjectResult with a callback installs; any other result type fails the cast
				// here and is reported through the catch.
				ObjectResult result = (ObjectResult) command.getResult();
				command.getResultCallback().setResult(result.getObject());
			}
		} catch (Exception e) {
			// Report exceptions as status errors
			reportException(command, e);
		} finally {
			// Clean up
			executionEpilog(command, startTime);
		}

		// This is the status installed by executionProlog plus any reported exceptions; it is not
		// reached when the epilog's status check throws.
		return command.getExecutionStatus();
	}

	private MapExecutionStatus executeInChain(NextMapConfig nextMapConfig, MapExecutionCommand command)
			throws MapConfigurationException, MapExecutionException {

		// The next map is located by its project name and relative path from the next-map config.
		MapLocation nextMapLocation = new MapLocation(nextMapConfig.getProjectName(), nextMapConfig.getRelativePath());

		// Save final result
		Result finalResult = command.getResult();

		// Save final results
		Map<String, Result> finalResults = command.getResults();

		// Execute first map & write into intermediary file
		File intermediaryFile = intermediaryFile();
		// The outer finally deletes the temp file whether the first map, the next map or file
		// setup fails.
		try {
			// The caller's result is swapped for a stream into the temp file, so the first map
			// writes there and not to the final target.
			StreamResult intermediaryResult = intermediaryResult(intermediaryFile);
			command.setResult(intermediaryResult);

			// Call "super" execution ie without call to executeInChain
			MapExecutionStatus execStatus;
			// The inner finally puts the caller's result back and closes the stream even when the
			// first map throws, so the buffered output is flushed before the file is read.
			try {
				execStatus = executeSingle(command);
			} finally {
				command.setResult(finalResult);
				closeIntermediaryResult(intermediaryResult);
			}
			// A failed first map stops the chain: the next map never runs and only the first
			// status is returned.
			if (!execStatus.isOK()) {
				return execStatus;
			}

			// Now execute next map
			MapExecutionCommand nextCommand = new MapExecutionCommandImpl(this, nextMapLocation);
			// The next map runs through execute, so a next map that has its own next-map config
			// chains again with its own temp file.
			MapExecutionStatus chainedStatus = executeChainedMap(nextCommand, intermediaryFile, finalResult, finalResults);

			// Restore final result
			command.setResult(finalResult);
			// Restore final results
			command.setResults(finalResults);

			// Merge status
			execStatus.getStatusItems().addAll(chainedStatus.getStatusItems());
			// The returned status is the first map's status with the next map's items appended.
			return execStatus;
		} finally {
			// Removed now, so that no file and no exit hook entry is left per run
			if (!intermediaryFile.delete()) {
				intermediaryFile.deleteOnExit();
			}
		}
	}

	/**
	 * Execute a next map execution in a chain
	 */
	private MapExecutionStatus executeChainedMap(MapExecutionCommand nextCommand, File intermediaryFile, Result finalResult,
			Map<String, Result> finalResults) throws MapConfigurationException, MapExecutionException {

		// Change environment
		setUp(nextCommand.getMapLocation());

		// Set intermediary file as source
		nextCommand.setSource(intermediarySource(intermediaryFile));
		// Retrieve final result
		nextCommand.setResult(finalResult);
		// Retrieves final results
		nextCommand.setResults(finalResults);
		// Execute next map
		MapExecutionStatus execStatus = execute(nextCommand);
		// Cleanup
		freeExecutionResources(nextCommand);

		return execStatus;
	}

	/**
	 * The buffered stream holds up to 1 MiB in memory, so the file is complete only after
	 * closeIntermediaryResult.
	 */
	private StreamResult intermediaryResult(File intermediaryFile) throws MapConfigurationException {
		try {
			OutputStream os = new FileOutputStream(intermediaryFile);
			os = new BufferedOutputStream(os, INTERMEDIARY_FILE_BUFFER_SIZE);
			return new StreamResult(os);
		} catch (FileNotFoundException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorBase.CannotCreateIntermediaryFile"), e);
		}
	}

	private StreamSource intermediarySource(File intermediaryFile) throws MapConfigurationException {
		try {
			InputStream is = new FileInputStream(intermediaryFile);
			is = new BufferedInputStream(is, INTERMEDIARY_FILE_BUFFER_SIZE);
			// The file URI is given as the system id, so reader errors report the temp file as
			// their location.
			return new StreamSource(is, intermediaryFile.toURI().toString());
		} catch (FileNotFoundException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorBase.CannotCreateIntermediaryFile"), e);
		}
	}

	/**
	 * Closing flushes the buffer into the temp file; an IOException is rethrown as
	 * MapConfigurationException.
	 */
	private void closeIntermediaryResult(StreamResult intermediaryResult) throws MapConfigurationException {
		try {
			intermediaryResult.getOutputStream().close();
		} catch (IOException e) {
			throw new MapConfigurationException(e);
		}
	}

	/**
	 * The file name starts with INTERMEDIARY_FILE_NAME and ends with ".tmp". It is removed after the
	 * chained run, and at JVM exit if that fails.
	 */
	private File intermediaryFile() throws MapConfigurationException {
		try {
			// The file is created in the default temp-file directory with a random part between
			// the prefix and the ".tmp" suffix.
			Path tempFile = Files.createTempFile(INTERMEDIARY_FILE_NAME, INTERMEDIARY_FILE_PREFIX);
			return tempFile.toFile();
		} catch (IOException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorBase.CannotCreateIntermediaryFile"), e);
		}
	}

	/**
	 * Unlike executeSingle there is no try/finally here: the prolog, epilog and exception
	 * reporting run only when the subclass invokes the matching callback method. The start time is
	 * captured now, so the logged elapsed time runs until done is called.
	 */
	public InputStream executeToStream(MapExecutionCommand command) {
		MapLocation mapLocation = command.getMapLocation();
		long startTime = System.currentTimeMillis();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Execute map {} to stream, starting at {}", mapLocation, new Date());
		}
		// Get io configs
		IOConfig inConfig = getInConfig(mapLocation);
		IOConfig outConfig = getOutConfig(mapLocation);
		// The cache provider and execution properties are read once and captured by the callback,
		// so every writer it builds shares them.
		IOConfigCacheProvider writerCacheProvider = getIOConfigCacheProvider(mapLocation);

		Map<String, Object> executionProperties = command.getExecutionProperties();

		// Create streaming status
		StreamingStatus streamingStatus = StreamingStatus.create(executionProperties);

		// Get reader
		SourceXMLReader reader = getReader(command, inConfig, streamingStatus);

		// Writer error handler
		SaxWriterErrorHandler writerErrorHandler = new ExecutorWriterErrorHandler((ResourceExecutionCommand) command);

		try {
			return executeToStream(command, reader, new OutputStreamCallback() {

				@Override
				public void starting() {
					// Installs a fresh execution status on the command before output is produced.
					executionProlog(command);
				}

				@Override
				public void done() throws MapExecutionException {
					// Releases resources and may throw MapExecutionException if the status is over
					// the threshold.
					executionEpilog(command, startTime);
				}

				@Override
				public ContentHandler getWriter(OutputStream out) {
					// The subclass supplies the output stream, so the writer targets it instead of
					// the command's result.
					return getWriterForStream(inConfig, outConfig, executionProperties, writerCacheProvider, out,
							streamingStatus, writerErrorHandler);
				}

				@Override
				public void setException(Exception e) {
					reportException(command, e);
				}
			});
		} catch (IOException e) {
			// An IOException from the subclass is rethrown unchecked as MapConfigurationException.
			throw new MapConfigurationException(e);
		}
	}

	/**
	 * A new status replaces any status left on the command by an earlier run, so each run starts
	 * with an INFO item (code 328) naming the map's resource path.
	 */
	public void executionProlog(MapExecutionCommand command) {
		MapLocation mapLocation = command.getMapLocation();
		MapExecutionStatus status = new ExecutionStatus();
		StatusItem si = status.addItem(SeverityLevel.INFO, 328);
		si.addDescription(201, Messages.getMessage("MapExecutorBase.Map", mapLocation.getResourcePath()));
		command.setExecutionStatus(status);
		// The subclass hook receives the same status object that the command now holds.
		executionProlog(command, status);
	}

	public void executionEpilog(MapExecutionCommand command, long startTime) throws MapExecutionException {
		MapLocation mapLocation = command.getMapLocation();
		if (LOG.isDebugEnabled()) {
			long endTime = System.currentTimeMillis();
			LOG.debug("Execute map {}, ended at {}. Elapse time: {} ms", new Object[] { mapLocation, new Date(),
					Long.valueOf(endTime - startTime) });
			LOG.debug("Execution Status {}", command.getExecutionStatus());
		}

		// Read after the subclass has run, so it holds every item added during the run.
		MapExecutionStatus status = command.getExecutionStatus();

		// Release resources
		executionEpilog(command, status);

		// Check status is ok
		checkStatus(status, () -> new MapExecutionException(status.toString()));
	}

	protected SourceXMLReader getReader(MapExecutionCommand command, IOConfig inConfig, StreamingStatus streamingStatus) {
		SourceXMLReader reader = getGenericReader(command, inConfig);
		// On streaming, use dedicated reader to be able to slice input flows
		if (IOConfigUtils.isStreaming(inConfig) && reader instanceof SingleSourceXMLReader && !inConfig.isIsoMap()) {
			reader = new StreamingXMLReader(IOConfigUtils.getStreamElemPath(inConfig), (SingleSourceXMLReader) reader,
					streamingStatus);
		}
		// The error handler is added to the outermost reader, after any streaming wrapper.
		return addErrorHandler(reader, (ResourceExecutionCommand) command);
	}

	protected ContentHandler getWriter(MapExecutionCommand command, IOConfig inConfig, IOConfig outConfig,
			StreamingStatus streamingStatus) {
		ContentHandler writer = getGenericWriter(command, outConfig);
		// Whether output is sliced depends on the input config, while the element path used for
		// slicing comes from the output config.
		if (IOConfigUtils.isStreaming(inConfig) && !inConfig.isIsoMap()) {
			// On streaming, use dedicated slicer to slice output flows
			return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
		} else {
			return writer;
		}
	}

	protected ContentHandler getWriterForStream(IOConfig inConfig, IOConfig outConfig, Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, OutputStream out, StreamingStatus streamingStatus,
			SaxWriterErrorHandler writerErrorHandler) {
		ContentHandler writer = getGenericWriterForStream(outConfig, executionProperties, cacheProvider, out, writerErrorHandler);
		// Uses the same slicing rule as getWriter, so stream and non-stream runs split output in
		// the same way.
		if (IOConfigUtils.isStreaming(inConfig) && !inConfig.isIsoMap()) {
			// On streaming, use dedicated slicer to slice output flows
			return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
		} else {
			return writer;
		}
	}

	protected ContentHandler getGenericWriterForStream(IOConfig outConfig, Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, OutputStream out, SaxWriterErrorHandler writerErrorHandler) {
		// Writes straight to the given stream; no command result is involved.
		return new SingleSaxWriter(outConfig, executionProperties, cacheProvider, getFactoryClassLoader(),
				new StreamResult(out), writerErrorHandler);
	}

	public ContentHandler getGenericWriter(MapExecutionCommand command, IOConfig outConfig) {
		ClassLoader cl = getFactoryClassLoader();
		// Unlike getGenericReader, the cache provider here is looked up by the command's resource
		// location.
		IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getResourceLocation());
		SaxWriterErrorHandler writerErrorHandler = new ExecutorWriterErrorHandler((ResourceExecutionCommand) command);
		// For multi-output configs, a results map takes priority over a single result; with
		// neither, the composite writer gets no result argument.
		if (IOConfigUtils.isMulti(outConfig)) {
			if (command.getResults() == null) {
				if (command.getResult() == null) {
					return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl,
							writerErrorHandler);
				} else {
					return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl,
							command.getResult(), writerErrorHandler);
				}
			} else {
				return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl,
						command.getResults(), writerErrorHandler);
			}
		} else {
			// A single-output writer gets the command's result as is, whether or not one was set.
			return getSingleSaxWriter(outConfig, cacheProvider, cl, command.getResult(), command.getExecutionProperties(),
					writerErrorHandler);
		}
	}

	public SourceXMLReader getGenericReader(MapExecutionCommand command, IOConfig inConfig) {
		IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getMapLocation());
		ClassLoader cl = getFactoryClassLoader();
		// A single Source takes priority over a sources map. Without either, the reader type
		// depends on the element count: two element IO configs give a CompositeSaxReader with no
		// source argument, one gives a SingleSaxReader.
		Source source = command.getSource();
		if (source != null) {
			// With one Source, a composite reader is still chosen when the input config has a
			// map-input element config.
			if (IOConfigUtils.hasMapInputElementIOConfig(inConfig)) {
				return new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, source);
			} else {
				return new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, source);
			}
		} else {
			if (command.getSources() != null) {
				return new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, command.getSources());
			} else {
				if (inConfig.getElementIOConfigs().size() > 1) {
					return new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);
				} else {
					return new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);
				}
			}
		}
	}

	public abstract V createExecutorConfig(ClassLoader cl, ResourceLocation resourceLocation, MapExecutionStatus status);

	public abstract void executionProlog(MapExecutionCommand command, MapExecutionStatus status);

	/**
	 * Receives the reader and writer already wrapped for streaming and error handling; anything it
	 * throws is reported by executeSingle.
	 */
	public abstract void execute(MapExecutionCommand command, SourceXMLReader reader, ContentHandler writer);

	public abstract void executionEpilog(MapExecutionCommand command, MapExecutionStatus status);

	/**
	 * For stream execution the callback is the only route this class uses for prolog, epilog,
	 * writer creation and exception reporting.
	 */
	public abstract InputStream executeToStream(MapExecutionCommand command, SourceXMLReader reader,
			OutputStreamCallback callback) throws IOException;

	/**
	 * Clean up the resources asociated with the execution of a map
	 */
	public abstract void freeExecutionResources(MapExecutionCommand command);

	/**
	 * An OK status returns with no logging. Otherwise the supplied exception is thrown only when a
	 * threshold is set and the severity passes isGreaterThan against it; with no threshold nothing
	 * is thrown and the status is only logged.
	 */
	public void checkStatus(MapExecutionStatus status, Supplier<RuntimeException> se) {
		SeverityLevel sl = status.getHighestSeverityLevel();
		if (sl.isOK()) {
			return;
		} else {
			if (getExceptionThreshold() != null && sl.isGreaterThan(getExceptionThreshold())) {
				throw se.get();
			}
		}
		// INFO and WARN log at their own level; every other non-OK severity is logged as an error.
		switch (status.getHighestSeverityLevel()) {
		case INFO:
			if (LOG.isInfoEnabled()) {
				LOG.info(status.toString());
			}
			break;
		case WARN:
			if (LOG.isWarnEnabled()) {
				LOG.warn(status.toString());
			}
			break;
		default:
			LOG.error(status.toString());
		}
	}

	/**
	 * Handle exception & report error to status
	 * 
	 * @param command
	 * @param e
	 */
	public void reportException(MapExecutionCommand command, Exception e) {
		if (e instanceof SaxReaderException) {
			reportSaxReaderException(command, (SaxReaderException) e);
		} else if (e instanceof MapExecutionException && e.getCause() != null) {
			reportException(command, (Exception) e.getCause());
		} else {
			reportGenericException(command, e);
		}
	}

	/**
	 * The item takes the reader exception's own error number as its code at ERROR severity.
	 */
	private void reportSaxReaderException(MapExecutionCommand command, SaxReaderException sre) {
		if (exceptionAlreadyReported(command.getExecutionStatus(), sre)) {
			return;
		}
		StatusItem si = command.getExecutionStatus().addItem(SeverityLevel.ERROR, sre.getErrorNum());
		si.addDescription(201, sre.getMessage());
		// The long offset is cast to int, so offsets beyond the int range are truncated.
		si.setByteOffset((int) sre.getOffset());
		si.setSide(1);
		// A non-empty identifying path also links the item to the map resource file and to the
		// element being read.
		if (sre.getIdentifyingPath() != null && !sre.getIdentifyingPath().isEmpty()) {
			si.addDescription(Messages.getMessage("MapExecutorBase_ReadElement"), sre.getIdentifyingPath());
			si.addNode(102, ModelType.MAP.getNumValue(), command.getResourceLocation().getFilePath(),
					ModelType.MAP_ELEMENT.getNumValue(), sre.getIdentifyingPath());
		}
		si.setLineNumber(sre.getLineNumber());
		si.setColumnNumber(sre.getColumnNumber());
		si.setSystemId(sre.getSystemId());
	}

	/**
	 * These items are FATAL with code 202 and keep the exception, so exceptionAlreadyReported can
	 * later match it against other exceptions.
	 */
	private void reportGenericException(MapExecutionCommand command, Exception e) {
		if (exceptionAlreadyReported(command.getExecutionStatus(), e)) {
			return;
		}
		StatusItem si = command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
		if (e.getMessage() != null) {
			si.addDescription(200, e.getMessage());
		}
		// Parse exceptions also carry their line, column and system id into the item.
		if (e instanceof SAXParseException) {
			SAXParseException se = (SAXParseException) e;
			si.setLineNumber(se.getLineNumber());
			si.setColumnNumber(se.getColumnNumber());
			si.setSystemId(se.getSystemId());
		}
	}

	/**
	 * An exception counts as reported when an existing item's exception appears in its cause
	 * chain; for example, if an item holds an IOException and a RuntimeException wrapping it
	 * arrives, no second item is added.
	 */
	private boolean exceptionAlreadyReported(MapExecutionStatus es, Exception e) {
		return es.getStatusItems().stream().anyMatch(si -> containsClause(e, si.getException()));
	}

	private boolean containsClause(Throwable container, Throwable cause) {
		// The same instance is not treated as contained, and a null on either side ends the search
		// with false.
		if (container == null || cause == null || container == cause) {
			return false;
		}
		if (container.getCause() == cause) {
			return true;
		}
		// Walks one cause down per call until the chain ends in null.
		return containsClause(container.getCause(), cause);
	}

	@Override
	public void cleanUp() {
		LOG.debug("Clean up all resources");
		super.cleanUp();
		// Clears the locations and the commands of every thread, not only the caller's.
		_mapLocations.clear();
		_executionCommands.clear();
	}

	/**
	 * Group of execution commands. Thread based Map. Key is the map thread Id
	 */
	public Map<String, MapExecutionCommand> getExecutionCommands() {
		// Returns the live concurrent map, so callers' changes affect lookups here.
		return _executionCommands;
	}

	public MapLocations getMapLocations() {
		return _mapLocations;
	}

	public MapExecutionStatus execute(String mapInstanceId) throws MapConfigurationException, MapExecutionException {
		// Runs the calling thread's command for this instance, creating it first if it does not
		// exist.
		return getExecutionCommand(mapInstanceId).execute();
	}

	public InputStream executeToStream(String mapInstanceId) throws MapConfigurationException {
		return getExecutionCommand(mapInstanceId).executeToStream();
	}

	public void freeExecutionResources(String mapInstanceId) {
		// Removes only the calling thread's command for this instance.
		getExecutionCommands().remove(getMapThreadId(mapInstanceId));
	}

	@Override
	public MapExecutor setObjectResult(String mapInstanceId, MapExecutorCallback callback) {
		// Call other version
		setObjectResult(mapInstanceId, new ObjectResult());
		// And sets callback
		getExecutionCommand(mapInstanceId).setResultCallback(callback);
		return this;
	}

	@Override
	public MapExecutor setObjectResult(String mapInstanceId, Object objectResult) {
		getExecutionCommand(mapInstanceId).setObjectResult(objectResult);
		return this;
	}

	@Override
	public MapExecutor setObjectSource(String mapInstanceId, Object objectSource) {
		getExecutionCommand(mapInstanceId).setObjectSource(objectSource);
		return this;
	}

	@Override
	public MapExecutor setSources(String mapInstanceId, Map<String, Source> sources) {
		getExecutionCommand(mapInstanceId).setSources(sources);
		return this;
	}

	@Override
	public MapExecutor setResult(String mapInstanceId, Result result) {
		getExecutionCommand(mapInstanceId).setResult(result);
		return this;
	}

	@Override
	public MapExecutor setResults(String mapInstanceId, Map<String, Result> results) {
		getExecutionCommand(mapInstanceId).setResults(results);
		return this;
	}

	@Override
	public MapExecutor setExecutionProperties(String mapInstanceId, Map<String, Object> props) {
		getExecutionCommand(mapInstanceId).setExecutionProperties(props);
		return this;
	}

	@Override
	public MapExecutor setSource(String mapInstanceId, Source source) {
		getExecutionCommand(mapInstanceId).setSource(source);
		return this;
	}

	/**
	 * Return the last execution status associated with a mapInstanceId
	 */
	public MapExecutionStatus getLastExecutionStatus(String mapInstanceId) {
		MapExecutionCommand command = getExecutionCommands().get(getMapThreadId(mapInstanceId));
		// Null when the calling thread has no command for this instance; statuses from other
		// threads are not visible here.
		if (command == null) {
			return null;
		} else {
			return command.getExecutionStatus();
		}
	}

	private MapExecutionCommand getExecutionCommand(String mapInstanceId) {
		String mapThreadId = getMapThreadId(mapInstanceId);
		// The get and the put are not atomic, but the key includes the current thread id, so no
		// other thread writes this entry.
		MapExecutionCommand command = getExecutionCommands().get(mapThreadId);
		if (command != null) {
			return command;
		}
		// Automatically create command if not existing
		command = createMapExecutionCommand(getMapLocation(mapInstanceId));
		// Save command
		getExecutionCommands().put(mapThreadId, command);
		return command;
	}

	private MapLocation getMapLocation(String mapInstanceId) {
		return getMapLocations().get(mapInstanceId);
	}

}
