/*
 * Base for executors that keep per-resource configuration, plus Avro schema and RepConfiguration
 * caches, in concurrent maps keyed by resource id. A resource is registered through setUp, either
 * building its config once with createExecutorConfig and the thread context class loader or
 * storing a given one. getInConfig, getOutConfig and getExecutorConfig then read that config back.
 * The schema and rep maps are handed to each ExecutorCacheProvider, and cleanUp empties all three
 * maps. Fluent setters return the concrete subclass through self.
 */
package org.talend.transform.runtime.base.executor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.DispatcherSaxWriter;
import org.talend.transform.io.GenericSaxReader;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.ResourceConfigurationException;
import org.talend.transform.runtime.common.ResourceExecutionCommand;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.xml.sax.ContentHandler;

public abstract class ExecutorBase<T extends CommonExecutor, V extends ExecutorConfigBase> implements CommonExecutor {
	private static final String VERSION_FILE_NAME = "/version.properties";
	/**
	 * Shared with every ExecutorCacheProvider made by getIOConfigCacheProvider; the providers
	 * prefix keys with the resource id, so one map serves all resources.
	 */
	Map<String, Schema> _schemas = new ConcurrentHashMap<>();
	Map<String, RepConfiguration> _repConfigs = new ConcurrentHashMap<>();
	private Map<String, V> _configs = new ConcurrentHashMap<>();
	/**
	 * Volatile so a threshold set on one thread is seen by threads reading it later; it starts at
	 * FATAL.
	 */
	private volatile SeverityLevel _exceptionThreshold = SeverityLevel.FATAL;

	public T setUp(ResourceLocation resourceLocation) {
		// computeIfAbsent builds a config only on the first call for an id, and later calls with
		// the same id keep the stored one; if createExecutorConfig throws, nothing is stored and
		// the exception reaches the caller.
		_configs.computeIfAbsent(resourceLocation.getId(), s ->setUpFunction(resourceLocation));
		return self();
	}

	/**
	 * Provides a ID associated to a Config object.
	 * @param resourceLocation Id to associated to Config
	 * @param config Object to setup
	 * @return this Engine
	 */
	public T setUp(ResourceLocation resourceLocation, V config) { //TODO: set in interface
		// Replaces any config already stored for this id, including one built by the other setUp.
		_configs.put(resourceLocation.getId(), config);
		return self();
	}

	private V setUpFunction(ResourceLocation resourceLocation) throws ResourceConfigurationException {
		// Uses the calling thread's context class loader rather than this class's loader, so the
		// config is built from resources visible to the caller.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return createExecutorConfig(cl, resourceLocation);
	}

	public abstract V createExecutorConfig(ClassLoader cl, ResourceLocation resourceLocation);

	@Override
	public boolean isEclipseRuntime() {
		return false;
	}

	@Override
	public T setExceptionThreshold(SeverityLevel threshold) {
		_exceptionThreshold = threshold;
		return self();
	}

	public SeverityLevel getExceptionThreshold() {
		return _exceptionThreshold;
	}

	/**
	 * Accepts the level but ignores it; the String overload delegates here, so it has no effect
	 * either.
	 */
	@Override
	public T setLoggingLevel(LoggingLevel loggingLevel) {
		// No operation
		return self();
	}

	@Override
	public T setLoggingLevel(String level) {
		return setLoggingLevel(LoggingLevel.toLoggingLevel(level));
	}

	/**
	 * Read current implementation version
	 *
	 * @return a string representing the version
	 */
	public String getVersion() {
		// Getting the version textual string
		InputStream stream = null;

		try {
			try {
				Properties version = new Properties();
				// The leading slash makes the lookup start at the classpath root instead of the
				// package of the runtime subclass.
				stream = this.getClass().getResourceAsStream(VERSION_FILE_NAME);
				version.load(stream);

				return version.getProperty("version");
			}
			finally {
				// Closing in finally releases the stream whether load succeeds or fails; an
				// IOException from load or close is rethrown as RuntimeException.
				if (stream != null)
					stream.close();
			}
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public IOConfigCacheProvider getIOConfigCacheProvider(ResourceLocation resourceLocation) {
		// Each call builds a new provider, but it is backed by this executor's shared maps, so
		// cached entries outlive it until cleanUp.
		return new ExecutorCacheProvider(resourceLocation, _schemas, _repConfigs);
	}

	public SourceXMLReader addErrorHandler(SourceXMLReader reader, ResourceExecutionCommand<?, ?> command) {
		reader.setErrorHandler(new ExecutorReaderErrorHandler(command, 217));
		return reader;
	}

	public void setReaderParams(ResourceExecutionCommand<?, ?> command, SourceXMLReader reader) {
		// Only GenericSaxReader takes the skip-lines setting; other readers are left as they are.
		if (!(reader instanceof GenericSaxReader))
			return;

		GenericSaxReader genSaxReader = (GenericSaxReader) reader;
		genSaxReader.ignoreSkipLines(command.ignoreSkipLines());
	}

	public ClassLoader getFactoryClassLoader() {
		return this.getClass().getClassLoader();
	}

	@Override
	public void cleanUp() {
		_schemas.clear();
		_repConfigs.clear();
		_configs.clear();
	}

	// Public methods required for each import/export
	public IOConfig getInConfig(ResourceLocation resourceLocation) {
		return getExecutorConfig(resourceLocation).getInConfig();
	}

	public IOConfig getOutConfig(ResourceLocation resourceLocation) {
		return getExecutorConfig(resourceLocation).getOutConfig();
	}

	// Internal methods useful only inside Map
	public V getExecutorConfig(ResourceLocation resourceLocation) {
		// Returns null for an id never set up or after cleanUp; getInConfig and getOutConfig call
		// through this result.
		return _configs.get(resourceLocation.getId());
	}

	public ContentHandler getSingleSaxWriter(IOConfig outConfig, IOConfigCacheProvider cacheProvider, ClassLoader cl, Result result, Map<String, Object> executionProperties, SaxWriterErrorHandler writerErrorHandler) {
		ElementIOConfig elemProps = IOConfigUtils.getElemIOConfig(outConfig);
		Result writeURLResult = IOConfigUtils.getWriteURLResult(elemProps, executionProperties);

		// With no result and no write URL, output goes to a NullOutputStream and is discarded;
		// with no result but a write URL, only the URL is written.
		if (result == null)
			return new SingleSaxWriter(outConfig, executionProperties, cacheProvider, cl,
								writeURLResult == null ? new StreamResult(new NullOutputStream()): writeURLResult,
								writerErrorHandler);

		// With a result and no write URL, only the given result is written.
		if (writeURLResult == null)
			return new SingleSaxWriter(outConfig, executionProperties, cacheProvider, cl, result, writerErrorHandler);

		// With both, a dispatcher feeds the same SAX events to two writers, one per destination,
		// sharing config, cache provider and error handler.
		return new DispatcherSaxWriter()
			   .addHandler(new SingleSaxWriter(outConfig, executionProperties, cacheProvider, cl, result, writerErrorHandler))
			   .addHandler(new SingleSaxWriter(outConfig, executionProperties, cacheProvider, cl, writeURLResult, writerErrorHandler));

	}

	protected abstract T self();
}
